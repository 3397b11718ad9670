/*
 * Shows a brief full-screen dialog that ignores the back key and plays one of two effects. It
 * either sends a coin image up and to the left while crediting 1, 2 or 3 coins, or drops a "-N"
 * label while spending N HP. The game effect runs through static Challenger methods on handler
 * delays timed against the view animation. A second delayed runnable closes the dialog at 1000 ms
 * and clears the static field so the next call can show again, and the caller's listener is
 * forwarded the dismissal.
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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.ChallengerTX.R;

public class DlgAnimation {
    /**
     * One dialog at a time: a call made while this is still showing is ignored, and the delayed
     * close resets it to null.
     */
    private static Dialog dialog = null;

    public final static int ANIMATION_ADDCOIN1 = 1;
    public final static int ANIMATION_ADDCOIN2 = 2;
    public final static int ANIMATION_ADDCOIN3 = 3;
    public final static int ANIMATION_USEHP = 4;

    /**
     * decrease_hp_Number is read only for ANIMATION_USEHP, where it is both shown and passed to
     * Challenger.useHp.
     */
    public static void show(final Context context, final int animation, final int decrease_hp_Number, final DialogInterface.OnDismissListener listener) {
        if (dialog == null || !dialog.isShowing()) {

        	dialog = new Dialog(context, R.style.NobackDialog);
        	LayoutInflater layoutInflater = LayoutInflater.from(context);
        	final View view = layoutInflater.inflate(R.layout.dlg_animation, null);
        	DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
        	ViewGroup.LayoutParams mParams =
        			new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
        	dialog.setContentView(view, mParams);
        	dialog.show();        
        	
        	ImageView ivAddCoin = (ImageView) dialog.findViewById(R.id.iv_addcoin);
        	TextView ivUseHp = (TextView) dialog.findViewById(R.id.iv_usehp);

        	// Any other animation value matches no case, so nothing is animated and no close is
        	// posted.
        	switch(animation) {
        	case ANIMATION_ADDCOIN1:
        	case ANIMATION_ADDCOIN2:
        	case ANIMATION_ADDCOIN3:

        		ivAddCoin.setVisibility(View.VISIBLE);
        		ivUseHp.setVisibility(View.INVISIBLE);
        		final int coinAdd;
        		// ADDCOIN1 keeps the image set in the layout and adds 1 coin; ADDCOIN2 and
        		// ADDCOIN3 swap the picture and add 2 or 3.
        		if (animation == ANIMATION_ADDCOIN2) {
        			ivAddCoin.setImageResource(R.drawable.ani_addcoin2);
        			coinAdd = 2;
        		} else if (animation == ANIMATION_ADDCOIN3) {
        			ivAddCoin.setImageResource(R.drawable.ani_addcoin3);
        			coinAdd = 3;
        		} else
        			coinAdd = 1;

        		// With false, each child keeps its own interpolator, and the timings run side by
        		// side: fade in over 0 to 200 ms, move over 0 to 1000 ms, fade out over 700 to
        		// 1000 ms.
        		AnimationSet as = new AnimationSet(false);

        		Animation ani_fadein = new AlphaAnimation(0f, 1f);
        		ani_fadein.setDuration(200);
        		ani_fadein.setFillAfter(true);

        		// Shifts the coin left by half the width less 50 px and up by half the height less
        		// 35 px; on a 1080 by 1920 screen that is 490 px left and 925 px up.
        		Animation ani_move = new TranslateAnimation(0, 50 - dm.widthPixels / 2, 0, 35 - dm.heightPixels / 2);
        		ani_move.setDuration(1000);
        		ani_move.setFillAfter(true);

        		Animation ani_fadeout = new AlphaAnimation(1f, 0f);
        		ani_fadeout.setDuration(300);
        		ani_fadeout.setFillAfter(true);
        		ani_fadeout.setStartOffset(700);

        		as.addAnimation(ani_fadein);
        		as.addAnimation(ani_move);
        		as.addAnimation(ani_fadeout);

        		ivAddCoin.clearAnimation();
        		ivAddCoin.startAnimation(as);

        		Handler h = new Handler();
        		// Coins are credited at 900 ms, while the image is fading out and just before the
        		// dialog closes.
        		h.postDelayed(new Runnable() {

        			@Override
        			public void run() {
        				Challenger.AddCoin(coinAdd);
        			}

        		}, 900);

        		h.postDelayed(new Runnable() {

        			@Override
        			public void run() {
        				// The checks skip dismiss when the field is already cleared or the dialog
        				// is already closed; clearing the field lets the next show() build a new
        				// dialog.
        				if(dialog != null) {
        					if(dialog.isShowing())
        						dialog.dismiss();
        					dialog = null;
        				}
        			}
        		}, 1000);
        		break;

        	case ANIMATION_USEHP:
        		// The label is a minus sign before the count, so 3 shows as "-3".
        		ivUseHp.setText("-" + decrease_hp_Number);

        		ivAddCoin.setVisibility(View.INVISIBLE);
        		ivUseHp.setVisibility(View.VISIBLE);

        		AnimationSet as1 = new AnimationSet(false);

        		Animation ani_fadein1 = new AlphaAnimation(0f, 1f);
        		ani_fadein1.setDuration(200);
        		ani_fadein1.setFillAfter(true);

        		// Moves the label down two fifths of the screen height in 500 ms; on a 1920 px
        		// tall screen that is 768 px.
        		Animation ani_move1 = new TranslateAnimation(0, 0, 0, (dm.heightPixels / 5f) * 2);
        		ani_move1.setDuration(500);
        		ani_move1.setFillAfter(true);

        		Animation ani_fadeout1 = new AlphaAnimation(1f, 0f);
        		ani_fadeout1.setDuration(500);
        		ani_fadeout1.setFillAfter(true);
        		ani_fadeout1.setStartOffset(1500);

        		as1.addAnimation(ani_fadein1);
        		as1.addAnimation(ani_move1);
        		as1.addAnimation(ani_fadeout1);

        		ivUseHp.clearAnimation();
        		ivUseHp.startAnimation(as1);

        		Handler h1 = new Handler();
        		h1.postDelayed(new Runnable() {

        			@Override
        			public void run() {
        				// HP is spent at 100 ms, almost as soon as the label starts to appear.
        				Challenger.useHp(decrease_hp_Number);	
        			}
        		}, 100);

        		h1.postDelayed(new Runnable() {

        			@Override
        			public void run() {
        				if(dialog != null) {
        					if(dialog.isShowing())
        						dialog.dismiss();
        					dialog = null;
        				}
        			}
        		}, 1000);
        		break;
        	}
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(listener != null)
						listener.onDismiss(dialog);
				}
			});
			
			// Back presses are consumed on key down, so the dialog closes only by the posted
			// runnables; other keys fall through.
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
