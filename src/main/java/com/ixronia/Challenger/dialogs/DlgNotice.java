/*
 * Shows a dimmed dialog that renders an HTML notice string in a WebView added at runtime to the
 * webcontainer layout. A static Handler receives messages from the web view client that show or
 * hide the progress bar or close the dialog through hide. The static dialog field is shared by
 * show, hide, the handler and the close and Back handlers. Each closing path nulls the field, so
 * the next show call builds a new dialog.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.ChallengerTX.R;

public class DlgNotice {
	private static Dialog dialog = null;
	// Driven by the web view client: 0 hides the progress bar, 1 shows it, 2 closes the dialog
	private static Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int what = msg.what;
			super.handleMessage(msg);
			switch (what) {
				case 0:{
		            if (dialog != null) {
		            	dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
	
		            }					
					break;
				}
				case 1:{
		            if (dialog != null) {
		            	dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
	
		            }					
					break;
				}
				case 2:{
					// hide does nothing if the dialog is already gone, so a late close message has
					// no effect.
					hide();				
					break;
				}
				default: {
		            if (dialog != null) {
		            	dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.VISIBLE);
	
		            }	
					break;
				}
			}
		}
		
	};		
	
	public static void hide(){
        // Acts only on a showing dialog; with none showing, the call changes nothing.
        if (dialog != null && dialog.isShowing()) {
	        if(dialog.isShowing()){     
	            dialog.dismiss();
        	}
        	dialog = null;   	
        }		
	}
	
	public static void show(Context context, String noticeinfo) {	
        // While a dialog is showing, a second call does nothing and its notice text is dropped.
        if (dialog == null || !dialog.isShowing()) {       			
            dialog = new Dialog(context, R.style.NobackDialog);

	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        lp.dimAmount =0.5f;
	        window.setAttributes(lp);
	 
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_notice, null);
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();            
            // The window spans the full screen width with wrapped height, while the inner panel
            // below is set narrower.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);

            View bg = view.findViewById(R.id.main_list);
            ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();          
            // Based on a 480 by 604 design. For 1080 by 1920, the width is 1080*468/480 = 1053 and
            // the height is min(1920, 1080*604/480) = 1359. hScale is then 1359/604 = 2.25, so the
            // title gets (int)(66*2.25) = 148 pixels.
            layoutParam.width = dm.widthPixels*468/480;
            layoutParam.height=Math.min(dm.heightPixels,dm.widthPixels*604/480);
            float hScale=layoutParam.height/604f;
            bg.setLayoutParams(layoutParam);           
            
            View title = view.findViewById(R.id.title_area);
            layoutParam = title.getLayoutParams();
            layoutParam.height=(int) (66*hScale);
            title.setLayoutParams(layoutParam); 

            dialog.setContentView(view,lay);
            dialog.show();
            
            LinearLayout mLayout=(LinearLayout)view.findViewById(R.id.webcontainer);

            // With no container in the layout, no WebView is created and the notice stays blank.
            if(mLayout!=null){
            	WebView webview=new WebView(context);
            	// Transparent, so the dialog's own background shows behind the HTML.
            	webview.setBackgroundColor(0x00000000);
            	MyWebViewClient ddd=new MyWebViewClient();
            	// The client gets the context and the handler, its route to the progress bar and
            	// to hide.
            	ddd.SetContex(context);
            	ddd.SetHandler(handler);
            	webview.setWebViewClient(ddd);
            	mLayout.addView(webview);   
            	// The data is loaded as given in UTF-8, so '#' and '%' are not read as URL escapes.
            	webview.loadDataWithBaseURL(null, noticeinfo, "text/html", "UTF-8", null);  
            }

            view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				// The close is logged before the dialog is dismissed.
    				UsageLog.instance().sendMessage("POST_close");
    	            if (dialog != null) {
    			        if(dialog.isShowing()){     
    			            dialog.dismiss();
    		        	}
        	        	dialog = null;   	
    		        }		            
    			}
    		});              

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
    			@Override
    			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
    	 			// A Back key-down closes the dialog at once and is consumed; other events pass
    	 			// through with false.
    	 			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    	            if (dialog != null) {
    			        if(dialog.isShowing()){     
    			            dialog.dismiss();
    		        	}
        	        	dialog = null;   	
    		        }					
    				    return true;
    			    }
    			    return false;						
    			}
    		});            
        }

    }
}
