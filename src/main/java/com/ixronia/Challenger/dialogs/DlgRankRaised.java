/*
 * Plays a full-screen animated notice when the player overtakes a competitor in the ranking,
 * showing both players' names, scores, faces and rank labels. The single dialog lives in a static
 * field that close(), every click listener and animate() read, so animate() only works once show()
 * has assigned and filled that field. The share button posts to QQ Zone and closes only on
 * success, and the rank button opens the leaderboard entrance on one type. The close button only
 * dismisses. The back key is swallowed, and the caller's dismiss listener runs on any dismissal.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.SendQQManger;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import org.json.JSONObject;

public class DlgRankRaised {
	/**
	 * Holds the one dialog in use; null means none is open, and show() checks it to refuse a
	 * second one.
	 */
	private static Dialog dialog = null;
	
	/**
	 * Package-visible helper that dismisses the dialog if it is visible and clears the field; the
	 * share callback uses it after a successful post.
	 */
	static void close() {
		if (dialog != null) {
			if (dialog.isShowing()) dialog.dismiss();
			dialog = null;
		}
	}
	
	public static void show(final Context context, final int selfRank, final String selfName, final String selfFace, final int selfScore, final String competitorName, final String competitorFace, final int competitorScore, final DialogInterface.OnDismissListener listener) {
		// The log message is sent before the guard below, so it is recorded even when a dialog is
		// already showing and this call returns early.
		UsageLog.instance().sendMessage("RANKCHA");
		if (dialog != null && dialog.isShowing()) return;
		
		dialog = new Dialog(context, R.style.NobackDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dlg_rankraised, null);
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
		// The content is sized to the full screen in pixels, unlike the smaller leaderboard
		// dialogs.
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
		dialog.setContentView(view, lay);
		
		TextView tvRank1 = (TextView) view.findViewById(R.id.competitor_rank);
		// The competitor's label gets selfRank and the player's label gets selfRank + 1, so for
		// selfRank 5 they read 5 and 6; animate() then moves the self area up and the competitor
		// area down.
		tvRank1.setText(String.valueOf(selfRank));
		TextView tvRank2 = (TextView) view.findViewById(R.id.self_rank);
		tvRank2.setText(String.valueOf(selfRank + 1));
		
		TextView tvSelfName = (TextView) dialog.findViewById(R.id.self_name);
		tvSelfName.setText(selfName);
		TextView tvSelfLevel = (TextView) dialog.findViewById(R.id.self_level);
		// Level labels are hidden, so only name, score and face are shown for each side.
		tvSelfLevel.setVisibility(View.GONE);
		TextView tvSelfScore = (TextView) dialog.findViewById(R.id.self_score);
		tvSelfScore.setText(AppUtils.formatNumber(",####", selfScore));
		
		TextView tvCompetitorName = (TextView) dialog.findViewById(R.id.competitor_name);
		tvCompetitorName.setText(competitorName);
		TextView tvCompetitorLevel = (TextView) dialog.findViewById(R.id.competitor_level);
		tvCompetitorLevel.setVisibility(View.GONE);
		TextView tvCompetitorScore = (TextView) dialog.findViewById(R.id.competitor_score);
		tvCompetitorScore.setText(AppUtils.formatNumber(",####", competitorScore));
		
		ImageView ivSelfHead = (ImageView) dialog.findViewById(R.id.self_head);
		BitmapManager.INSTANCE.setImageAndRequestNormalSize(ivSelfHead, selfFace);
		
		ImageView ivCompetitorHead = (ImageView) dialog.findViewById(R.id.competitor_head);
		BitmapManager.INSTANCE.setImageAndRequestNormalSize(ivCompetitorHead, competitorFace);
		
		// 分享到QQ空间
		View btnShare = view.findViewById(R.id.btn_share);
		// Each button is looked up and wired only if the layout contains it, so a layout without
		// it still shows.
		if (btnShare != null) {
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UsageLog.instance().sendMessage("RANKCHA_share");
					SendQQManger.instance().SendQzone_Rank(AuthManager.instance().GetOpenid(), competitorName, new IUiListener(){
						@Override
						public void onCancel() {
						}
						@Override
						public void onComplete(JSONObject arg0) {
							// Only a completed share closes the dialog; cancel and error leave it
							// open.
							close();
						}
						@Override
						public void onError(UiError arg0) {
						}					
					});
				}
			});
		}
		// 去排行榜
		View btnRank = view.findViewById(R.id.btn_rank);
		if (btnRank != null) {
			btnRank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UsageLog.instance().sendMessage("RANKCHA_rank");
					// The leaderboard entrance is opened and switched to the "s_f" type before
					// this dialog is dismissed.
					DlgLeaderboardEntrance.show(context, false, true);
					DlgLeaderboard.changeToType(false, "s_f");
					if (dialog != null && dialog.isShowing()) {
						if (dialog.isShowing()) dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
		
		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		if (btnClose != null) {
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UsageLog.instance().sendMessage("RANKCHA_close");
					if (dialog != null && dialog.isShowing()) {
						if (dialog.isShowing()) dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
		
		// The dismiss listener is attached after show(), which works because it only matters once
		// the dialog is dismissed.
		dialog.show();		

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// A null listener is tolerated; otherwise it receives every dismissal, whether
				// from close(), a button or elsewhere.
				if (listener != null)
					listener.onDismiss(arg0);
			}
		});
		
		// 屏蔽返回键
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Returns true for the back key's down event, consuming it so back does not
				// dismiss the dialog; other keys pass through.
				return ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN));
			}
		});
		
		// Must run after dialog is assigned and its content set, because animate() reads the
		// static field and its views.
		animate();
	}
	
	private static void animate() {
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();

		// 背景放大、旋转、显现
		View shining = dialog.findViewById(R.id.bg_shining);
		if (shining != null) {
			// r is the screen diagonal rounded up; for 1080x1920 it is 2203, so the scale is
			// max(2.04, 1.15) = 2.04.
			double r = Math.ceil(Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels));
			float scale = (float) Math.max(r / dm.widthPixels, r / dm.heightPixels);
			// Start and end scales are equal, so this only holds the enlargement; fill-after keeps
			// it applied after the set's other parts.
			Animation scaleAni = new ScaleAnimation(scale, scale, scale, scale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAni.setFillAfter(true);
			
			Animation aniRotating = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			aniRotating.setInterpolator(new LinearInterpolator()); // 设置图片匀速旋转
			// One full turn every 30 seconds at constant speed, repeated forever while the view is
			// shown.
			aniRotating.setRepeatCount(Animation.INFINITE);
			aniRotating.setDuration(30000);

			Animation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
			aniAlpha.setFillAfter(true);
			aniAlpha.setDuration(1000);

			// false lets each child keep its own interpolator and duration instead of sharing the
			// set's.
			AnimationSet as = new AnimationSet(false);
			as.addAnimation(scaleAni);
			as.addAnimation(aniRotating);
			as.addAnimation(aniAlpha);
			shining.startAnimation(as);
		}
		
		// 弹出正中的框子
		View rankRaisedBg = dialog.findViewById(R.id.bg_rankraised);
		if (rankRaisedBg != null) {
			// Grows from nothing to full size about its centre in 500 ms; the next two views use
			// the same pop-in.
			Animation scaleAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAni.setFillAfter(true);
			scaleAni.setDuration(500);
			scaleAni.setInterpolator(new LinearInterpolator());
			rankRaisedBg.startAnimation(scaleAni);
		}
		
		View rankBg = dialog.findViewById(R.id.bg_rank);
		if (rankBg != null) {
			Animation scaleAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAni.setFillAfter(true);
			scaleAni.setDuration(500);
			scaleAni.setInterpolator(new LinearInterpolator());
			rankBg.startAnimation(scaleAni);
		}
		
		View userInfoArea = dialog.findViewById(R.id.userinfo_area);
		if (userInfoArea != null) {
			Animation scaleAni = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAni.setFillAfter(true);
			scaleAni.setDuration(500);
			scaleAni.setInterpolator(new LinearInterpolator());
			userInfoArea.startAnimation(scaleAni);
		}
		
		// 自己的区域上移，对手的区域下移
		View selfArea = dialog.findViewById(R.id.self_area);
		View competitorArea = dialog.findViewById(R.id.competitor_area);
		if (selfArea != null && competitorArea != null) {
			// 68 dp converted to pixels, e.g. 204 px at density 3; both moves start 400 ms in,
			// while the pop-ins are still running, and last 1 s.
			float moveDelta = 68 * dm.density;
			Animation moveAni1 = new TranslateAnimation(0, 0, 0, -moveDelta);
			moveAni1.setDuration(1000);
			moveAni1.setStartOffset(400);
			moveAni1.setFillAfter(true);
			selfArea.startAnimation(moveAni1);
			Animation moveAni2 = new TranslateAnimation(0, 0, 0, moveDelta);
			moveAni2.setDuration(1000);
			moveAni2.setStartOffset(400);
			moveAni2.setFillAfter(true);
			competitorArea.startAnimation(moveAni2);
		}
		
		// 分享、去排行榜、关闭按钮渐显
		View btnShare = dialog.findViewById(R.id.btn_share);
		if (btnShare != null) {
			Animation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
			aniAlpha.setFillAfter(true);
			// Share and rank buttons fade in over 300 ms starting 1.5 s in, after the area moves
			// have finished.
			aniAlpha.setStartOffset(1500);
			aniAlpha.setDuration(300);
			btnShare.startAnimation(aniAlpha);
		}
		View btnRank = dialog.findViewById(R.id.btn_rank);
		if (btnRank != null) {
			Animation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
			aniAlpha.setFillAfter(true);
			aniAlpha.setStartOffset(1500);
			aniAlpha.setDuration(300);
			btnRank.startAnimation(aniAlpha);
		}
		Button btnClose = (Button) dialog.findViewById(R.id.btn_close);
		if (btnClose != null) {
			Animation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
			aniAlpha.setFillAfter(true);
			// The close button starts fading in at 1 s and takes 3 s to become fully visible.
			aniAlpha.setStartOffset(1000);
			aniAlpha.setDuration(3000);
			btnClose.startAnimation(aniAlpha);
			
			// A view keeps only one click listener, so this one replaces the listener set in
			// show(); it dismisses without sending the close log message.
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						if (dialog.isShowing()) dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
	}
}
