/*
 * Shows a full-screen celebration dialog for a talent, with the talent's picture and name, a
 * rotating shine behind it and a main panel that grows in. The close button fades in after a delay
 * and is the only way out, since Back is swallowed. Dismissal is forwarded to the caller's
 * listener. The share button logs the event and posts the talent name through SendQQManger with
 * the openid from AuthManager. As in the other dialogs, one static dialog field holds the
 * instance, and close dismisses and nulls it.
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
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.game.SendQQManger;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.PKFinsihTalentInfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import org.json.JSONObject;

public class DlgPassTalent {
	private static Dialog dialog = null;
	
	/**
	 * Can be called when nothing is open; it dismisses the dialog if showing and clears the field
	 * whenever it is set.
	 */
	private static void close(){
		if(dialog != null){         	
	        if (dialog.isShowing()) {
	        	dialog.dismiss();
	        }
	        dialog = null;
		}			
	}
	
	public static void show(final Context context, final PKFinsihTalentInfo info, android.content.DialogInterface.OnDismissListener listener) {
        // While a dialog is showing, a new call does nothing and its listener is never registered.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(context, R.style.NobackDialog);

	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        lp.dimAmount =0.5f;
	        window.setAttributes(lp);

	        LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.dlg_passtalent, null);
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();            
            // The content fills the whole screen.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);

            dialog.setContentView(view,lay);

            View bg = view.findViewById(R.id.bg_shining);
            if (bg != null) {
            	// Scale the rotating shine so it still covers the whole screen at any angle
    			double r = Math.ceil(Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels));

        		// r is the screen diagonal rounded up, and the scale makes the view's smaller side
        		// reach r. For 1080 by 1920, r = ceil(2202.9) = 2203 and scale = max(2203/1080,
        		// 2203/1920) ≈ 2.04.
        		float scale = (float) Math.max(r / dm.widthPixels, r / dm.heightPixels);
        		Animation scaleAni = new ScaleAnimation(scale, scale, scale, scale, Animation.RELATIVE_TO_SELF, 0.5f, 
        				Animation.RELATIVE_TO_SELF, 0.5f);
        		scaleAni.setFillAfter(true);
        		
        		// Makes one full turn every 30 seconds about the view's centre, at constant speed,
        		// repeating forever.
        		Animation aniRotating = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        		aniRotating.setInterpolator(new LinearInterpolator());
        		aniRotating.setRepeatCount(Animation.INFINITE);
        		aniRotating.setDuration(30000);
        		
        		Animation aniAlpha = new AlphaAnimation(0.0f, 1.0f);
        		aniAlpha.setFillAfter(true);
        		aniAlpha.setDuration(1000);
        		
        		// false lets each child keep its own interpolator, so the spin stays linear.
        		AnimationSet as = new AnimationSet(false);
        		as.addAnimation(scaleAni);
        		as.addAnimation(aniRotating);
        		as.addAnimation(aniAlpha);
        		
        		bg.startAnimation(as);
            }
            
            View bg2 = view.findViewById(R.id.main_area);
            if (bg2 != null) {            	
        		// Grows the main panel from nothing to full size about its centre over 800 ms,
        		// slowing toward the end; fillAfter holds the final size.
        		Animation scaleAni = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        		scaleAni.setFillAfter(true);
        		scaleAni.setDuration(800);
        		scaleAni.setInterpolator(new DecelerateInterpolator());
        		
        		bg2.startAnimation(scaleAni);
            }
            
			ImageView TalentImageView =(ImageView)dialog.findViewById(R.id.talent_pic);
			// Loads the picture from info.pic_url into the image view.
			BitmapManager.INSTANCE.setImageAndRequest(TalentImageView, info.pic_url);

				 
			TextView tv= (TextView)dialog.findViewById(R.id.talent_name);
		    // String.valueOf turns a null name into the text "null" instead of throwing.
		    tv.setText( String.valueOf(info.name) + "达人");		 
        	 Button b = (Button)view.findViewById(R.id.btn_close);
     	 if(b!=null){             		
 			Animation a = new AlphaAnimation(0.0f, 1f);
 			a.setFillAfter(true);
 			// Stays hidden for the first second, then fades in over two seconds, after the shine's
 			// one-second fade and the panel's 800 ms growth.
 			a.setStartOffset(1000);
 			a.setDuration(2000);
 			b.startAnimation(a);
 			b.setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				close();
    			}
    		});
 			
     	 }



            // The share button is wired after show, followed by the dismiss and key listeners.
            dialog.show();

        	View btn = dialog.findViewById(R.id.btn_share);
        		btn.setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
  				String encodename;
					encodename = info.name;

					// The share is logged before the request goes out; the request's callbacks
					// take no action.
					UsageLog.instance().sendMessage("share_passtalent", info.name);
					SendQQManger.instance().SendQzone_Talent(AuthManager.instance().GetOpenid(),encodename,new IUiListener(){	
						@Override
						public void onError(UiError arg0) {
						}
						@Override
						public void onComplete(JSONObject arg0) {							
						}
						@Override
						public void onCancel() {	
						}         	 
					});	
            }
		});   

    // Wraps the caller's listener so a null listener is allowed. It runs on every dismiss,
    // including the one from close.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			if(listener != null)
				listener.onDismiss(dialog);
		}
	});
    // Swallow the back key; the dialog only closes through its close button
    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
 			// Key-up and keys other than Back return false and keep default handling.
 			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			    return true;}
			return false;						
		}
	}); 
        }

    }
}
