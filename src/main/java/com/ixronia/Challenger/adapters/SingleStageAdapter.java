/*
 * Fills a list for one period of the current scene: one row per theme, each with up to three exam
 * buttons styled by the stars their scores earn, plus an optional last row that compares the star
 * total with the period's pass condition. getCount reads the scene through the StoryGetter and
 * caches the theme count, the condition and the star total in fields that getView then reads.
 * Because of this, getCount must run before getView for the footer row to be current, which is the
 * list view's usual order. Exam buttons open the exam status dialog for their period, theme and
 * exam indices.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixronia.Challenger.SingleStages;
import com.ixronia.Challenger.data.ExamData;
import com.ixronia.Challenger.data.PeriodData;
import com.ixronia.Challenger.data.SceneData;
import com.ixronia.Challenger.data.ScenePeriodsData;
import com.ixronia.Challenger.data.ThemeData;
import com.ixronia.Challenger.dialogs.DlgSingleExamStatus;
import com.ixronia.ChallengerTX.R;

public class SingleStageAdapter extends BaseAdapter {
	private Context mContext;
	private int mPeriodIndex;
	private SingleStages.StoryGetter mStoryGetter;
	
	/**
	 * Star requirement and stars earned for the period. Both are refreshed on each getCount call
	 * and shown only in the footer row.
	 */
	private int pass_condition;
	private int haveStarNum;
	/**
	 * Theme count cached by getCount; getView treats the position equal to it as the footer row.
	 */
	private int themeCount;
	
	public SingleStageAdapter(Context context, SingleStages.StoryGetter storyGetter, int periodIndex){
		mContext = context;
		mPeriodIndex = 0;
		mStoryGetter = null;
		
		pass_condition = 0;
		haveStarNum = 0;
		
		mStoryGetter = storyGetter;
		mPeriodIndex = periodIndex;
	}
	
	/**
	 * Adds up stars over every exam of every theme in the period: 3 when the score reaches star3,
	 * else 2 for star2, else 1 for star1, else 0. For three exams scoring past star3, past star1
	 * only, and below star1, the total is 3 + 1 + 0 = 4. Returns 0 when there is no scene data.
	 */
	public int decideNextPass(){
		SceneData sceneData = mStoryGetter.getSceneData();
		PeriodData pd;
		if (sceneData == null) {
			return 0;
		}
		int pc =0;
		pd = sceneData.getPeriodData(mPeriodIndex);
		for (int j = 0; j < pd.getThemeCount(); j++) {
			ThemeData td = pd.getThemeData(j);
			for (int k = 0; k < td.getExamCount(); k++) {
				ExamData ed = td.getExamData(k);
				if(ed.getScore() >= ed.star3){
					pc = pc +3;
				}else if (ed.getScore() >= ed.star2) {
					pc = pc +2;
				}else if (ed.getScore() >= ed.star1) {
					pc = pc +1;
				}
			}
		}
		return pc;
	}
		
	/**
	 * Recycled rows may have been either kind of row, so both branches set the visibility of the
	 * footer text and of the theme layout.
	 */
	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {		
		View theView = convertView;
		final int periodIndex = mPeriodIndex;
		SceneData sceneData = mStoryGetter.getSceneData();
		if (theView == null) {
			theView = LayoutInflater.from(mContext).inflate(
					R.layout.single_stage_group, null);
		}
		if(position == themeCount){
			theView.findViewById(R.id.bottom_toast).setVisibility(View.VISIBLE);
			theView.findViewById(R.id.single_list_layout).setVisibility(View.GONE);	
			
			// The text reads "you now have N stars, get M stars to enter the next stage", with N
			// and M colored.
			String str = "你现在拥有";
			String passStartNum = String.valueOf(haveStarNum);
			String str2 = "颗星\n获得";
			String passdition = String.valueOf(pass_condition);
			String str3 = "颗星就可以进入下一阶段哦！";
			SpannableString spannableString = new SpannableString(str + passStartNum + str2 + passdition + str3);
			// 5 is the length of the first string, so the first span covers the star count; the
			// second span starts after str2's 5 characters. With 7 stars and a condition of 12,
			// the spans cover 5–6 and 11–13.
			spannableString.setSpan(new ForegroundColorSpan(0xfffffb00), 5, 5+passStartNum.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(0xfffffb00), 5+passStartNum.length()+str2.length(),
					5+passStartNum.length()+str2.length()+passdition.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			((TextView) theView.findViewById(R.id.bottom_toast)).setText(spannableString);
			
		}else {
			theView.findViewById(R.id.bottom_toast).setVisibility(View.GONE);
			theView.findViewById(R.id.single_list_layout).setVisibility(View.VISIBLE);

			ThemeData tData = sceneData.getPeriodData(periodIndex)
					.getThemeData(position);

			TextView tv = (TextView) theView.findViewById(R.id.single_package_name);
			tv.setText(tData.name);

			// Each of the three fixed buttons is filled from the exam at its index. A missing exam
			// makes its button INVISIBLE, which keeps the button's space in the row.
			int nCount = tData.getExamCount();
			if (nCount >= 1) {
				ExamData eData = tData.getExamData(0);
				Button button = (Button) theView.findViewById(R.id.single_barrier_one);
				button.setVisibility(View.VISIBLE);
				button.setText(eData.name);
				setbackground(button, eData.getScore(), eData.star1,
						eData.star2, eData.star3, position, 0);
			} else {
				theView.findViewById(R.id.single_barrier_one).setVisibility(
						View.INVISIBLE);
			}
			if (nCount >= 2) {
				ExamData eData = tData.getExamData(1);
				Button button = (Button) theView.findViewById(R.id.single_barrier_two);
				button.setVisibility(View.VISIBLE);
				button.setText(eData.name);
				setbackground(button, eData.getScore(), eData.star1,
						eData.star2, eData.star3, position, 1);
			} else {
				theView.findViewById(R.id.single_barrier_two).setVisibility(
						View.INVISIBLE);
			}
			if (nCount >= 3) {
				ExamData eData = tData.getExamData(2);
				Button button = (Button) theView
						.findViewById(R.id.single_barrier_three);
				button.setVisibility(View.VISIBLE);
				button.setText(eData.name);
				setbackground(button, eData.getScore(), eData.star1,
						eData.star2, eData.star3, position, 2);
			} else {
				theView.findViewById(R.id.single_barrier_three).setVisibility(
						View.INVISIBLE);
			}
		}

		return theView;
	}
	
	/**
	 * Styles one exam button from its score and star thresholds, and wires its click to the status
	 * dialog for themeIndex and examIndex.
	 */
	private void setbackground(View view2, int score, int star1, int star2,
			int star3, final int themeIndex, final int examIndex) {
		// A score of -2 marks a locked exam: it gets the locked background and dark text, and the
		// button is disabled.
		if (score == -2) {
			view2.setBackgroundResource(R.drawable.single_barrier_locked_bg);
			((Button)view2).setTextColor(0xff3d1903);
			view2.setEnabled(false);
		} else {
			view2.setEnabled(true);
			((Button)view2).setTextColor(0xff001f33);
			// The listener reads scene data at click time, not when the row is bound.
			view2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SceneData sceneData = mStoryGetter.getSceneData();
					DlgSingleExamStatus.show(mContext, sceneData, mPeriodIndex,
							themeIndex, examIndex, -1, false);
				}
			});
			// Thresholds are checked in rising order, so a score of at least star2 but below star3
			// gets the two-star background.
			if (score < star1) {
				view2.setBackgroundResource(R.drawable.single_barrier_open_btn);
			}else if (score < star2) {
				view2.setBackgroundResource(R.drawable.single_barrier_open1_btn);
			}else if (score < star3) {
				view2.setBackgroundResource(R.drawable.single_barrier_open2_btn);
			}else if (score >= star3) {
				view2.setBackgroundResource(R.drawable.single_barrier_open3_btn);
			}
		}
	}

	/**
	 * Returns 0 when periods are missing, the period index is out of range, the period has no
	 * themes, or the last theme has no exams. As side effects it refreshes themeCount,
	 * pass_condition and haveStarNum.
	 */
	@Override
	public int getCount() {
		int count = 0;
		ScenePeriodsData periods = mStoryGetter.getSceneData().scenePeriodsData;
		if (periods != null) {
			if (mPeriodIndex < periods.getPeriodCount()) {
				final PeriodData pd = periods.getPeriodData(mPeriodIndex);
				themeCount =pd.getThemeCount();
				if (themeCount > 0) {
					int examCount = pd.getThemeData(themeCount - 1)
							.getExamCount();
					if (examCount > 0) {
						ExamData examData = pd.getThemeData(themeCount - 1)
								.getExamData(examCount - 1);
						pass_condition = periods.getPeriodData(mPeriodIndex).passCondition;
						haveStarNum = decideNextPass();
						// The footer row is added only when the last exam of the last theme has at
						// least one star while the total is still below the pass condition. For
						// example, 4 themes with a total of 9 and a condition of 12 give 5 rows.
						if (examData.getScore() >= examData.star1 && haveStarNum < pass_condition) {
							count = themeCount+1;
						} else {
							count = themeCount;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * Calls getCount, which also refreshes the cached fields, before reading the theme at this
	 * position.
	 */
	@Override
	public Object getItem(int position) {
		ScenePeriodsData periods = mStoryGetter.getSceneData().scenePeriodsData;
		return (position < getCount()) ? periods.getPeriodData(mPeriodIndex)
				.getThemeData(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
