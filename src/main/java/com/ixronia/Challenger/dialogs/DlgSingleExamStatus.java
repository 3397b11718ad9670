/*
 * Shows one modal exam-status dialog for an exam in a scene, in one of two modes chosen by
 * new_score: a preview before play when the score is negative, and a result screen after play when
 * it is zero or more. The static show method builds the dialog and sizes it and its three star
 * images from the screen width. It then finds the exam that follows the current one in
 * period-theme-exam order, and fills in texts, stars and rewards for the chosen mode. Its button
 * listeners either start the game through SingleGameMain after checking the user's tickets and
 * coins, reopen the dialog in preview mode for the next exam, or close it, and they log these
 * actions through UsageLog. One static dialog reference is shared by show, the listeners and the
 * delayed star animations, and the dialog's own close paths set it to null so a later show can
 * build a fresh dialog.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronia.Challenger.SingleGameMain;
import com.ixronia.Challenger.data.ExamData;
import com.ixronia.Challenger.data.PeriodData;
import com.ixronia.Challenger.data.SceneData;
import com.ixronia.Challenger.data.ThemeData;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

/**
 * Holds no instance state; everything goes through the static show method and the static dialog
 * field.
 */
public class DlgSingleExamStatus {
    /**
     * The one dialog currently built by show, or null; show only builds a new dialog when this is
     * null or not showing, so a second call while one is visible does nothing.
     */
    private static Dialog dialog = null;

    /**
     * Builds and shows the dialog for exam examId of theme themeId in period periodId, using the
     * three ids as indexes into sceneData. A new_score of 0 or more selects result mode with that
     * score, and a negative value selects preview mode; isFirst3Star only matters in result mode
     * when the score reaches three stars.
     */
    public static void show(final Context context, final SceneData sceneData, final int periodId,
                            final int themeId, final int examId, final int new_score,
                            final boolean isFirst3Star) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context, R.style.NobackDialog);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims the activity behind the dialog to half brightness.
            window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            lp.dimAmount = 0.50f;
            window.setAttributes(lp);
            View view = LayoutInflater.from(context).inflate(R.layout.single_exam_status, null);
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
            // The content is 448/480 of the screen width wide and 675/480 of the width tall,
            // capped at the screen height; on a 1080x1920 screen that is 1008 wide and min(1920,
            // 1518) = 1518 tall.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels * 448 / 480, Math.min(dm.heightPixels, dm.widthPixels * 675 / 480));
            dialog.setContentView(view, lay);
            // This animation style is set before show so that the opening uses it; the fight and
            // next buttons swap in a different style just before they dismiss.
            dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
            dialog.show();
            // Each star image is resized to 100/480 of the screen width and placed by margins
            // scaled from a 480-wide design by width/480 and a further 1.5; on a 1080-wide screen
            // the first star is 225 square, at left 1080*43*1.5/480 = 145 and top 222 after
            // truncation to int.
            RelativeLayout.LayoutParams lpstar = (RelativeLayout.LayoutParams) dialog
                    .findViewById(R.id.imageView1).getLayoutParams();
            lpstar.width = dm.widthPixels * 100 / 480;
            lpstar.height = dm.widthPixels * 100 / 480;
            lpstar.leftMargin = (int) (dm.widthPixels * 43 * 1.5 / 480);
            lpstar.topMargin = (int) (dm.widthPixels * 66 * 1.5 / 480);
            dialog.findViewById(R.id.imageView1).setLayoutParams(lpstar);

            // Same size for the second star, placed further right and slightly lower than the
            // first.
            lpstar = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.imageView2).getLayoutParams();
            lpstar.width = dm.widthPixels * 100 / 480;
            lpstar.height = dm.widthPixels * 100 / 480;
            lpstar.leftMargin = (int) (dm.widthPixels * 116 * 1.5 / 480);
            lpstar.topMargin = (int) (dm.widthPixels * 73 * 1.5 / 480);
            dialog.findViewById(R.id.imageView2).setLayoutParams(lpstar);

            // The third star sits furthest right, at a height between the other two.
            lpstar = (RelativeLayout.LayoutParams) dialog.findViewById(R.id.imageView3).getLayoutParams();
            lpstar.width = dm.widthPixels * 100 / 480;
            lpstar.height = dm.widthPixels * 100 / 480;
            lpstar.leftMargin = (int) (dm.widthPixels * 188 * 1.5 / 480);
            lpstar.topMargin = (int) (dm.widthPixels * 69 * 1.5 / 480);
            dialog.findViewById(R.id.imageView3).setLayoutParams(lpstar);

            // The current exam; the listeners below use its id, and both modes use its thresholds,
            // combo and tip.
            final ExamData examData = sceneData.getPeriodData(periodId).getThemeData(themeId).getExamData(examId);

            // Locate the exam that follows the current one across all periods and themes
            boolean beFound = false;
            // beFound turns true on reaching the current exam, and the very next exam visited
            // after that, which may be in a later theme or period, is recorded in
            // _nextP/_nextT/_nextE with hasNext set. Example: with themes of 3 and 2 exams, the
            // current exam (0,0,2) is last in its theme, so the inner loop ends without a match
            // and the next is (0,1,0). For the last exam of the scene, hasNext stays false and the
            // indexes stay -1.
            boolean hasNext = false;
            int _nextP = -1;
            int _nextT = -1;
            int _nextE = -1;
            for (int i = 0; i < sceneData.getPeriodCount(); i++) {
                // The outer breaks stop the scan once a next exam is recorded; the inner break
                // alone only leaves the exam loop.
                if (beFound && hasNext) {
                    break;
                }
                PeriodData pd = sceneData.getPeriodData(i);
                for (int j = 0; j < pd.getThemeCount(); j++) {
                    if (beFound && hasNext) {
                        break;
                    }
                    ThemeData td = pd.getThemeData(j);
                    for (int k = 0; k < td.getExamCount(); k++) {
                        // This check comes before the match test so that the matching iteration
                        // itself is not taken as the next exam.
                        if (beFound) {
                            hasNext = true;
                            _nextP = i;
                            _nextT = j;
                            _nextE = k;
                            break;
                        }
                        if (i == periodId && j == themeId && k == examId) {
                            beFound = true;
                        }
                    }
                }
            }

            ((TextView) dialog.findViewById(R.id.tv_title)).setText(examData.name);
            // Costs are per period: the notice and the fight button both read cost_ticket and
            // cost_coin from the current exam's period.
            final PeriodData periodData = sceneData.getPeriodData(periodId);
            ((TextView) dialog.findViewById(R.id.tv_gamenotice)).setText("消耗" +Integer.toString(periodData.cost_ticket) + "点体力+"+Integer.toString(periodData.cost_coin)+"金币");

            final Button btnFight = (Button) dialog.findViewById(R.id.btn_start_single_exam);
            final Button btnNext = (Button) dialog.findViewById(R.id.btn_goto_next_single_exam);
            btnFight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tickets are checked before coins, so a user short of both is sent to the
                    // ticket shop dialog rather than shown the coin tip; the "t" and "c" values
                    // are compared with this period's costs.
                    if(UserData.instance().GetUserInfo().getIntValue("t") < periodData.cost_ticket)
                    {
                        DlgShop.hpEmpty(context, periodData.cost_ticket);
                    }else if(UserData.instance().GetUserInfo().getIntValue("c") < periodData.cost_coin)
                    {
                        TipManager.instance().ShowRelease("金币不足，去领奖或是去日常挑战赛赚金币！");
                    }else
                    {
                        // The game is started first, then the dialog is dismissed with the
                        // right-out animation and the static reference cleared so the next show
                        // builds afresh.
                        SingleGameMain.start(context, sceneData, periodId, themeId, examId, periodData.cost_coin,periodData.cost_ticket);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
                            dialog.dismiss();
                        }
                        dialog = null;
                        // A non-negative new_score means this tap is a replay from the result
                        // screen, logged under a different event than a first start from the
                        // preview.
                        if(new_score >= 0)
                            UsageLog.instance().sendMessage("Diploma_Res_Again",examData.id,""+periodData.cost_ticket,""+periodData.cost_coin);
                        else
                            UsageLog.instance().sendMessage("Diploma_Challenger",examData.id,""+periodData.cost_ticket,""+periodData.cost_coin);
                    }
                }
            });

            // Final copies let the listener capture the next indexes; they are -1 when hasNext is
            // false, but the next button is only left visible when hasNext is true.
            final int nextP = _nextP;
            final int nextT = _nextT;
            final int nextE = _nextE;
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
                        dialog.dismiss();
                    }
                    dialog = null;
                    // Reopens this dialog in preview mode (score -1, not a first three-star
                    // result) for the next exam; dialog is cleared first so the guard in show lets
                    // it build.
                    show(context, sceneData, nextP, nextT, nextE, -1, false);
                    UsageLog.instance().sendMessage("Diploma_Res_Next",examData.id);
                }
            });

            // Result mode: the replay label replaces the start label, the stars start hidden and
            // are revealed by animation, and a reward line is shown.
            if (new_score >= 0) {
                btnFight.setText("再来一次");
                // The next button is hidden when there is no next exam or when its stored score is
                // -2; hasNext is tested first, so the -1 indexes are never used for a lookup.
                if (!hasNext || sceneData.getPeriodData(_nextP).getThemeData(_nextT).getExamData(_nextE).getScore() == -2) {
                    btnNext.setVisibility(View.GONE);
                }
                ((TextView) dialog.findViewById(R.id.tv_info_l1)).setText("成绩：" + String.valueOf(new_score) + "分");
                // Result mode drops the panel background that preview mode sets.
                dialog.findViewById(R.id.result_layout).setBackgroundDrawable(null);
                // The goal line is shown only when the score misses the one-star threshold, with
                // the combo count added when combo is positive.
                if (new_score >= examData.star1) {
                    dialog.findViewById(R.id.tv_info_l2).setVisibility(View.GONE);
                } else {
                    if (examData.combo <= 0) {
                        ((TextView) dialog.findViewById(R.id.tv_info_l2)).setText("目标：" + String.valueOf(examData.star1) + "分");
                    } else {
                        ((TextView) dialog.findViewById(R.id.tv_info_l2)).setText("目标：" + String.valueOf(examData.star1) + "分 + " + String.valueOf(examData.combo) + "连对");
                    }
                }
                dialog.findViewById(R.id.tv_info_l3).setVisibility(View.GONE);
                dialog.findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
                dialog.findViewById(R.id.imageView3).setVisibility(View.INVISIBLE);

                // The stars reached are revealed in turn at 0, 500 and 1000 ms, each zooming from
                // 5x to 1x about its centre over 500 ms, so each one starts as the previous one
                // finishes. The runnables check dialog for null because the dialog may have been
                // closed before they run.
                Handler handler = new Handler();
                if (new_score >= examData.star1) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (dialog != null) {
                                Animation aniScale = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                aniScale.setDuration(500);
                                dialog.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
                                dialog.findViewById(R.id.imageView1).startAnimation(aniScale);
                            }
                        }
                    }, 0);
                }
                if (new_score >= examData.star2) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (dialog != null) {
                                Animation aniScale = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                aniScale.setDuration(500);
                                dialog.findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
                                dialog.findViewById(R.id.imageView2).startAnimation(aniScale);
                            }
                        }
                    }, 500);
                }
                if (new_score >= examData.star3) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (dialog != null) {
                                Animation aniScale = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                                aniScale.setDuration(500);
                                dialog.findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
                                dialog.findViewById(R.id.imageView3).startAnimation(aniScale);
                            }
                        }
                    }, 1000);
                    // A three-star score hides the goal line, the replay button and the cost
                    // notice, while the next button may still show.
                    dialog.findViewById(R.id.tv_info_l2).setVisibility(View.GONE);
                    btnFight.setVisibility(View.GONE);
                    dialog.findViewById(R.id.tv_gamenotice).setVisibility(View.INVISIBLE);
                }

                // 星级奖励
                dialog.findViewById(R.id.reward_layout).setVisibility(View.VISIBLE);
                // Only the highest tier reached is shown: three stars pays award_first3star the
                // first time and award_3star otherwise, and two or one stars pay their own awards;
                // below one star the reward panel is hidden.
                if (new_score >= examData.star3) {
                    if(isFirst3Star){
                        ((TextView) dialog.findViewById(R.id.tv_reward_title)).setText("首次三星奖励");
                        ((TextView) dialog.findViewById(R.id.tv_reward_value)).setText(String.valueOf(periodData.award_first3star));
                    }else{
                        ((TextView) dialog.findViewById(R.id.tv_reward_title)).setText("三星奖励");
                        ((TextView) dialog.findViewById(R.id.tv_reward_value)).setText(String.valueOf(periodData.award_3star));
                    }
                } else if (new_score >= examData.star2) {
                    ((TextView) dialog.findViewById(R.id.tv_reward_title)).setText("二星奖励");
                    ((TextView) dialog.findViewById(R.id.tv_reward_value)).setText(String.valueOf(periodData.award_2star));
                } else if (new_score >= examData.star1) {
                    ((TextView) dialog.findViewById(R.id.tv_reward_title)).setText("一星奖励");
                    ((TextView) dialog.findViewById(R.id.tv_reward_value)).setText(String.valueOf(periodData.award_1star));
                } else {
                    dialog.findViewById(R.id.reward_layout).setVisibility(View.GONE);
                }
            } else {
                // Preview mode: there is no reward, the stars reflect the stored score, the next
                // button is always hidden and the goal goes on the first info line.
                dialog.findViewById(R.id.reward_layout).setVisibility(View.GONE);
                int historyScore = examData.getScore();
                // A stored score below a threshold makes that star INVISIBLE rather than GONE, so
                // the stars keep their layout space.
                dialog.findViewById(R.id.imageView1).setVisibility(historyScore >= examData.star1 ? View.VISIBLE : View.INVISIBLE);
                dialog.findViewById(R.id.imageView2).setVisibility(historyScore >= examData.star2 ? View.VISIBLE : View.INVISIBLE);
                dialog.findViewById(R.id.imageView3).setVisibility(historyScore >= examData.star3 ? View.VISIBLE : View.INVISIBLE);

                btnNext.setVisibility(View.GONE);
                if (examData.combo <= 0) {
                    ((TextView) dialog.findViewById(R.id.tv_info_l1)).setText("目标：" + String.valueOf(examData.star1) + "分");
                } else {
                    ((TextView) dialog.findViewById(R.id.tv_info_l1)).setText("目标：" + String.valueOf(examData.star1) + "分 + " + String.valueOf(examData.combo) + "连对");
                }
                dialog.findViewById(R.id.result_layout).setBackgroundResource(R.drawable.single_stage_info_bg);
                dialog.findViewById(R.id.tv_info_l2).setVisibility(View.GONE);
                // A non-negative stored score is shown as the best so far; otherwise the exam's
                // tip is shown if it is non-empty, and the line is hidden if it is not.
                if (historyScore >= 0) {
                    ((TextView) dialog.findViewById(R.id.tv_info_l3)).setText("历史最高成绩：" + String.valueOf(historyScore) + "分");
                } else {
                    if (examData.tip.length() > 0) {
                        ((TextView) dialog.findViewById(R.id.tv_info_l3)).setText(examData.tip);
                    } else {
                        dialog.findViewById(R.id.tv_info_l3).setVisibility(View.GONE);
                    }
                }
            }

            // Close dismisses the dialog if it is still showing and always clears the reference;
            // only result mode logs the close.
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = null;
                        if(new_score >= 0)
                            UsageLog.instance().sendMessage("Diploma_Res_Close",examData.id);
                    }
                }
            });
            // Back is handled on key-down only, and returning true consumes that event; other keys
            // and back key-up return false and pass through.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                                dialog = null;
                            }
                            // In result mode the close is logged whether or not the dialog was
                            // still showing.
                            if(new_score >= 0)
                                UsageLog.instance().sendMessage("Diploma_Res_Close",examData.id);
                        }
                        return true;
                    }
                    return false;
                }
            });
            return;
        }
    }
}
