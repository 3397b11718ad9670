/*
 * Shows a dimmed dialog holding a list of games. Its adapter is built in one of two modes,
 * depending on whether it is the player's turn. The static dialog field is shared by show, the
 * DialogServer callbacks and the close and Back handlers; each close dismisses and nulls it, so
 * the next show call builds a fresh dialog. When RefreshComplete is called through DialogServer,
 * the spinner is hidden and the list scrolls to the adapter's first item index.
 */
package com.ixronia.Challenger.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.ixronia.Challenger.adapters.PKListAdapter;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.ChallengerTX.R;

public class DlgPKList {
	private static Dialog dialog = null;
	
	/**
	 * Handed to the adapter as its route back into this dialog; item selections and Wait do
	 * nothing.
	 */
	private static IDialogServer DialogServer = new IDialogServer() {
		@Override
		public void onItemSelected(int itemIndex) {			
		}
		
		@Override
		public void Close(Bundle param) {
            if (dialog != null) {
		        if(dialog.isShowing()){   
					// The closing animation replaces the opening one set in show, so a close
					// through DialogServer plays the other style. The button and Back paths keep
					// the opening style.
					dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);

			        if (dialog.isShowing()) {
			            dialog.dismiss();
			        }
		        	dialog = null;
		        }
            }
		}

		@Override
		public void Wait() {}
		
		@Override
		public void RefreshComplete(){
            if (dialog != null) {
            	// Does nothing once the dialog is closed. The cast relies on the list holding the
            	// PKListAdapter set in show.
            	dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
				ListView lv = (ListView)dialog.findViewById(R.id.challenger_list);
            	final PKListAdapter adapter = (PKListAdapter) lv.getAdapter();
            	// Scrolls so the item at the adapter's chosen index comes into view.
            	lv.setSelection(adapter.getFirstItemIndex());
            }
		}


	};
	
	public static void show(final Context context, boolean isMyTurn) {
        // A second call while the dialog is showing keeps the current dialog and ignores the new
        // isMyTurn.
        if (dialog == null || !dialog.isShowing()) {        	
            dialog = new Dialog(context, R.style.NobackDialog);

	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        lp.dimAmount =0.5f;
	        window.setAttributes(lp);

            View view = LayoutInflater.from(context).inflate(R.layout.dlg_pklist_more, null);
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();            
            // Uses the same 444 by 675 sizing on a 480-wide design as the new-game dialog: a
            // 1080-wide screen gives 999 by 1518 and a title height of 121.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels*444/480, Math.min(dm.heightPixels,dm.widthPixels*675/480));

            View bg = view.findViewById(R.id.main_list);
            ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();          
            layoutParam.width = dm.widthPixels*444/480;
            layoutParam.height=Math.min(dm.heightPixels,dm.widthPixels*675/480);
            float hScale=layoutParam.height/675f;
            bg.setLayoutParams(layoutParam);
            
            View title = view.findViewById(R.id.title_area);
            layoutParam = title.getLayoutParams();
            layoutParam.height=(int) (54*hScale);
            title.setLayoutParams(layoutParam);          
                     
            dialog.setContentView(view,lay);
            
            dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
            dialog.show();
            
            ListView lv = (ListView)dialog.findViewById(R.id.challenger_list);
            // Mode 3 when it is the player's turn, 4 otherwise.
            final PKListAdapter adapter = new PKListAdapter(context, isMyTurn?3:4);
            adapter.setDialogServer(DialogServer);
            lv.setAdapter(adapter);
            
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				UsageLog.instance().sendMessage("NewGame_close");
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
    	 			// Back closes the dialog without logging, unlike the close button, and
    	 			// consumes the key-down.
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
