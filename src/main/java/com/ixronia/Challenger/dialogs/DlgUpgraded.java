/*
 * Shows a full-screen level-up dialog with an animated background and buttons, the reward just
 * earned, and a hint of the next level's reward. show logs the level, builds and animates the
 * views, wires the share and close buttons, and fills the reward texts from the two reward infos.
 * The static dialog field holds the single instance. close and the close button dismiss it and
 * clear the field, and every dismissal is forwarded to the caller's listener.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.SendQQManger;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.PKFinsihRewardInfo;
import com.ixronia.ChallengerTX.R;

import org.json.JSONObject;

public class DlgUpgraded {
	private static Dialog dialog = null;
	 /**
	  * Package-level close used after a successful share. It dismisses the dialog if it is showing
	  * and clears the field, so a later show rebuilds it.
	  */
	 static void close()
	 {
		 if(dialog!=null)
		 {
			 if(dialog.isShowing())
				 dialog.dismiss();
			 dialog = null;
		 }
	 }
	public static void show(final Context context,int newLevel,PKFinsihRewardInfo updateinfo,PKFinsihRewardInfo nextupdateinfo,final OnDismissListener listener )
	{
		// The level is logged on every call, even when the guard below skips building because a
		// level-up dialog is already showing.
		UsageLog.instance().sendMessage("LEVEL",String.valueOf(newLevel));
		if (dialog == null || !dialog.isShowing()) {
			
			dialog = new Dialog(context, R.style.NobackDialog);
			Window window = dialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// 设置遮罩效果
			window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			lp.dimAmount = 0.5f;
			window.setAttributes(lp);
			
			LayoutInflater layoutInflater=LayoutInflater.from(context);
			View view=layoutInflater.inflate(R.layout.dlg_upgraded, null);
			
			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			LayoutParams lay = new LayoutParams(
					dm.widthPixels, dm.heightPixels);
			dialog.setContentView(view, lay);
			
		    TextView tvLevel=(TextView)view.findViewById(R.id.tv_new_level);
		    tvLevel.setText(String.format("%d", newLevel));
		    
		    //背景旋转清光
		    View bg = view.findViewById(R.id.bg_shining);
			if(bg!=null){ //对角线大小   比例
				// The shine is enlarged so that it still covers the corners while it rotates: the
				// factor is the screen diagonal over the shorter side. On a 480x800 screen the
				// diagonal rounds up to 933, giving max(933/480, 933/800), about 1.94.
				double lenVertical = Math.ceil(Math.sqrt(dm.widthPixels*dm.widthPixels + dm.heightPixels * dm.heightPixels));
				double ratiox = lenVertical / (double)dm.widthPixels;
				double ratioy = lenVertical / (double)dm.heightPixels;
				float ratio = (float)Math.max(ratiox, ratioy);
				Animation aniScale = new ScaleAnimation(ratio,ratio,ratio,ratio,
						Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
				aniScale.setFillAfter(true);
				
				// One full turn every 30 seconds at constant speed, repeating without end. Scale
				// and fade-in keep their end state through fill-after, and the set is built with
				// false so each animation keeps its own interpolator.
				Animation aniRotating = new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF, 0.5f, 
			        Animation.RELATIVE_TO_SELF, 0.5f);     
			    aniRotating.setInterpolator (new LinearInterpolator ()); 
				aniRotating.setRepeatCount(Animation.INFINITE);
				aniRotating.setDuration(30000);
				
				Animation aniAlpha = new AlphaAnimation(0f,1f);
				aniAlpha.setFillAfter(true);
				aniAlpha.setDuration(1000);
				
				AnimationSet aniSet  = new AnimationSet(false);
				aniSet.addAnimation(aniScale);
				aniSet.addAnimation(aniRotating);
				aniSet.addAnimation(aniAlpha);
				bg.startAnimation(aniSet);
			}
			
		    //显示框体
		    View  main = view.findViewById(R.id.main_area);
		    if(main != null){
		    	// The main panel grows from nothing to full size about its centre over 800 ms,
		    	// slowing down as it finishes.
		    	Animation aniScale = new ScaleAnimation(0,1f,0,1f,
		    			Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		    	aniScale.setFillAfter(true);
		    	aniScale.setDuration(800);
		    	aniScale.setInterpolator(new DecelerateInterpolator());
		    	main.startAnimation(aniScale);
		    }
		    
		    //两个按钮 
		    View  btnShare = view.findViewById(R.id.btn_share);
		    if(btnShare != null){
		    	// Both buttons start fading in after a one-second delay, once the panel has mostly
		    	// grown: share over 300 ms and close over 2 seconds.
		    	Animation aniAlpha = new AlphaAnimation(0,1f);
		    	aniAlpha.setFillAfter(true);
		    	aniAlpha.setStartOffset(1000);
		    	aniAlpha.setDuration(300);
		    	btnShare.startAnimation(aniAlpha);
		    	btnShare.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UsageLog.instance().sendMessage("LEVEL_share");
						// Shares the level-up to Qzone for the current openid. The dialog closes
						// only when the share completes; it stays open on error or cancel.
						SendQQManger.instance().SendQzone_Update(AuthManager.instance().GetOpenid(), new IUiListener(){
							public void onError(UiError paramUiError) {
							}
							public void onComplete(JSONObject paramJSONObject) {
								close();
							}	
							public void onCancel() {
							}
						});		
					}
				});
		    }
		    Button btnClose = (Button) view.findViewById(R.id.btn_close);
		    if(btnClose != null){
		    	Animation aniAlpha = new AlphaAnimation(0,1f);
		    	aniAlpha.setFillAfter(true);
		    	aniAlpha.setStartOffset(1000);
		    	aniAlpha.setDuration(2000);
		    	btnClose.startAnimation(aniAlpha);
		    	btnClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismisses directly and clears the field, which also fires the forwarded
						// dismiss listener.
						UsageLog.instance().sendMessage("LEVEL_close");
				        if (dialog != null && dialog.isShowing()) {
				            if(dialog.isShowing())
				                dialog.dismiss();
				                dialog = null;
				        }	
					}
				});
		    }
		       	  	
		    dialog.show();
		    // Forwards every dismissal, whether from share, the close button or close(), to the
		    // caller's listener when one was given.
		    dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(listener!=null)
						listener.onDismiss(dialog);
				}
			});
		    dialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The down press of back is consumed, so it never reaches the dialog's own
					// back handling. The up press and every other key pass through.
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK: {
						return event.getAction() == KeyEvent.ACTION_DOWN;
					}
					}
					return false;
				}
			});
		    /**  奖励  内容替换**/
		    if(updateinfo != null){
		    	ImageView vImag=(ImageView)view.findViewById(R.id.iv_gift_type);
		    	TextView vNum = (TextView)view.findViewById(R.id.tv_gift_count);
		    	TextView vTip = (TextView)view.findViewById(R.id.tv_tip);
		    	vTip.setText(updateinfo.tip);
		    	if(updateinfo.coin>0)
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.coin));
		    		vImag.setImageResource(R.drawable.coin_small);
		    	}
		    	else
		    	if(updateinfo.showa>0)
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.showa));
		    		vImag.setImageResource(R.drawable.shop_magic_a);
		    	}
		    	else
		    	if(updateinfo.showb>0)
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.showb));
		    		vImag.setImageResource(R.drawable.shop_magic_b);
		    	}
		    	else
		    	if(updateinfo.showc>0)
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.showc));
		    		vImag.setImageResource(R.drawable.shop_magic_c);
		    	}
		    	else
		    	if(updateinfo.showd>0)
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.showd));
		    		vImag.setImageResource(R.drawable.shop_magic_d);
		    	}
		    	else
		    	if(updateinfo.bud>0)
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.bud));
		    		vImag.setImageResource(R.drawable.shop_gift_coin);
		    	}else
		    	if(updateinfo.hp>0)	
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.hp));
		    		vImag.setImageResource(R.drawable.shop_hp);
		    	}else
		    	if(updateinfo.hpMax>0)	
		    	{
		    		vNum.setText(AppUtils.formatNumber(",####", updateinfo.hpMax));
		    		vImag.setImageResource(R.drawable.shop_hp);
		    	}
		    }
		    // The next level's preview follows the same first-positive rule, in the order coin,
		    // eraser, golden_finger, bud, hp, hpMax, with a unit word appended. If none is
		    // positive, the text view is left unchanged.
		    if(nextupdateinfo!=null)
		    {
		    	TextView vTip = (TextView)view.findViewById(R.id.tv_next_level_gift);
		    	if(nextupdateinfo.coin>0)
		    	{
		    		vTip.setText(AppUtils.formatNumber(",####", nextupdateinfo.coin)+"金币");
		    	}else
		    	if(nextupdateinfo.eraser>0)	
		    	{
		    		vTip.setText(AppUtils.formatNumber(",####", nextupdateinfo.eraser)+"个橡皮擦");
		    	}else
		    	if(nextupdateinfo.golden_finger>0)	
		    	{
		    		vTip.setText(AppUtils.formatNumber(",####", nextupdateinfo.golden_finger)+"个金手指");
		    	}else
		    	if(nextupdateinfo.bud>0)	
		    	{
		    		vTip.setText(AppUtils.formatNumber(",####", nextupdateinfo.bud)+"礼币");
		    	}else
		    	if(nextupdateinfo.hp>0)	
		    	{
		    		vTip.setText(AppUtils.formatNumber(",####", nextupdateinfo.hp)+"点体力");;
		    	}else
		    	if(nextupdateinfo.hpMax>0)	
		    	{
		    		vTip.setText(AppUtils.formatNumber(",####", nextupdateinfo.hpMax)+"点体力上限");;
		    	}
		    	
		    }
		}
	}
}
