/*
 * Builds and shows the result dialog after a head-to-head quiz round. It fills in names, avatars,
 * totals, per-question combo, score and time figures, a win/lose/draw image, reward counts and any
 * gift, and wires buttons for details, chat, replay, share and close. One static Dialog is shared
 * by show, every click and key handler, and showQuestionContent. Each closing path dismisses it
 * and sets it to null so the next show builds a fresh one. While one is still showing, show does
 * nothing. Per-question figures are recomputed by replaying the answer lists from the first
 * question up to the requested index, and while the guide is active most exits and side buttons
 * are hidden or ignored.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.chat.ExpressionUtil;
import com.ixronia.Challenger.data.HistoryPKDataManager;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.MessageManager;
import com.ixronia.Challenger.game.SendQQManger;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.Answer;
import com.ixronia.Challenger.type.IGetMessageListener;
import com.ixronia.Challenger.type.MessageInfo;
import com.ixronia.Challenger.type.PKActivityConfig;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Question;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import org.json.JSONObject;

import java.util.ArrayList;

public class DlgAddCoin {

	/**
	 * The single result dialog shared by show and all its handlers; it is null whenever no result
	 * dialog has been built or the last one was closed through a path that clears it.
	 */
	static Dialog dialog = null;

	/**
	 * Answer times are stored in tenths of a second, so nTime 57 becomes "5.7秒"; a null detail or
	 * list, or an index past the end of the opponent's answers, yields "-".
	 */
	private static String showOpTime(PKDetail detail, int index) {
		String s = "-";
		if ((detail != null) && (detail.mOpponentAnswerArrayList != null)
		 && (index < detail.mOpponentAnswerArrayList.size())) {
			int nTime = detail.mOpponentAnswerArrayList.get(index).nTime;
			s = String.valueOf(nTime / 10) + "." + String.valueOf(nTime % 10) + "秒";
		}
		return s;
	}

	/**
	 * Same tenths-of-a-second formatting as showOpTime, applied to the player's own answer list.
	 */
	private static String showMyTime(PKDetail detail, int index) {
		String s = "-";
		if ((detail != null) && (detail.mMyAnswerArrayList != null)
		 && (index < detail.mMyAnswerArrayList.size())) {
			int nTime = detail.mMyAnswerArrayList.get(index).nTime;
			s = String.valueOf(nTime / 10) + "." + String.valueOf(nTime % 10) + "秒";
		}
		return s;
	}

	/**
	 * Picks the opponent openid for the Qzone post: empty when pkinfo or its openid is null, a
	 * fixed string when friendtype is 4, otherwise pkinfo.openid. The comparison is >=, so a draw
	 * sends the win variant; v is not used.
	 */
	public static void _doshare(PKinfo pkinfo, PKDetail pkDetail, View v, IUiListener listener) {
		String sOpenid = "";
		if (pkinfo != null && pkinfo.openid != null) {
			if (pkinfo.friendtype == 4) {
				sOpenid = "OPENID_PLACEHOLDER";
			}
			else {
				sOpenid = pkinfo.openid;
			}
		}
		if (pkDetail.mUserScore >= pkDetail.mOpponentScore) {
			SendQQManger.instance().SendQzone_WinOppoent(sOpenid, pkinfo.name, listener);
		}
		else {
			SendQQManger.instance().SendQzone_LoseOppoent(sOpenid, pkinfo.name, listener);
		}
	}

	/**
	 * Returns the points the player gained on question qNum alone, not a running total, by
	 * replaying every answer from index 0 because each gain depends on the combo and total built
	 * before it. If a list is null or its size differs from the question list, or qNum is past the
	 * end, the result is "0".
	 */
	private static String calcMyScore(PKDetail pkDetail, int qNum) {
		int ret = 0;

		if (pkDetail != null && pkDetail.mMyAnswerArrayList != null && pkDetail.mQuestionArrayList != null
		 && pkDetail.mMyAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
			int i;
			int nComboCount = 0;
			int nMyScore = 0;

			for (i = 0; i < pkDetail.mMyAnswerArrayList.size(); i++) {
				Answer answer = pkDetail.mMyAnswerArrayList.get(i);
				Question question = pkDetail.mQuestionArrayList.get(i);
				int addScore = 0;
				if (answer != null && question != null) {
					// An answer counts as right only when its chosen index equals the question's
					// AnswerIdx; a null answer or question adds nothing and leaves the combo
					// unchanged.
					if (answer.nIndex == question.AnswerIdx) {
						nComboCount++;
						// The first eight questions use the time-and-combo formula; index 8 and
						// later are bonus questions scored from the total so far.
						if (i < 8) {
							float ftime = (float) (answer.nTime) / 10;
							if (ftime > 0) {
								// Example: the first right answer with nTime 50 gives ftime 5.0
								// and combo 1, so the exponent is 0.8 + 5/75 ≈ 0.867, 100 ×
								// 1.7^0.867 ≈ 158.4, plus 5² = 25, floored to 183.
								addScore = (int) Math.floor(100 * Math.pow(1.7, nComboCount * 0.8f + ftime / 75) + ftime * ftime);
							}
							else {
								// A time of zero or below skips the formula and awards a flat 100.
								addScore = 100;
							}
						}
						else {
							// The bonus is 30% of the points gathered so far, truncated; a running
							// total of 1000 gives 300.
							addScore = (int) (nMyScore * 0.3);
						}
						nMyScore += addScore;
					}
					else {
						// A wrong answer resets the streak, so the next right answer starts again
						// at combo 1.
						nComboCount = 0;
					}
				}
				// Stops at the requested question, so later answers never affect the returned
				// value.
				if (i == qNum) {
					ret = addScore;
					break;
				}
			}
		}

		return String.valueOf(ret);
	}

	/**
	 * Same replay and scoring rules as calcMyScore, applied to the opponent's answer list;
	 * nMyScore here holds the opponent's running total.
	 */
	private static String calcOpScore(PKDetail pkDetail, int qNum) {
		int ret = 0;

		if (pkDetail != null && pkDetail.mOpponentAnswerArrayList != null && pkDetail.mQuestionArrayList != null
		 && pkDetail.mOpponentAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
			int nComboCount = 0;
			int nMyScore = 0;

			for (int i = 0; i < pkDetail.mOpponentAnswerArrayList.size(); i++) {
				Answer answer = pkDetail.mOpponentAnswerArrayList.get(i);
				Question question = pkDetail.mQuestionArrayList.get(i);
				int addScore = 0;

				if (answer != null && question != null) {
					if (answer.nIndex == question.AnswerIdx) {
						nComboCount++;
						if (i < 8) {
							float ftime = (float) (answer.nTime) / 10;
							if (ftime > 0) {
								addScore = (int) Math.floor(100 * Math.pow(1.7, nComboCount * 0.8f + ftime / 75) + ftime * ftime);
							}
							else {
								addScore = 100;
							}
						}
						else {
							addScore = (int) (nMyScore * 0.3);
						}
						nMyScore += addScore;
					}
					else {
						nComboCount = 0;
					}
				}
				if (i == qNum) {
					ret = addScore;
					break;
				}
			}
		}

		return String.valueOf(ret);
	}

	/**
	 * Returns the streak length at question qNum. For example, right, right, wrong, right gives 1,
	 * 2, 0, 1. Unlike the score methods, a null answer or question resets the streak here. It
	 * returns "0" under the same size-mismatch and out-of-range conditions.
	 */
	private static String calcMyComboCount(PKDetail pkDetail, int qNum) {
		int ret = 0;

		if (pkDetail != null && pkDetail.mMyAnswerArrayList != null && pkDetail.mQuestionArrayList != null
		 && pkDetail.mMyAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
			int nComboCount = 0;

			for (int i = 0; i < pkDetail.mMyAnswerArrayList.size(); i++) {
				Answer answer = pkDetail.mMyAnswerArrayList.get(i);
				Question question = pkDetail.mQuestionArrayList.get(i);

				if (answer != null && question != null && answer.nIndex == question.AnswerIdx) {
					nComboCount++;
				}
				else {
					nComboCount = 0;
				}
				if (i == qNum) {
					ret = nComboCount;
					break;
				}
			}
		}

		return String.valueOf(ret);
	}

	/**
	 * Opponent counterpart of calcMyComboCount, with the same reset and size rules.
	 */
	private static String calcOpComboCount(PKDetail pkDetail, int qNum) {
		int ret = 0;

		if (pkDetail != null && pkDetail.mOpponentAnswerArrayList != null && pkDetail.mQuestionArrayList != null
		 && pkDetail.mOpponentAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
			int nComboCount = 0;

			for (int i = 0; i < pkDetail.mOpponentAnswerArrayList.size(); i++) {
				Answer answer = pkDetail.mOpponentAnswerArrayList.get(i);
				Question question = pkDetail.mQuestionArrayList.get(i);

				if (answer != null && question != null && answer.nIndex == question.AnswerIdx) {
					nComboCount++;
				}
				else {
					nComboCount = 0;
				}
				if (i == qNum) {
					ret = nComboCount;
					break;
				}
			}
		}

		return String.valueOf(ret);
	}

	/**
	 * Expects info and pkDetail to be non-null, since both are read directly. activityInfo with a
	 * non-empty type marks an activity match, which changes history recording, gift display and
	 * the replay button.
	 */
	public static void show(final Context context, final PKinfo info, final PKDetail pkDetail, final PKActivityConfig.PKActivityInfo activityInfo) {
		// A second call while the dialog is still up is ignored, so rapid duplicate results never
		// stack two dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(context, R.style.NobackDialog);

			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dim flag must be set for dimAmount to take effect; 0.5 darkens what is behind
			// the dialog by half.
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			lp.dimAmount = 0.5f;
			window.setAttributes(lp);

			LayoutInflater mInflater = LayoutInflater.from(context);
			final View view = mInflater.inflate(R.layout.dlg_add_coin, null);

			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			boolean is240x320 = false;
			// Matches a 240x320 display in either orientation.
			if ((dm.heightPixels == 240 && dm.widthPixels == 320) || (dm.heightPixels == 320 && dm.widthPixels == 240)) {
				is240x320 = true;
			}

			// The content view is sized to the full screen in pixels, so the dialog covers the
			// whole display.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);

			if (is240x320) {
				// On the small screen the bottom filler gets weight 1 so it takes the leftover
				// height instead of its layout size.
				view.findViewById(R.id.detail_bottom_fill_area).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			}

			dialog.setContentView(view, lay);
			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
			dialog.show();

			// During the guide a tip is chosen by whether the player won. The close, share, talk
			// and detail controls are hidden so the only way on is the replay button.
			if (GuideManager.instance().needGuide()) {
				dialog.findViewById(R.id.guide0).setVisibility(View.VISIBLE);
				if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
					((TextView) dialog.findViewById(R.id.tv_guide_tip0)).setText("哇，好厉害！未来的“答题王”，给我签个名吧！再来一局，让TA输得心服口服。");
				}
				else {
					((TextView) dialog.findViewById(R.id.tv_guide_tip0)).setText("啊，只差一点点就能赢了，不服不服！再来一局！");
				}

				GuideManager.playJumpAnimation(dialog.findViewById(R.id.iv_guide_finger0), true);

				// Hiding these matches the needGuide checks in the close, talk, share and back-key
				// handlers, which also refuse to act during the guide.
				dialog.findViewById(R.id.btn_close).setVisibility(View.GONE);
				dialog.findViewById(R.id.share_area).setVisibility(View.INVISIBLE);
				dialog.findViewById(R.id.talk_area).setVisibility(View.GONE);
				dialog.findViewById(R.id.btn_detail).setVisibility(View.GONE);
			}
			else {
				dialog.findViewById(R.id.guide0).setVisibility(View.GONE);
			}

			// The callback may arrive after show returns, so it writes into the captured view
			// rather than the static dialog field.
			MessageManager.instance().GetMessage(info.openid, new IGetMessageListener() {
				@Override
				public void DoComplete(ArrayList<MessageInfo> list) {
					if (list != null && list.size() > 0) {
						// Only the newest message, the last element, is previewed. An empty list
						// or an unparsable message falls back to the "click to talk" prompt.
						String str = list.get(list.size() - 1).message;
						SpannableString spannableString = ExpressionUtil.getExpressionString(context, str, Constant.zhengze);
						if (spannableString != null) {
							view.findViewById(R.id.click_to_talk_text).setVisibility(View.GONE);

							// msgtome 0 means the message was sent by the player, so the player's
							// own avatar is shown; any other value shows the opponent's.
							BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView) view.findViewById(R.id.iv_head),
									list.get(list.size() - 1).msgtome == 0 ?
											UserData.instance().GetUserInfo().getStrValue("f") : info.facename);
							((TextView) view.findViewById(R.id.tv_talk_last_msg)).setText(spannableString);
							view.findViewById(R.id.talk_last_msg_layout).setVisibility(View.VISIBLE);
						}
						else {
							view.findViewById(R.id.talk_last_msg_layout).setVisibility(View.GONE);
							view.findViewById(R.id.click_to_talk_text).setVisibility(View.VISIBLE);
						}
					}
					else {
						view.findViewById(R.id.talk_last_msg_layout).setVisibility(View.GONE);
						view.findViewById(R.id.click_to_talk_text).setVisibility(View.VISIBLE);
					}
				}
			});

			// Only ordinary matches are appended to the match history; activity matches are
			// skipped.
			if (activityInfo == null || activityInfo.type == null || activityInfo.type.length() <= 0) {
				HistoryPKDataManager.instance().AppendPkData(info, pkDetail);
			}

			// Both overlay panels start hidden; tapping the question panel hides it again.
			view.findViewById(R.id.detail_layer).setVisibility(View.INVISIBLE);
			final View qca = dialog.findViewById(R.id.question_content_area);
			qca.setVisibility(View.INVISIBLE);
			qca.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					qca.setVisibility(View.INVISIBLE);
				}
			});

			((TextView) view.findViewById(R.id.tv_my_name)).setText(UserData.instance().GetUserInfo().getStrValue("n"));
			((TextView) view.findViewById(R.id.tv_op_name)).setText(info.name);
			((TextView) view.findViewById(R.id.tv_my_name2)).setText(UserData.instance().GetUserInfo().getStrValue("n"));
			((TextView) view.findViewById(R.id.tv_op_name2)).setText(info.name);
			((TextView) view.findViewById(R.id.tv_my_win)).setText(String.valueOf(info.loseme));
			((TextView) view.findViewById(R.id.tv_op_win)).setText(String.valueOf(info.winme));

			BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView) view.findViewById(R.id.iv_my_head),
					UserData.instance().GetUserInfo().getStrValue("f"));
			BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView) view.findViewById(R.id.iv_op_head), info.facename);

			((TextView) view.findViewById(R.id.tv_my_score)).setText(AppUtils.formatNumber(",####", pkDetail.mUserScore));
			((TextView) view.findViewById(R.id.tv_op_score)).setText(AppUtils.formatNumber(",####", pkDetail.mOpponentScore));
			((TextView) view.findViewById(R.id.tv_my_score_total)).setText(AppUtils.formatNumber(",####", pkDetail.mUserScore));
			((TextView) view.findViewById(R.id.tv_op_score_total)).setText(AppUtils.formatNumber(",####", pkDetail.mOpponentScore));

			((TextView) view.findViewById(R.id.tv_my_combo_1)).setText(calcMyComboCount(pkDetail, 0));
			((TextView) view.findViewById(R.id.tv_my_combo_2)).setText(calcMyComboCount(pkDetail, 1));
			((TextView) view.findViewById(R.id.tv_my_combo_3)).setText(calcMyComboCount(pkDetail, 2));
			((TextView) view.findViewById(R.id.tv_my_combo_4)).setText(calcMyComboCount(pkDetail, 3));
			((TextView) view.findViewById(R.id.tv_my_combo_5)).setText(calcMyComboCount(pkDetail, 4));
			((TextView) view.findViewById(R.id.tv_my_combo_6)).setText(calcMyComboCount(pkDetail, 5));
			((TextView) view.findViewById(R.id.tv_my_combo_7)).setText(calcMyComboCount(pkDetail, 6));
			((TextView) view.findViewById(R.id.tv_my_combo_8)).setText(calcMyComboCount(pkDetail, 7));

			((TextView) view.findViewById(R.id.tv_my_score_1)).setText(calcMyScore(pkDetail, 0));
			((TextView) view.findViewById(R.id.tv_my_score_2)).setText(calcMyScore(pkDetail, 1));
			((TextView) view.findViewById(R.id.tv_my_score_3)).setText(calcMyScore(pkDetail, 2));
			((TextView) view.findViewById(R.id.tv_my_score_4)).setText(calcMyScore(pkDetail, 3));
			((TextView) view.findViewById(R.id.tv_my_score_5)).setText(calcMyScore(pkDetail, 4));
			((TextView) view.findViewById(R.id.tv_my_score_6)).setText(calcMyScore(pkDetail, 5));
			((TextView) view.findViewById(R.id.tv_my_score_7)).setText(calcMyScore(pkDetail, 6));
			((TextView) view.findViewById(R.id.tv_my_score_8)).setText(calcMyScore(pkDetail, 7));
			((TextView) view.findViewById(R.id.tv_my_score_9)).setText(calcMyScore(pkDetail, 8));

			((TextView) view.findViewById(R.id.tv_my_time_1)).setText(showMyTime(pkDetail, 0));
			((TextView) view.findViewById(R.id.tv_my_time_2)).setText(showMyTime(pkDetail, 1));
			((TextView) view.findViewById(R.id.tv_my_time_3)).setText(showMyTime(pkDetail, 2));
			((TextView) view.findViewById(R.id.tv_my_time_4)).setText(showMyTime(pkDetail, 3));
			((TextView) view.findViewById(R.id.tv_my_time_5)).setText(showMyTime(pkDetail, 4));
			((TextView) view.findViewById(R.id.tv_my_time_6)).setText(showMyTime(pkDetail, 5));
			((TextView) view.findViewById(R.id.tv_my_time_7)).setText(showMyTime(pkDetail, 6));
			((TextView) view.findViewById(R.id.tv_my_time_8)).setText(showMyTime(pkDetail, 7));

			((TextView) view.findViewById(R.id.tv_op_combo_1)).setText(calcOpComboCount(pkDetail, 0));
			((TextView) view.findViewById(R.id.tv_op_combo_2)).setText(calcOpComboCount(pkDetail, 1));
			((TextView) view.findViewById(R.id.tv_op_combo_3)).setText(calcOpComboCount(pkDetail, 2));
			((TextView) view.findViewById(R.id.tv_op_combo_4)).setText(calcOpComboCount(pkDetail, 3));
			((TextView) view.findViewById(R.id.tv_op_combo_5)).setText(calcOpComboCount(pkDetail, 4));
			((TextView) view.findViewById(R.id.tv_op_combo_6)).setText(calcOpComboCount(pkDetail, 5));
			((TextView) view.findViewById(R.id.tv_op_combo_7)).setText(calcOpComboCount(pkDetail, 6));
			((TextView) view.findViewById(R.id.tv_op_combo_8)).setText(calcOpComboCount(pkDetail, 7));

			((TextView) view.findViewById(R.id.tv_op_score_1)).setText(calcOpScore(pkDetail, 0));
			((TextView) view.findViewById(R.id.tv_op_score_2)).setText(calcOpScore(pkDetail, 1));
			((TextView) view.findViewById(R.id.tv_op_score_3)).setText(calcOpScore(pkDetail, 2));
			((TextView) view.findViewById(R.id.tv_op_score_4)).setText(calcOpScore(pkDetail, 3));
			((TextView) view.findViewById(R.id.tv_op_score_5)).setText(calcOpScore(pkDetail, 4));
			((TextView) view.findViewById(R.id.tv_op_score_6)).setText(calcOpScore(pkDetail, 5));
			((TextView) view.findViewById(R.id.tv_op_score_7)).setText(calcOpScore(pkDetail, 6));
			((TextView) view.findViewById(R.id.tv_op_score_8)).setText(calcOpScore(pkDetail, 7));
			((TextView) view.findViewById(R.id.tv_op_score_9)).setText(calcOpScore(pkDetail, 8));

			((TextView) view.findViewById(R.id.tv_op_time_1)).setText(showOpTime(pkDetail, 0));
			((TextView) view.findViewById(R.id.tv_op_time_2)).setText(showOpTime(pkDetail, 1));
			((TextView) view.findViewById(R.id.tv_op_time_3)).setText(showOpTime(pkDetail, 2));
			((TextView) view.findViewById(R.id.tv_op_time_4)).setText(showOpTime(pkDetail, 3));
			((TextView) view.findViewById(R.id.tv_op_time_5)).setText(showOpTime(pkDetail, 4));
			((TextView) view.findViewById(R.id.tv_op_time_6)).setText(showOpTime(pkDetail, 5));
			((TextView) view.findViewById(R.id.tv_op_time_7)).setText(showOpTime(pkDetail, 6));
			((TextView) view.findViewById(R.id.tv_op_time_8)).setText(showOpTime(pkDetail, 7));

			// Nine question areas map to indices 0–8; index 8 is the bonus question, which has a
			// score slot but no combo or time slot above.
			dialog.findViewById(R.id.q1_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 0); }
			});
			dialog.findViewById(R.id.q2_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 1); }
			});
			dialog.findViewById(R.id.q3_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 2); }
			});
			dialog.findViewById(R.id.q4_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 3); }
			});
			dialog.findViewById(R.id.q5_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 4); }
			});
			dialog.findViewById(R.id.q6_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 5); }
			});
			dialog.findViewById(R.id.q7_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 6); }
			});
			dialog.findViewById(R.id.q8_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 7); }
			});
			dialog.findViewById(R.id.q9_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) { showQuestionContent(pkDetail, 8); }
			});

			// The result image compares final totals: greater is a win, smaller a loss, equal a
			// draw.
			if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
				((ImageView) view.findViewById(R.id.iv_ani_result)).setImageResource(R.drawable.result_win);
			}
			else if (pkDetail.mUserScore < pkDetail.mOpponentScore) {
				((ImageView) view.findViewById(R.id.iv_ani_result)).setImageResource(R.drawable.result_lose);
			}
			else {
				((ImageView) view.findViewById(R.id.iv_ani_result)).setImageResource(R.drawable.result_draw);
			}

			view.findViewById(R.id.ani_layer).setVisibility(View.VISIBLE);
			// Only a win plays the zoom-in, shrinking the image from 5x to normal size about its
			// centre over 1000 ms.
			if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
				Animation ani1 = new ScaleAnimation(5, 1, 5, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				ani1.setDuration(1000);
				ani1.setInterpolator(new AccelerateInterpolator());
				view.findViewById(R.id.iv_ani_result).startAnimation(ani1);
			}

			((TextView) view.findViewById(R.id.tv_coin_add)).setText(String.valueOf(pkDetail.mDeltaCoin));
			((TextView) view.findViewById(R.id.tv_bud_add)).setText(String.valueOf(pkDetail.mDeltaGiftCoin));
			// The question-card reward row is hidden entirely when none were gained.
			if (pkDetail.mDeltaQCard > 0) {
				((TextView) view.findViewById(R.id.tv_qcard_add)).setText(String.valueOf(pkDetail.mDeltaQCard));
			}
			else {
				view.findViewById(R.id.question_card_area).setVisibility(View.GONE);
			}
			// Activity matches and rounds with gift 0 show no gift line and no popularity row.
			if ((activityInfo != null && activityInfo.type != null && activityInfo.type.length() > 0)
			  || info.gift == 0) {
				view.findViewById(R.id.tv_flower_add).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.renqi_area).setVisibility(View.GONE);
			}
			else {
				String gift = "";
				int drawableId = 0;

				// The absolute value selects the gift name and icon, and the sign gives the
				// direction. Positive means the player received it, which also plays the gift
				// animation; negative means the player sent it. A value matching no case leaves
				// the name empty and drawableId 0, so the line shows only its prefix and no icon.
				switch (Math.abs(info.gift)) {
				case 999:
					gift = "鲜花";
					drawableId = R.drawable.gift_flower_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							// After a win the gift animation is posted 1000 ms later, the same
							// length as the win zoom; after a loss or draw it starts at once.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Flower, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Flower, null);
						}
					}
					break;
				case 9999:
					gift = "小轿车";
					drawableId = R.drawable.gift_car_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Car, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Car, null);
						}
					}
					break;
				case 5288:
					gift = "手机";
					drawableId = R.drawable.gift_cellphone_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Cellphone, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Cellphone, null);
						}
					}
					break;
				case 4999:
					gift = "戒指";
					drawableId = R.drawable.gift_ring_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Ring, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Ring, null);
						}
					}
					break;
				case 1288:
					gift = "答题王卡";
					drawableId = R.drawable.gift_kingcard_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Kingcard, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Kingcard, null);
						}
					}
					break;
				case 588:
					gift = "红酒";
					drawableId = R.drawable.gift_wine_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Wine, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Wine, null);
						}
					}
					break;
				case 520:
					gift = "爱心";
					drawableId = R.drawable.gift_heart_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Heart, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Heart, null);
						}
					}
					break;
				case 99:
					gift = "大拇哥";
					drawableId = R.drawable.gift_thumb_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Thumb, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Thumb, null);
						}
					}
					break;
				case 11:
					gift = "奶茶";
					drawableId = R.drawable.gift_milktea_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Milktea, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Milktea, null);
						}
					}
					break;
				case 1:
					gift = "棒棒糖";
					drawableId = R.drawable.gift_lollipop_small;
					if (info.gift > 0) {
						if (pkDetail.mUserScore > pkDetail.mOpponentScore) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() { DlgAniGift.show(context, DlgAniGift.GiftType.Lollipop, null); }
							}, 1000);
						}
						else {
							DlgAniGift.show(context, DlgAniGift.GiftType.Lollipop, null);
						}
					}
					break;
				}

				// For a sent gift the popularity row is hidden. For a received one, its gain is
				// shown as the gift's absolute value, for example 999 for the flower.
				if (info.gift < 0) {
					((TextView) view.findViewById(R.id.tv_flower_add)).setText("向TA送出了" + gift);
					view.findViewById(R.id.renqi_area).setVisibility(View.GONE);
				}
				else {
					((TextView) view.findViewById(R.id.tv_flower_add)).setText("收到TA送的" + gift);
					((TextView) view.findViewById(R.id.tv_renqi_add)).setText(String.valueOf(Math.abs(info.gift)));
				}
				((TextView) view.findViewById(R.id.tv_flower_add)).setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
			}

			// Opens the per-question breakdown over the result and logs the tap.
			view.findViewById(R.id.btn_detail).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.findViewById(R.id.detail_layer).setVisibility(View.VISIBLE);
					UsageLog.instance().sendMessage("PK_RES_detail");
				}
			});

			view.findViewById(R.id.btn_detail_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.findViewById(R.id.detail_layer).setVisibility(View.INVISIBLE);
				}
			});
			view.findViewById(R.id.detail_area).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 禁止屏幕后面的点击事件
				}
			});

			// Chat opens only when the guide is over. The exit animation is switched before
			// dismiss so the dialog leaves with the right-out style, and the field is cleared so
			// show can build a new dialog.
			view.findViewById(R.id.btn_talk).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!GuideManager.instance().needGuide() && dialog != null && dialog.isShowing()) {
						UsageLog.instance().sendMessage("PK_RES_talk");
						DlgChat2.start(context, info, true);
						dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
						dialog.dismiss();
						dialog = null;
					}
				}
			});

			// Closing is refused during the guide. The field is cleared even if the dialog was no
			// longer showing, so a later show is never blocked.
			view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!GuideManager.instance().needGuide() && dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
						dialog = null;
						UsageLog.instance().sendMessage("PK_RES_close");
					}
				}
			});

			// An activity match replays straight into a new game after a transition animation, but
			// only if HasHp(6) passes; otherwise the out-of-HP shop prompt is shown.
			if (activityInfo != null && activityInfo.type != null && activityInfo.type.length() > 0) {
				view.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Challenger.HasHp(6)) {
							// Disabling the button stops repeated taps from starting several
							// transitions before the animation finishes.
							v.setEnabled(false);
	
							DlgAnimation.show(dialog.getContext(), 4,
									      6, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dlg) {
									UsageLog.instance().sendMessage("PK_RES_playagain");
									// The new game is started before this dialog is dismissed; the
									// context is read from the dialog while the field still holds
									// it.
									PKGameMain.startActivity(dialog.getContext(), 6, activityInfo);
	
									if (dialog != null) {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										dialog = null;
									}
								}
							});
						}
						else {
							DlgShop.hpEmpty(dialog.getContext(), 6);
						}
					}
				});
			}
			else {
				// An ordinary match goes back to pack selection for the same opponent, under the
				// same HasHp(6) check.
				view.findViewById(R.id.btn_again).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Challenger.HasHp(6)) {
							UsageLog.instance().sendMessage("PK_RES_playagain");
							DlgChoosePack.show(context, info, false, null);

							if (dialog != null) {
								if (dialog.isShowing()) {
									dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
									dialog.dismiss();
								}
								dialog = null;
							}

							// If the guide is waiting on this replay step, that step is marked
							// finished here.
							if (GuideManager.instance().getGuideStep() == GuideManager.GuideStep.clickPKAgain) {
								GuideManager.instance().setGuideStepFinished(GuideManager.GuideStep.clickPKAgain);
							}
						}
						else {
							DlgShop.hpEmpty(context, 6);
						}
					}
				});
			}

			TextView tvShare = (TextView) view.findViewById(R.id.tv_share_title);
			// The share title uses a strict win check, so a draw gets the plain share wording.
			if (pkDetail != null && pkDetail.mUserScore > pkDetail.mOpponentScore) {
				tvShare.setText("炫耀一下：");
			}
			else {
				tvShare.setText("分享一下：");
			}

			view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!GuideManager.instance().needGuide()) {
						// The share result is ignored; all three callbacks are empty.
						_doshare(info, pkDetail, v, new IUiListener() {
							@Override
							public void onCancel() {}
							@Override
							public void onComplete(JSONObject response) {}
							@Override
							public void onError(UiError error) {}
						});
					}
				}
			});

			// Back closes one layer per press in order: question panel, then detail panel, then
			// the dialog itself, which stays open during the guide.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
					boolean ret = false;

					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (dialog != null) {
							if (dialog.findViewById(R.id.question_content_area).getVisibility() == View.VISIBLE) {
								dialog.findViewById(R.id.question_content_area).setVisibility(View.INVISIBLE);
							}
							else if (dialog.findViewById(R.id.detail_layer).getVisibility() == View.VISIBLE) {
								dialog.findViewById(R.id.detail_layer).setVisibility(View.INVISIBLE);
							}
							else if (!GuideManager.instance().needGuide()) {
								dialog.dismiss();
								UsageLog.instance().sendMessage("PK_RES_close");
								dialog = null;
							}
						}
						// Every back key-down is consumed, even when nothing closes, so the system
						// back action never dismisses the dialog behind these checks; other keys
						// pass through.
						ret = true;
					}

					return ret;
				}
			});

			// Runs on every dismissal, whichever path caused it; the parameter here shadows the
			// static field.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Challenger.Refresh();
				}
			});
		}
	}

	/**
	 * Shows one question with its correct option and both players' choices. A missing answer
	 * entry shows no choice for that player. Nothing happens when the static dialog is null.
	 */
	private static void showQuestionContent(PKDetail detail, int nIndex) {
		// Indices past the question list are ignored, so tapping an area for a question that does
		// not exist does nothing.
		if (dialog != null && detail != null && detail.mQuestionArrayList != null
		 && nIndex < detail.mQuestionArrayList.size()) {
			String qn = "附加题:";
			// Only the last question gets the bonus label. With nine questions, indices 0–7 read
			// "第1题:" to "第8题:" and index 8 reads "附加题:".
			if (nIndex < detail.mQuestionArrayList.size() - 1) {
				qn = "第" + String.valueOf(nIndex + 1) + "题:";
			}
			((TextView) dialog.findViewById(R.id.tv_question_number)).setText(qn);

			((TextView) dialog.findViewById(R.id.tv_question_content))
				.setText(detail.mQuestionArrayList.get(nIndex).Title);

			String qa = "";
			// AnswerIdx 1–4 maps to options A–D; any other value leaves the correct-answer line
			// empty.
			switch (detail.mQuestionArrayList.get(nIndex).AnswerIdx) {
			case 1: qa = detail.mQuestionArrayList.get(nIndex).OptA; break;
			case 2: qa = detail.mQuestionArrayList.get(nIndex).OptB; break;
			case 3: qa = detail.mQuestionArrayList.get(nIndex).OptC; break;
			case 4: qa = detail.mQuestionArrayList.get(nIndex).OptD; break;
			}
			((TextView) dialog.findViewById(R.id.tv_question_answer)).setText(qa);

			String qyc = "你答的：";
			Answer myAnswer = (detail.mMyAnswerArrayList != null && nIndex < detail.mMyAnswerArrayList.size())
					? detail.mMyAnswerArrayList.get(nIndex) : null;
			// A right answer replaces the label with "你答对了". A wrong one appends the chosen
			// option's text, and a chosen index outside 1–4 leaves just the label.
			if (myAnswer != null && detail.mQuestionArrayList.get(nIndex).AnswerIdx == myAnswer.nIndex) {
				qyc = "你答对了";
			}
			else if (myAnswer != null) {
				switch (myAnswer.nIndex) {
				case 1: qyc += detail.mQuestionArrayList.get(nIndex).OptA; break;
				case 2: qyc += detail.mQuestionArrayList.get(nIndex).OptB; break;
				case 3: qyc += detail.mQuestionArrayList.get(nIndex).OptC; break;
				case 4: qyc += detail.mQuestionArrayList.get(nIndex).OptD; break;
				}
			}

			((TextView) dialog.findViewById(R.id.tv_question_your_choice)).setText(qyc);

			String qhc = "TA答的：";
			Answer opAnswer = (detail.mOpponentAnswerArrayList != null && nIndex < detail.mOpponentAnswerArrayList.size())
					? detail.mOpponentAnswerArrayList.get(nIndex) : null;
			// Same right, wrong or missing handling as above, using the opponent's answer.
			if (opAnswer != null && detail.mQuestionArrayList.get(nIndex).AnswerIdx == opAnswer.nIndex) {
				qhc = "TA答对了";
			}
			else if (opAnswer != null) {
				switch (opAnswer.nIndex) {
				case 1: qhc += detail.mQuestionArrayList.get(nIndex).OptA; break;
				case 2: qhc += detail.mQuestionArrayList.get(nIndex).OptB; break;
				case 3: qhc += detail.mQuestionArrayList.get(nIndex).OptC; break;
				case 4: qhc += detail.mQuestionArrayList.get(nIndex).OptD; break;
				}
			}

			((TextView) dialog.findViewById(R.id.tv_question_his_choice)).setText(qhc);

			// The panel is shown only after all fields are filled, and is hidden again by tapping
			// it or by the back key.
			dialog.findViewById(R.id.question_content_area).setVisibility(View.VISIBLE);
		}
	}
}
