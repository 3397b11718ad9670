/*
 * Shows the result dialog that closes a quiz match. It counts the player's correct answers, adds
 * them to a per-package total in SharedPreferences, and draws the total score as digit images. It
 * then animates the reward counters, level progress and talent progress frame by frame through a
 * Handler. The one static dialog field is shared by show, _close and the animation runnable: show
 * does nothing while a dialog is still showing, and nulling the field stops the animation on its
 * next tick. Once the animation ends, the talent-passed, upgrade and rank-raised dialogs are
 * chained, each started from the previous one's dismiss listener.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.GuideManager.GuideStep;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.Answer;
import com.ixronia.Challenger.type.DTWRunnable;
import com.ixronia.Challenger.type.PKActivityConfig.PKActivityInfo;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKFinishInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

/**
 * Only static members, so at most one result dialog is tracked at a time.
 */
public class DlgCheckResult {
	/**
	 * The open result dialog, or null when none is open; the animation runnable reads it on every
	 * frame to decide whether to keep going.
	 */
	static Dialog dialog = null;

	/**
	 * pkDetail, pkFinishInfo.finishInfo and pkFinishInfo.rankChangeInfo are read without checks,
	 * so callers must supply them; oldUserInfo holds the level and progress from before the match,
	 * which the animation starts from.
	 */
	public static void show(final Context context,
			final DTWData.DTWObject oldUserInfo, final PKinfo pkinfo, final PKDetail pkDetail,
			final PKFinishInfo pkFinishInfo, final PKActivityInfo activityInfo) {
		// A call made while the previous dialog is still showing is ignored; a dialog that is no
		// longer showing is simply replaced.
		if (dialog == null || dialog.isShowing() == false) {
			final boolean isActivity;
			// A match counts as an activity only when the activity type is a non-empty string.
			if (activityInfo != null && activityInfo.type != null && activityInfo.type.length() > 0) {
				isActivity = true;
			} else {
				isActivity = false;
			}
			
			// "challenge" is logged only when the opponent answer list exists and is empty; a null
			// list or a non-empty one logs "accept".
			if(pkDetail != null && pkDetail.mOpponentAnswerArrayList != null && 
					pkDetail.mOpponentAnswerArrayList.size() <= 0)
				UsageLog.instance().sendMessage("Q_RES", "challenge");
			else
				UsageLog.instance().sendMessage("Q_RES", "accept");
			
			dialog = new Dialog(context, R.style.NobackDialog);
		    Window window = dialog.getWindow();
		    WindowManager.LayoutParams lp = window.getAttributes();
		    // Dims the screen behind the dialog to half.
		    window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		    lp.dimAmount=0.5f;
		    window.setAttributes(lp);

			View view = LayoutInflater.from(context).inflate(R.layout.dlg_check_result, null);
			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			// Width is 444/480 of the screen width, and height is 675/480 of the width capped at
			// the screen height; on a 720x1280 screen that gives 666 by min(1280, 1012) = 1012.
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams( dm.widthPixels*444/480, Math.min(dm.heightPixels, dm.widthPixels*675/480));
			dialog.setContentView(view, lay);

			dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
			
			// for guide
			if (GuideManager.instance().needGuide()) {
				// During the tutorial the guide overlay and finger animation are shown, and the
				// tip text is chosen by the current guide step.
				dialog.findViewById(R.id.guide0).setVisibility(View.VISIBLE);
				GuideManager.playJumpAnimation(dialog.findViewById(R.id.iv_guide_finger0), true);
				if (GuideManager.instance().getGuideStep() == GuideStep.clickPKAgain) {
					((TextView)(dialog.findViewById(R.id.tv_guide_tip0))).setText("第一次玩就有如此成绩，这就是天赋啊！\n来看看这一局谁赢了？");
				} else if (GuideManager.instance().getGuideStep() == GuideStep.clickCallHim) {
					((TextView)(dialog.findViewById(R.id.tv_guide_tip0))).setText("小样儿，速来应战！");
				}				
			} else {
				dialog.findViewById(R.id.guide0).setVisibility(View.GONE);
			}

			// 统计答对题数
			int answerRightNum = 0;

			// 处理答题结果
			if (pkDetail.mMyAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
				// Correct answers are counted only when there is one answer per question, matching
				// answer index to question index; otherwise the count stays 0.
				for (int i = 0; i < pkDetail.mMyAnswerArrayList.size(); ++i) {
					if (pkDetail.mMyAnswerArrayList.get(i).nIndex == pkDetail.mQuestionArrayList.get(i).AnswerIdx)
						answerRightNum++;
				}
			}

			// Activity matches skip the per-package total.
			if (!isActivity) {
				// 统计用户每个知识包答对的题数总和
				SharedPreferences rightAnswerNums = context.getSharedPreferences("rightAnswerNum", 0);
				SharedPreferences.Editor answerRightNumEditor = rightAnswerNums.edit();

				String pkgidstring = Constant.curPackageIdString;
				// An existing key gets this match's count added; a missing key, or an empty
				// package id, is written with this match's count alone.
				if (pkgidstring.length() > 0 && rightAnswerNums.contains(pkgidstring)) {
					answerRightNumEditor.putInt(pkgidstring, rightAnswerNums.getInt(pkgidstring, 0) + answerRightNum);
				} else
					answerRightNumEditor.putInt(pkgidstring, answerRightNum);

				// commit writes synchronously, so the total is stored before the dialog continues.
				answerRightNumEditor.commit();
			}

			// 设置总分数字图片
			_setScoreImage(view, pkDetail.mUserScore);

			// Coin and card rows are hidden unless the reward is positive.
			if (pkFinishInfo.finishInfo.deltaCoin <= 0)
				view.findViewById(R.id.award_coin_layout).setVisibility(View.GONE);
			if (pkFinishInfo.finishInfo.deltaQCard <= 0)
				view.findViewById(R.id.qcard_area).setVisibility(View.GONE);
			
			view.findViewById(R.id.btn_review_questions).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_showQuestionContent(context, v, pkDetail);
				}
			});
			view.findViewById(R.id.btn_check_result).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_showAnswerResult(context, v, pkDetail);
				}
			});

			// Holds the frame count and reward deltas; the keys match those read in the runnable's
			// init below, and the talent keys are added only in the talent branch.
			final DTWObject aniValues = DTWData.instance().newDataObject();
			aniValues.put("fps", 29);
			aniValues.put("coin", pkFinishInfo.finishInfo.deltaCoin);
			aniValues.put("qcard", pkFinishInfo.finishInfo.deltaQCard);
			aniValues.put("exp", pkFinishInfo.finishInfo.deltaExp);

			final Button btnClose = (Button) view.findViewById(R.id.btn_close);
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			// Talent activity: the close button becomes a replay button and the talent bar
			// replaces the level bar.
			if (isActivity && activityInfo.type.equalsIgnoreCase("talent") && DlgSpecialShow.dtwObject != null) {
				if (DlgSpecialShow.dtwObject != null) {
					final int old_progress = DlgSpecialShow.dtwObject.getIntValue("degree", 0);
					aniValues.put("talent_old", old_progress);
					aniValues.put("talent_add", answerRightNum);
					// Adds this match's correct answers to the stored degree and writes it back
					// into the shared talent object; e.g. degree 120 and 7 correct gives 127, and
					// the bar animates from 120 to 127.
					final int new_progress = old_progress + answerRightNum;
					DlgSpecialShow.dtwObject.put("degree", new_progress);
					view.findViewById(R.id.level_progress_area).setVisibility(View.GONE);// 不显示等级进度
					view.findViewById(R.id.talent_layout).setVisibility(View.VISIBLE);
				}

				btnClose.setText("再来一局");
				view.findViewById(R.id.tv_waiting_notice).setVisibility(View.INVISIBLE);
				// Replay needs HP for the selected ticket. With HP, an animation dialog plays and,
				// once it is dismissed, a new game starts and this dialog is dismissed and nulled
				// directly, so the close log is not sent. Without HP, the shop's empty-HP dialog
				// opens.
				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UsageLog.instance().sendMessage("again_start_game_talent");
						
						if (Challenger.HasHp(DlgSpecialShow.selectedTicket)) {
							DlgAnimation.show(dialog.getContext(), 4, DlgSpecialShow.selectedTicket, new OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dlg) {
									PKGameMain.startActivity(DlgCheckResult.dialog.getContext(), DlgSpecialShow.selectedTicket,
											DlgSpecialShow.dtwObject.getStrValue("id"), activityInfo);
									DlgCheckResult.dialog.dismiss();
									DlgCheckResult.dialog = null;
								}
							});
						} else
							DlgShop.hpEmpty(dialog.getContext(), DlgSpecialShow.selectedTicket);
					}
				});

				btnCancel.setVisibility(View.VISIBLE);
				// Cancel closes the dialog and has the talent screen reload its data.
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_close();
						DlgSpecialShow.refreshTalentData(context, activityInfo);
					}
				});
			} else if (!isActivity && pkDetail.mOpponentAnswerArrayList != null && pkDetail.mOpponentAnswerArrayList.size() != 0) {
				// The opponent has already answered, so the button leads to the winner reveal.
				btnClose.setText("看谁赢了");
				view.findViewById(R.id.tv_waiting_notice).setVisibility(View.INVISIBLE);
				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pkDetail.mOpponentAnswerArrayList != null && pkDetail.mOpponentAnswerArrayList.size() != 0) {
							// An equal score is a draw and a lower score a loss; anything else is
							// a win.
							String pkResult = "win";
							if (pkDetail.mUserScore < pkDetail.mOpponentScore)
								pkResult = "lose";
							else if (pkDetail.mUserScore == pkDetail.mOpponentScore)
								pkResult = "draw";

							UsageLog.instance().sendMessage("PK_RES", "accept", pkResult);

							// The coin dialog is opened before _close runs, and _close only
							// dismisses this dialog.
							DlgAddCoin.show(context, pkinfo, pkDetail, activityInfo);
						}
						
						_close();						
					}
				});
			} else {
				// Covers non-talent activities and challenges the opponent has not yet answered.
				if (isActivity)
					btnClose.setText("查看结果");
				else
					btnClose.setText("喊TA应战");
				final boolean isActivityCopy = isActivity;
				btnClose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Pressing the button finishes the tutorial step that asked the player to
						// call the opponent.
						if (GuideManager.instance().getGuideStep() == GuideStep.clickCallHim) {
							GuideManager.instance().setGuideStepFinished(GuideStep.clickCallHim);
						}
						
						TipManager.ShowRelease(context, "已向对方发起挑战，请耐心等待应战。");
						
						_close();
						
						if (isActivityCopy) {
						    DlgActivityDetail.show(context, activityInfo);
						}						
					}
				});

				// Non-activity matches refresh the main screen as soon as the dialog is built.
				if (!isActivity)
					Challenger.Refresh();
			}

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Back-key presses are consumed, so the dialog can only be left through its
					// buttons.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						return true;
					}
					return false;
				}
			});

			// Created on the calling thread's looper, so the animation frames run on the thread
			// that called show.
			final Handler handler = new Handler();
			// Each run draws one frame, then reposts itself every 1000/fps ms until i reaches fps;
			// with fps 29 that is a 34 ms delay over about a second. The last run draws the exact
			// final values and starts the follow-up dialogs.
			final DTWRunnable aniAddValues = new DTWRunnable(aniValues) {
				private int i, fps;
				private int mTalentBegin, mTalentEnd;
				private boolean mHasCoin, mHasQCard, mHasExp;
				private int mCoinFinal, mQCardFinal, mExpFinal;
				private double mCoinAdd, mQCardAdd, mExpAdd;
				private int mLevelBegin, mLevelEnd;
				private int mLevelProgressBegin, mLevelProgressEnd; // 单位为：百分之一级
				// Level progress gained per frame, in hundredths of a level.
				private double mLevelProgressAdd;
				private double mTalentAdd;

				@Override
				public void init(DTWObject data) {
					// Falls back to 1 frame when no fps is given.
					this.fps = data.getIntValue("fps", 1);

					// calc level and progress
					mLevelBegin = oldUserInfo.getIntValue("level");
					mLevelProgressBegin = oldUserInfo.getIntValue("level_progress");
					DTWData.DTWObject userInfo = UserData.instance().GetUserInfo();
					mLevelEnd = userInfo.getIntValue("level");
					mLevelProgressEnd = userInfo.getIntValue("level_progress");
					// Total gain in hundredths across level changes, divided by frames; level 3 at
					// 80 to level 4 at 20 gives 20 + 100 - 80 = 40, or about 1.379 per frame at 29
					// frames.
					this.mLevelProgressAdd = (double) (mLevelProgressEnd + (mLevelEnd - mLevelBegin) * 100 - mLevelProgressBegin) / this.fps;

					// calc talent
					mTalentBegin = data.getIntValue("talent_old", -1);
					mTalentEnd = mTalentBegin + data.getIntValue("talent_add", 0);
					this.mTalentAdd = (double) (mTalentEnd - mTalentBegin) / this.fps;

					this.mCoinFinal = data.getIntValue("coin");
					this.mQCardFinal = data.getIntValue("qcard");
					this.mExpFinal = data.getIntValue("exp");

					this.mHasCoin = (this.mCoinFinal > 0);
					this.mHasQCard = (this.mQCardFinal > 0);
					this.mHasExp = (this.mExpFinal > 0);

					// Steps are at least 1 so small rewards still count up, and the min in run
					// caps the display at the final value; a reward of 5 shows 0 through 5, then
					// holds at 5.
					this.mCoinAdd = Math.max(1.0, (double) this.mCoinFinal / this.fps);
					this.mQCardAdd = Math.max(1.0, (double) this.mQCardFinal / this.fps);
					this.mExpAdd = Math.max(1.0, (double) this.mExpFinal / this.fps);

					// With no reward at all, i starts at fps, so the first run jumps straight to
					// the final frame and the level animation is skipped too.
					if (!mHasCoin && !mHasQCard && !mHasExp)
						this.i = this.fps;
					else
						this.i = 0;
				}

				@Override
				public void run() {
					// Stops the loop once the dialog has been closed and the field nulled.
					if (dialog != null) {
						// Level shown is begin + (progressBegin + add*i) / 100, and the bar shows
						// the remainder mod 100; from level 3 at 80 with 1.379 per frame, frame 15
						// gives 100.68, so level 4 at 0.
						if (i < this.fps) {
							// update coin, qcard and exp
							if (this.mHasCoin)
								((TextView) dialog.findViewById(R.id.tv_coin_add)).setText(String.valueOf(Math.min(this.mCoinFinal,
										(int) (this.mCoinAdd * i))));
							if (this.mHasQCard)
								((TextView) dialog.findViewById(R.id.tv_qcard_add)).setText(String.valueOf(Math.min(this.mQCardFinal,
										(int) (this.mQCardAdd * i))));
							if (this.mHasExp)
								((TextView) dialog.findViewById(R.id.tv_exp_add)).setText(String.valueOf(Math.min(this.mExpFinal,
										(int) (this.mExpAdd * i))));
							// update level and progress
							((TextView) dialog.findViewById(R.id.tv_level)).setText(String.valueOf(this.mLevelBegin
									+ ((int) (mLevelProgressBegin + this.mLevelProgressAdd * i) / 100)));

							((ProgressBar) dialog.findViewById(R.id.pb_level_progress)).setProgress((int) (mLevelProgressBegin
									+ this.mLevelProgressAdd * i) % 100);

							// update talent
							if (this.mTalentBegin >= 0) {
								// At 300 or more, the passed image replaces the progress bar and
								// counter.
								if (this.mTalentBegin + (this.mTalentAdd * i) >= 300) {
									view.findViewById(R.id.progresslayout).setVisibility(View.INVISIBLE);
									dialog.findViewById(R.id.iv_passtalent).setVisibility(View.VISIBLE);
								} else {
									view.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
									dialog.findViewById(R.id.iv_passtalent).setVisibility(View.INVISIBLE);

									((ProgressBar) view.findViewById(R.id.pb_progress)).setProgress((int) (mTalentBegin + this.mTalentAdd * i));
									((TextView) dialog.findViewById(R.id.tv_progress)).setText(String.valueOf((int) (mTalentBegin + this.mTalentAdd * i))
											+ "/" + 300);
								}

							}

							// Advance the frame and schedule the next one.
							i++;
							handler.postDelayed(this, 1000 / this.fps);
						} else {
							// update coin, qcard and exp
							if (this.mHasCoin)
								((TextView) dialog.findViewById(R.id.tv_coin_add)).setText(String.valueOf(this.mCoinFinal));
							if (this.mHasQCard)
								((TextView) dialog.findViewById(R.id.tv_qcard_add)).setText(String.valueOf(this.mQCardFinal));
							((TextView) dialog.findViewById(R.id.tv_exp_add)).setText(String.valueOf(this.mExpFinal));

							// update level and progress
							((TextView) dialog.findViewById(R.id.tv_level)).setText(String.valueOf(this.mLevelEnd));
							((ProgressBar) dialog.findViewById(R.id.pb_level_progress)).setProgress(this.mLevelProgressEnd);

							// update talent
							if (this.mTalentBegin >= 0) {
								// The final frame uses the exact end value, so rounding in the
								// steps never leaves the bar short.
								if (this.mTalentEnd >= 300) {
									view.findViewById(R.id.progresslayout).setVisibility(View.INVISIBLE);
									dialog.findViewById(R.id.iv_passtalent).setVisibility(View.VISIBLE);
								} else {
									view.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
									dialog.findViewById(R.id.iv_passtalent).setVisibility(View.INVISIBLE);

									((ProgressBar) view.findViewById(R.id.pb_progress)).setProgress(this.mTalentEnd);
									((TextView) dialog.findViewById(R.id.tv_progress)).setText(String.valueOf(this.mTalentEnd) + "/" + 300);
								}
							}

							// The follow-up dialogs start only after the final frame.
							_checkAndShowTalentPassedAnimation(context, pkFinishInfo);
						}
					}
				}
			};

			// Frames are posted only after the dialog is on screen, so the first frame updates
			// visible views.
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					handler.post(aniAddValues);
				}
			});

			dialog.show();
		}
	}

	/**
	 * Can be called repeatedly, and the close log is sent on every call even when no dialog is
	 * open.
	 */
	private static void _close() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
		UsageLog.instance().sendMessage("Q_RES_close");
	}

	/**
	 * Builds a popup under the tapped button with time, combo and score for questions 1 to 8, the
	 * score of question 9, the subtotal of 1 to 8 and the total.
	 */
	private static void _showAnswerResult(final Context context, final View btn, final PKDetail pkDetail) {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_check_result_result, null);

		((TextView) v.findViewById(R.id.tv_rest_time_1)).setText(_getRestTime(pkDetail, 0));
		((TextView) v.findViewById(R.id.tv_rest_time_2)).setText(_getRestTime(pkDetail, 1));
		((TextView) v.findViewById(R.id.tv_rest_time_3)).setText(_getRestTime(pkDetail, 2));
		((TextView) v.findViewById(R.id.tv_rest_time_4)).setText(_getRestTime(pkDetail, 3));
		((TextView) v.findViewById(R.id.tv_rest_time_5)).setText(_getRestTime(pkDetail, 4));
		((TextView) v.findViewById(R.id.tv_rest_time_6)).setText(_getRestTime(pkDetail, 5));
		((TextView) v.findViewById(R.id.tv_rest_time_7)).setText(_getRestTime(pkDetail, 6));
		((TextView) v.findViewById(R.id.tv_rest_time_8)).setText(_getRestTime(pkDetail, 7));
		((TextView) v.findViewById(R.id.tv_combo_count_1)).setText(String.valueOf(_calcComboCount(pkDetail, 0)));
		((TextView) v.findViewById(R.id.tv_combo_count_2)).setText(String.valueOf(_calcComboCount(pkDetail, 1)));
		((TextView) v.findViewById(R.id.tv_combo_count_3)).setText(String.valueOf(_calcComboCount(pkDetail, 2)));
		((TextView) v.findViewById(R.id.tv_combo_count_4)).setText(String.valueOf(_calcComboCount(pkDetail, 3)));
		((TextView) v.findViewById(R.id.tv_combo_count_5)).setText(String.valueOf(_calcComboCount(pkDetail, 4)));
		((TextView) v.findViewById(R.id.tv_combo_count_6)).setText(String.valueOf(_calcComboCount(pkDetail, 5)));
		((TextView) v.findViewById(R.id.tv_combo_count_7)).setText(String.valueOf(_calcComboCount(pkDetail, 6)));
		((TextView) v.findViewById(R.id.tv_combo_count_8)).setText(String.valueOf(_calcComboCount(pkDetail, 7)));
		((TextView) v.findViewById(R.id.tv_score_1)).setText(String.valueOf(_calcOneScore(pkDetail, 0)));
		((TextView) v.findViewById(R.id.tv_score_2)).setText(String.valueOf(_calcOneScore(pkDetail, 1)));
		((TextView) v.findViewById(R.id.tv_score_3)).setText(String.valueOf(_calcOneScore(pkDetail, 2)));
		((TextView) v.findViewById(R.id.tv_score_4)).setText(String.valueOf(_calcOneScore(pkDetail, 3)));
		((TextView) v.findViewById(R.id.tv_score_5)).setText(String.valueOf(_calcOneScore(pkDetail, 4)));
		((TextView) v.findViewById(R.id.tv_score_6)).setText(String.valueOf(_calcOneScore(pkDetail, 5)));
		((TextView) v.findViewById(R.id.tv_score_7)).setText(String.valueOf(_calcOneScore(pkDetail, 6)));
		((TextView) v.findViewById(R.id.tv_score_8)).setText(String.valueOf(_calcOneScore(pkDetail, 7)));
		((TextView) v.findViewById(R.id.tv_score_9)).setText(String.valueOf(_calcOneScore(pkDetail, 8)));
		final int score1to8 = _calc1to8Score(pkDetail);
		((TextView) v.findViewById(R.id.tv_score_1to8)).setText(String.valueOf(score1to8));
		// When the total is no more than the first-eight subtotal, the question-9 hint shows 0.
		if (pkDetail.mUserScore <= score1to8) {
			((TextView) v.findViewById(R.id.tv_score_9_hint)).setText("0");
		}
		((TextView) v.findViewById(R.id.tv_score_total)).setText(AppUtils.formatNumber(",####", pkDetail.mUserScore));
		// Full-width popup anchored below the button that is dismissed by touching outside it.
		final PopupWindow popwin = new PopupWindow(context);
		popwin.setOutsideTouchable(true);
		popwin.setBackgroundDrawable(new BitmapDrawable());
		popwin.setWidth(LayoutParams.FILL_PARENT);
		popwin.setHeight(LayoutParams.WRAP_CONTENT);
		popwin.setFocusable(true);
		popwin.setContentView(v);
		popwin.showAsDropDown(btn, 0, 0);
	}

	/**
	 * nTime is in tenths of a second, so 53 shows as "5.3" plus the seconds suffix; questions with
	 * no answer show "-".
	 */
	private static String _getRestTime(PKDetail pkDetail, int qNum) {
		String ret = "-";
		if (qNum < pkDetail.mMyAnswerArrayList.size()) {
		    Answer selfAnswer = pkDetail.mMyAnswerArrayList.get(qNum);
		    ret = String.valueOf(selfAnswer.nTime / 10) + "." + String.valueOf(selfAnswer.nTime % 10) + "秒";
		}
		return ret;
	}

	/**
	 * Replays scoring from the first question up to qNum, because the combo and running total
	 * depend on earlier answers. With combo 1 and nTime 50 (5.0 s): 100*1.7^(0.8+0.0667) + 25 ≈
	 * 158.4 + 25, floored to 183. Returns 0 for a wrong answer, for qNum past the end, when the
	 * counts differ, or when any exception occurs.
	 */
	private static int _calcOneScore(PKDetail pkDetail, int qNum) {
		int ret = 0;
		try {
			if (pkDetail.mMyAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
				int nComboCount = 0; // 对数题数
				int nMyScore = 0; // 总评分
				for (int i = 0; i < pkDetail.mMyAnswerArrayList.size(); ++i) {
					Answer answer = pkDetail.mMyAnswerArrayList.get(i);
					int addScore = 0;
					if (answer.nIndex == pkDetail.mQuestionArrayList.get(i).AnswerIdx) {
						nComboCount++;
						// Questions after the eighth earn 30% of the score so far instead of the
						// time formula.
						if (i < 8) {
							float ftime = answer.nTime / 10.0f;
							// A non-positive time earns a flat 100.
							if (ftime > 0) {
								// 得分 = 100 * 1.7 ^ (combo * 0.8 + t / 75) + t * t
								addScore = (int) Math.floor(100 * Math.pow(1.7, nComboCount * 0.8f + ftime / 75.f) + ftime * ftime);
							} else
								addScore = 100;
						} else {
							addScore = (int) (nMyScore * 0.3);
						}
						nMyScore += addScore;
					} else {
						// A wrong answer scores 0 and resets the combo.
						nComboCount = 0;
					}
					if (i == qNum) {
						ret = addScore;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Consecutive-correct streak at qNum; right, right, wrong, right gives 1, 2, 0, 1; returns 0
	 * on mismatch, an index out of range or an exception.
	 */
	private static int _calcComboCount(PKDetail pkDetail, int qNum) {
		int ret = 0;
		try {
			if (pkDetail.mMyAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
				int nComboCount = 0; // 对数题数
				for (int i = 0; i < pkDetail.mMyAnswerArrayList.size(); ++i) {
					Answer answer = pkDetail.mMyAnswerArrayList.get(i);
					if (answer.nIndex == pkDetail.mQuestionArrayList.get(i).AnswerIdx)
						nComboCount++;
					else
						nComboCount = 0;
					if (i == qNum) {
						ret = nComboCount;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Popup under the tapped button listing up to nine questions with their correct answers.
	 */
	private static void _showQuestionContent(final Context context, final View btn, final PKDetail detail) {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_check_result_review, null);

		((TextView) v.findViewById(R.id.tv_q1)).setText(_getQuestionContent(detail, 0));
		((TextView) v.findViewById(R.id.tv_q2)).setText(_getQuestionContent(detail, 1));
		((TextView) v.findViewById(R.id.tv_q3)).setText(_getQuestionContent(detail, 2));
		((TextView) v.findViewById(R.id.tv_q4)).setText(_getQuestionContent(detail, 3));
		((TextView) v.findViewById(R.id.tv_q5)).setText(_getQuestionContent(detail, 4));
		((TextView) v.findViewById(R.id.tv_q6)).setText(_getQuestionContent(detail, 5));
		((TextView) v.findViewById(R.id.tv_q7)).setText(_getQuestionContent(detail, 6));
		((TextView) v.findViewById(R.id.tv_q8)).setText(_getQuestionContent(detail, 7));
		((TextView) v.findViewById(R.id.tv_q9)).setText(_getQuestionContent(detail, 8));

		final PopupWindow popwin = new PopupWindow(context);
		popwin.setBackgroundDrawable(new BitmapDrawable());
		popwin.setOutsideTouchable(true);
		popwin.setWidth(LayoutParams.FILL_PARENT);
		popwin.setHeight(LayoutParams.WRAP_CONTENT);
		popwin.setFocusable(true);
		popwin.setContentView(v);
		popwin.showAsDropDown(btn, 0, 0);
	}

	private static String _getQuestionContent(PKDetail detail, int nIndex) {
		String ret = "";
		if (detail != null && detail.mQuestionArrayList != null && nIndex < detail.mQuestionArrayList.size()) {
			String qn = "附加题：";
			// The last question is labelled as the extra question and the others are numbered from
			// 1.
			if (nIndex < detail.mQuestionArrayList.size() - 1)
				qn = "第" + String.valueOf(nIndex + 1) + "题：";
			qn += detail.mQuestionArrayList.get(nIndex).Title;
			String qa = "";
			// AnswerIdx 1 to 4 selects option A to D; any other value leaves the answer text
			// empty.
			switch (detail.mQuestionArrayList.get(nIndex).AnswerIdx) {
				case 1:
					qa = detail.mQuestionArrayList.get(nIndex).OptA;
					break;
				case 2:
					qa = detail.mQuestionArrayList.get(nIndex).OptB;
					break;
				case 3:
					qa = detail.mQuestionArrayList.get(nIndex).OptC;
					break;
				case 4:
					qa = detail.mQuestionArrayList.get(nIndex).OptD;
					break;
			}
			ret = qn + "\n\t正确答案：" + qa;
		}
		return ret;
	}

	/**
	 * Shows up to five digits and hides leading positions; 3072 hides the first image and shows 3,
	 * 0, 7, 2. Scores of 100000 or more show only their last five digits.
	 */
	private static void _setScoreImage(final View v, final int score) {
		if (score >= 10000)
			_setNumberImage((ImageView) v.findViewById(R.id.iv_00000), (score / 10000) % 10);
		else
			v.findViewById(R.id.iv_00000).setVisibility(View.GONE);
		if (score >= 1000)
			_setNumberImage((ImageView) v.findViewById(R.id.iv_0000), (score / 1000) % 10);
		else
			v.findViewById(R.id.iv_0000).setVisibility(View.GONE);
		if (score >= 100)
			_setNumberImage((ImageView) v.findViewById(R.id.iv_000), (score / 100) % 10);
		else
			v.findViewById(R.id.iv_000).setVisibility(View.GONE);
		if (score >= 10)
			_setNumberImage((ImageView) v.findViewById(R.id.iv_00), (score / 10) % 10);
		else
			v.findViewById(R.id.iv_00).setVisibility(View.GONE);

		_setNumberImage((ImageView) v.findViewById(R.id.iv_0), score % 10);
	}

	/**
	 * Values outside 0 to 9 clear the image; a null view is ignored.
	 */
	private static void _setNumberImage(final ImageView iv, final int number) {
		if (iv != null) {
			switch (number) {
				case 0:
					iv.setImageResource(R.drawable.n0);
					break;
				case 1:
					iv.setImageResource(R.drawable.n1);
					break;
				case 2:
					iv.setImageResource(R.drawable.n2);
					break;
				case 3:
					iv.setImageResource(R.drawable.n3);
					break;
				case 4:
					iv.setImageResource(R.drawable.n4);
					break;
				case 5:
					iv.setImageResource(R.drawable.n5);
					break;
				case 6:
					iv.setImageResource(R.drawable.n6);
					break;
				case 7:
					iv.setImageResource(R.drawable.n7);
					break;
				case 8:
					iv.setImageResource(R.drawable.n8);
					break;
				case 9:
					iv.setImageResource(R.drawable.n9);
					break;
				default:
					iv.setImageResource(0);
					break;
			}
		}
	}

	/**
	 * Same formula as _calcOneScore, limited to the first eight questions with no later bonus;
	 * returns 0 when the counts differ or an exception occurs.
	 */
	private static int _calc1to8Score(PKDetail pkDetail) { // 计算第1――8题的总分
		int nMyScore = 0;
		try {
			if (pkDetail.mMyAnswerArrayList.size() == pkDetail.mQuestionArrayList.size()) {
				int nComboCount = 0; // 对数题数
				for (int i = 0; i < Math.min(8, pkDetail.mMyAnswerArrayList.size()); ++i) {
					Answer answer = pkDetail.mMyAnswerArrayList.get(i);
					if (answer.nIndex == pkDetail.mQuestionArrayList.get(i).AnswerIdx) {
						nComboCount++;
						float ftime = answer.nTime / 10.0f;

						int addScore;
						if (ftime > 0)
							// 得分 = 100 * 1.7 ^ (combo * 0.8 + t / 75) + t * t
							addScore = (int) Math.floor(100 * Math.pow(1.7, nComboCount * 0.8f + ftime / 75.f) + ftime * ftime);
						else
							addScore = 100;
						nMyScore += addScore;
					} else {
						nComboCount = 0;
					}
				}
			}
		} catch (Exception e) {
		}
		return nMyScore;
	}

	/**
	 * Chain order: talent passed, then level upgrade, then rank raised; each step opens only when
	 * its data is present, otherwise the next step runs at once.
	 */
	private static void _checkAndShowTalentPassedAnimation(final Context context, final PKFinishInfo pkFinishInfo) {
		if (pkFinishInfo.passTalentInfo != null) {
			DlgPassTalent.show(context, pkFinishInfo.passTalentInfo, new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					_checkAndShowUpgradedAnimation(context, pkFinishInfo);
				}
			});
		} else {
			_checkAndShowUpgradedAnimation(context, pkFinishInfo);
		}
	}

	private static void _checkAndShowUpgradedAnimation(final Context context, final PKFinishInfo pkFinishInfo) {
		if (pkFinishInfo.updateRewardInfo != null) {
			// The level passed in is read from the current user info at this point.
			DlgUpgraded.show(context, UserData.instance().GetUserInfo().getIntValue("level"), pkFinishInfo.updateRewardInfo,
					pkFinishInfo.next_updateRewardInfo, new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							_checkAndShowRankRaisedAnimation(context, pkFinishInfo);
						}
					});
		} else
			_checkAndShowRankRaisedAnimation(context, pkFinishInfo);
	}

	private static void _checkAndShowRankRaisedAnimation(final Context context, final PKFinishInfo pkFinishInfo) {
		// Shown only when the rank improved and a beaten player is known; it ends the chain, so no
		// dismiss listener is passed.
		if (pkFinishInfo.rankChangeInfo.deltaOrder > 0 && pkFinishInfo.rankChangeInfo.playerBeated != null) {
			DlgRankRaised.show(context, pkFinishInfo.rankChangeInfo.orderNow, UserData.instance().GetUserInfo().getStrValue("n"), UserData
					.instance().GetUserInfo().getStrValue("f"), UserData.instance().GetUserInfo().getIntValue("s"),
					pkFinishInfo.rankChangeInfo.playerBeated.username, pkFinishInfo.rankChangeInfo.playerBeated.facename,
					pkFinishInfo.rankChangeInfo.playerBeated.score, null);
		}
	}

}
