/*
 * Plays a full-screen gift animation in a dialog that cannot be backed out of and that closes
 * itself when its fade-out ends. show() builds the dialog from a layout. For most gifts it drops
 * in a gift picture and then runs a short 7-frame sparkle once the picture lands. For Flower it
 * grows the flower and runs a 20-frame falling-flower sequence at the same time. A handler drives
 * the frames by reposting one runnable, while the fade-out on the root view dismisses the dialog,
 * which forwards to the caller's listener; the static field keeps one dialog on screen at a time
 * and is cleared when its window detaches.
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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.ixronia.ChallengerTX.R;

public class DlgAniGift  {
	public enum GiftType{
		Flower,
		Lollipop,
		Thumb,
		Wine,
		Car,
		Heart,
		Kingcard,
		Ring,
		Milktea,
		Cellphone
	};
	
	/**
	 * Holds the dialog on screen; show() builds a new one only when this is null or no longer
	 * showing, so a call made while a gift is still playing does nothing and its listener is never
	 * called.
	 */
	private static Dialog dialog = null;
	
	public static void show(Context context, final GiftType gift, final DialogInterface.OnDismissListener listener) {
		if(dialog == null || dialog.isShowing() == false) {
			dialog = new Dialog(context, R.style.NobackDialog);
			// Captured so the detach listener and the fade-out end act on this exact dialog, even
			// if the field later points to another one.
			final Dialog shown = dialog;
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			final View view = layoutInflater.inflate(R.layout.dlg_ani_gift, null);
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}
				
				@Override
				public void onViewDetachedFromWindow(View v) {
					// The window is gone, by dismiss or with its screen; forget this dialog.
					if(dialog == shown) {
						dialog = null;
					}
				}
			});
			// The content is sized to the full display in pixels, so the gift plays over the whole
			// screen.
			DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
			ViewGroup.LayoutParams mParams =
					new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
			dialog.setContentView(view, mParams);
			dialog.show();
			
			
			// Created before the branch because each branch sets its own timing: gifts other than
			// Flower fade from 2000 to 2500 ms, Flower from 4000 to 5000 ms, and the end of the
			// fade closes the dialog.
			Animation aniFadeOut = new AlphaAnimation(1.0f, 0.0f);
			
			// For every type but Flower, the layout's background glow is hidden and iv_flower is
			// reused for the chosen gift's picture; each of the nine other types has a branch
			// below.
			if(gift != GiftType.Flower){
				//清除背景光芒
				dialog.findViewById(R.id.flower_bg).setVisibility(android.view.View.GONE);
				
				ImageView ivFlower = (ImageView) dialog.findViewById(R.id.iv_flower);
				
				if(gift == GiftType.Lollipop){
					ivFlower.setImageResource(R.drawable.gift_lollipop);
				}else if(gift == GiftType.Milktea){
					ivFlower.setImageResource(R.drawable.gift_milktea);
				}else if(gift == GiftType.Thumb){
					ivFlower.setImageResource(R.drawable.gift_thumb);
				}else if(gift == GiftType.Heart){
					ivFlower.setImageResource(R.drawable.gift_heart);
				}else if(gift == GiftType.Wine){
					ivFlower.setImageResource(R.drawable.gift_wine);
				}else if(gift == GiftType.Kingcard){
					ivFlower.setImageResource(R.drawable.gift_kingcard);
				}else if(gift == GiftType.Ring){
					ivFlower.setImageResource(R.drawable.gift_ring);
				}else if(gift == GiftType.Cellphone){
					ivFlower.setImageResource(R.drawable.gift_cellphone);
				}else if(gift == GiftType.Car){
					ivFlower.setImageResource(R.drawable.gift_car);
				}

			    // Shrinks the gift from five times its size down to its own size about its centre
			    // in 500 ms, speeding up as it goes, so it appears to land.
			    Animation aniFlower = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.0f, 
			    		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			    aniFlower.setInterpolator(new AccelerateInterpolator());
			    aniFlower.setDuration(500);
			    final ImageView ivFrameAni = (ImageView) dialog.findViewById(R.id.iv_frame_ani);
			    // Blanks the frame view so nothing shows there until the landing finishes.
			    ivFrameAni.setImageResource(0);
			    final Handler hFrameAni = new Handler();
			    aniFlower.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// After the landing, one self-reposting runnable shows frames 1 to 7, 50
						// ms apart; runs 1 to 7 each queue the next run, so the sequence takes
						// about 350 ms.
						hFrameAni.post(new Runnable() {
							int i = 0;
							@Override
							public void run() {
								i++;
								if(i <= 7) {
									hFrameAni.postDelayed(this, 50);
								}
								
								switch(i) {
								case 1:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_1);
									break;
								case 2:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_2);
									break;
								case 3:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_3);
									break;
								case 4:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_4);
									break;
								case 5:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_5);
									break;
								case 6:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_6);
									break;
								case 7:
									ivFrameAni.setImageResource(R.drawable.gift_frame_ani_7);
									break;
								// Reached on the eighth run, which queued nothing, so the loop
								// stops here and frame 7 stays on screen until the fade-out.
								default:
									i = 0;
								}
							}
						});
					}
				});
			    ivFlower.startAnimation(aniFlower);
				
			    //模糊开始时间
				aniFadeOut.setStartOffset(2000);
				aniFadeOut.setDuration(500);
			}else{
			
				ImageView ivFlower = (ImageView) dialog.findViewById(R.id.iv_flower);
				// The flower grows from zero to full size about its centre, finishing 2000 ms
				// after show.
				Animation aniFlower = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 
			    		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			    aniFlower.setStartOffset(500);//显示延迟时间
			    aniFlower.setDuration(1500);
			    aniFlower.setFillAfter(true);//动画结束后，展现最后的效果
			    ivFlower.startAnimation(aniFlower);
				
				
				final ImageView ivFrameAni = (ImageView) dialog.findViewById(R.id.iv_frame_ani);
			    final Handler hFrameAni = new Handler();
			    // Steps through the 20 falling-flower frames 83 ms apart, about 1.7 s in all,
			    // starting at once rather than after the grow; run 21 queues nothing and resets i,
			    // leaving frame 20 shown.
			    Runnable rFrameAniFlower = new Runnable() {
						int i = 0;
						@Override
						public void run() {
							i++;
							if(i <= 20) {
								hFrameAni.postDelayed(this, 83);
							}
							
							switch(i) {
							case 1:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_01);
								break;
							case 2:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_02);
								break;
							case 3:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_03);
								break;
							case 4:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_04);
								break;
							case 5:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_05);
								break;
							case 6:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_06);
								break;
							case 7:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_07);
								break;
							case 8:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_08);
								break;
							case 9:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_09);
								break;
							case 10:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_10);
								break;
							case 11:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_11);
								break;
							case 12:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_12);
								break;
							case 13:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_13);
								break;
							case 14:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_14);
								break;
							case 15:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_15);
								break;
							case 16:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_16);
								break;
							case 17:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_17);
								break;
							case 18:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_18);
								break;
							case 19:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_19);
								break;
							case 20:
								ivFrameAni.setImageResource(R.drawable.ani_much_flowers_20);
								break;
							default:
								i = 0;
							}
						}
					};
			    hFrameAni.post(rFrameAniFlower);
			    
			  //模糊开始时间
				aniFadeOut.setStartOffset(4000);
				aniFadeOut.setDuration(1000);
			}
			// Keeps the root view transparent after the fade, so it does not reappear before the
			// dismissal takes effect.
			aniFadeOut.setFillAfter(true);
			aniFadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// This is the only place this class dismisses the dialog. The field is cleared
					// once its window is gone.
					shown.dismiss();
				}
			});
			// Animating the root view fades the gift, the frame view and the background together.
			view.startAnimation(aniFadeOut);
			
			// Passes the dismissal on to the caller, with the dialog as the argument.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(listener != null)
						listener.onDismiss(dialog);
				}
			});
			
			// Back presses are consumed on key down so the user cannot cut the gift short; other
			// keys fall through.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
				  
	            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
	                 if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){  
	                    return true;
	                 }  
	                 return false;
	            }  
	       });						
		}
	}
}
