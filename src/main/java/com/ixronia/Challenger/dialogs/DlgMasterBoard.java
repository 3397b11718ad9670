/*
 * Shows a single-instance dialog held in a static field, with its panel sized from the screen
 * width, and closes it through its close button or the back key. show does nothing while a dialog
 * is already visible. Closing dismisses the dialog and nulls the field, so the next call builds a
 * new one.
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

import com.ixronia.ChallengerTX.R;

public class DlgMasterBoard {
	static private Dialog dialog	= null;
	
	static public void show(Context context){		
		if(dialog!=null&&dialog.isShowing())
			return;
		dialog = new Dialog(context,R.style.NobackDialog);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_master_board, null);
		DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();
	    // Unlike the leaderboard, the content area is exactly the panel size: 444/480 of the width
	    // wide, and 675/480 of the width tall capped at the screen height. Example: on 1080x1920
	    // it is 999 by 1518, with hScale about 2.249 and a title 121 pixels tall.
	    ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels * 444 / 480, Math.min(dm.heightPixels, dm.widthPixels * 675 / 480));  
	    
		View bg = view.findViewById(R.id.main_list);
		ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();
		layoutParam.width = dm.widthPixels * 444 / 480;
		layoutParam.height = Math.min(dm.heightPixels, dm.widthPixels * 675 / 480);
		
		float hScale = (float)layoutParam.height/675f; 
		bg.setLayoutParams(layoutParam);
		
		View title = view.findViewById(R.id.title_area);
		layoutParam = title.getLayoutParams();
		layoutParam.height = (int) (54f*hScale);
		title.setLayoutParams(layoutParam);
		
		dialog.setContentView(view,lay);
		dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		dialog.show();
		
		dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nulling the field lets the next show call pass its visibility check and rebuild
				// the dialog.
				if(dialog!=null)
				{
					if(dialog.isShowing())
						dialog.dismiss();
					dialog = null;	
				}	
			}
	    });
		
		// Back on key-down closes like the close button and is consumed; other keys return false
		// and get default handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if(dialog!=null)
					{
						if(dialog.isShowing())
							dialog.dismiss();
						dialog = null;	
					}
					
					return true;
				}
				return false;
			}
	    }); 
	}
}
