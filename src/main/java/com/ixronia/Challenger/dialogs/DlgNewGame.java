/*
 * Shows a dimmed, modal dialog for starting a new game against another player. The dialog is sized
 * from the screen width and holds a friends list plus up to three random online players, which are
 * fetched asynchronously. A single static dialog field is shared by show, the DialogServer
 * callbacks and every click and key handler. Each closing path dismisses the dialog and sets the
 * field to null, so the next show call builds a fresh dialog. DialogServer is handed to the list
 * adapter and to the profile dialog. Picking a random player opens the pack chooser, closes this
 * dialog and logs the choice.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.adapters.PKFriendsListAdapter;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IGetOnlineUserListener;
import com.ixronia.Challenger.type.OnlineUserInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

public class DlgNewGame {
	/**
	 * Holds the one dialog at a time; null means none exists, and show builds a new one only when
	 * this is null or not showing.
	 */
	private static Dialog dialog = null;
	
	/**
	 * Callback object shared with the list adapter and the profile dialog; item selections and
	 * Wait are ignored here.
	 */
	private static IDialogServer DialogServer = new IDialogServer() {
		@Override
		public void onItemSelected(int itemIndex) {			
		}
		
		@Override
		public void Close(Bundle param) {
            if (dialog != null) {
		        if(dialog.isShowing()){   
					// Switching the window animation before dismiss makes the exit use the closing
					// style instead of the opening style set in show.
					dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
			        if (dialog.isShowing()) {
			            dialog.dismiss();
			        }
		        	// Cleared after dismiss so later callbacks and the next show call see that no
		        	// dialog is open.
		        	dialog = null;
		        }
            }
		}

		@Override
		public void Wait() {}
		
		@Override
		public void RefreshComplete() {		
            if (dialog != null) {
            	// Hides the spinner only while a dialog exists; after any close path the field is
            	// null and the call does nothing.
            	dialog.findViewById(R.id.waiting_progressbar).setVisibility(View.GONE);
            }
		}
	};
	
	/**
	 * Binds up to three player slots from the list, in order: slot n uses player_headn,
	 * player_head_framen and playern. Entries past the third are ignored, and slots without an
	 * entry get no click handlers, so an empty list changes nothing. It returns at once if the
	 * dialog was closed before the asynchronous player request answered.
	 */
	private static void showOnlineUserInfo(final Context context, ArrayList<OnlineUserInfo> players) {
        if (dialog != null) {
        	if (players.size()>= 1) {
        		BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView)dialog.findViewById(R.id.player_head1), players.get(0).facename);
        		// Captured as final so the click handlers below read this slot's player when
        		// tapped.
        		final OnlineUserInfo userInfo = players.get(0);
        		dialog.findViewById(R.id.player_head_frame1).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
                		// Opens the profile dialog for this player and passes DialogServer along.
                		DlgOtherInfo.show(context, userInfo.id, userInfo.facename, userInfo.Name,false,false, DialogServer);
        			}
        		});
        		dialog.findViewById(R.id.player1).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				// While the guide is active, taps on the player do nothing.
        				if(GuideManager.instance().needGuide()==false){
        		        	PKinfo pkinfo=new PKinfo();
        					pkinfo.facename = userInfo.facename;
        					pkinfo.name = userInfo.Name;
        					pkinfo.openid = userInfo.id;
        					// The pack chooser is opened before Close, so this dialog is dismissed
        					// and nulled only after the next one is shown. The log entry carries
        					// the 1-based slot number and the player's id.
        					DlgChoosePack.show(context, pkinfo, true,null);
        					DialogServer.Close(null);
        					UsageLog.instance().sendMessage("CHA_Vser","1",userInfo.id);
        				}
        			}
        		});
        	}
        	if (players.size()>= 2) {
        		BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView)dialog.findViewById(R.id.player_head2), players.get(1).facename);
        		final OnlineUserInfo userInfo = players.get(1);
        		dialog.findViewById(R.id.player_head_frame2).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				// In slots two and three, profile taps are also ignored while the guide
        				// runs.
        				if(GuideManager.instance().needGuide()==false){
        					DlgOtherInfo.show(context, userInfo.id, userInfo.facename, userInfo.Name,false,false, DialogServer);
        				}
        			}
        		});
        		dialog.findViewById(R.id.player2).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				if(GuideManager.instance().needGuide()==false){
        		        	PKinfo pkinfo=new PKinfo();
        					pkinfo.facename = userInfo.facename;
        					pkinfo.name = userInfo.Name;
        					pkinfo.openid = userInfo.id;
        					DlgChoosePack.show(context, pkinfo, true,null);
        					DialogServer.Close(null);
        					UsageLog.instance().sendMessage("CHA_Vser","2",userInfo.id);
        				}
        			}
        		});
        	}
        	if (players.size()>= 3) {
        		BitmapManager.INSTANCE.setImageAndRequestNormalSize((ImageView)dialog.findViewById(R.id.player_head3), players.get(2).facename);	
        		final OnlineUserInfo userInfo = players.get(2);
        		dialog.findViewById(R.id.player_head_frame3).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				if(GuideManager.instance().needGuide()==false){
        					DlgOtherInfo.show(context, userInfo.id, userInfo.facename, userInfo.Name,false,false, DialogServer);
        				}
        			}
        		});
        		dialog.findViewById(R.id.player3).setOnClickListener(new View.OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				if(GuideManager.instance().needGuide()==false){
        		        	PKinfo pkinfo=new PKinfo();
        					pkinfo.facename = userInfo.facename;
        					pkinfo.name = userInfo.Name;
        					pkinfo.openid = userInfo.id;
        					DlgChoosePack.show(context, pkinfo, true,null);
        					DialogServer.Close(null);
        					UsageLog.instance().sendMessage("CHA_Vser","3",userInfo.id);
        				}
        			}
        		});
        	}
        }	
	}
	
	public static void show(final Context context) {
        // A second call while the dialog is showing does nothing, so repeated taps cannot stack
        // dialogs.
        if (dialog == null || !dialog.isShowing()) {        	
            dialog = new Dialog(context, R.style.NobackDialog);

	        Window window = dialog.getWindow();
	        WindowManager.LayoutParams lp = window.getAttributes();
	        // Dims the activity behind the dialog to half brightness.
	        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	        lp.dimAmount =0.5f;
	        window.setAttributes(lp);
	 
            View view = LayoutInflater.from(context).inflate(R.layout.dlg_new_game, null);
            DisplayMetrics dm = dialog.getContext().getResources().getDisplayMetrics();            
            // Sizes come from a 480 by 675 design. On a 1080 by 1920 screen the width is
            // 1080*444/480 = 999 and the height is min(1920, 1080*675/480) = 1518 integer pixels;
            // the cap at heightPixels keeps the dialog on screen for wide displays.
            ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels*444/480, Math.min(dm.heightPixels,dm.widthPixels*675/480));
            // 计算宽高比例
            View bg = view.findViewById(R.id.main_list);
            ViewGroup.LayoutParams layoutParam = bg.getLayoutParams();          
            layoutParam.width = dm.widthPixels*444/480;
            layoutParam.height=Math.min(dm.heightPixels,dm.widthPixels*675/480);
            // Ratio of the real height to the 675 design height, e.g. 1518/675 ≈ 2.249. It scales
            // the title bar, so 54*2.249 truncates to 121 pixels.
            float hScale=layoutParam.height/675f;
            bg.setLayoutParams(layoutParam);
            
            View title = view.findViewById(R.id.title_area);
            layoutParam = title.getLayoutParams();
            layoutParam.height=(int) (54*hScale);
            title.setLayoutParams(layoutParam);           
                     
            dialog.setContentView(view,lay);
            
            dialog.getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
            // From here on, views are looked up through the dialog, which works because
            // setContentView ran above.
            dialog.show();

            ListView lv = (ListView)dialog.findViewById(R.id.challenger_list);
            // The adapter receives DialogServer as its link back to this dialog.
            final PKFriendsListAdapter adapter = new PKFriendsListAdapter(context, null);
            adapter.setDialogServer(DialogServer);
            lv.setAdapter(adapter);
                        
            // The reply arrives later through doComplete; if the user closed the dialog meanwhile,
            // showOnlineUserInfo finds the field null and does nothing.
            Challenger.requestRandomPlayers(new IGetOnlineUserListener() {
    			@Override
    			public void doComplete(ArrayList<OnlineUserInfo> players) {
    				showOnlineUserInfo(context,players);
    			}
    		});  
            
            dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				// During the guide the close button is ignored, so the dialog stays open.
    				if(GuideManager.instance().needGuide()==false){
    					UsageLog.instance().sendMessage("CHA_close");
        	            if (dialog != null) {
        			        if(dialog.isShowing()){     
        			            dialog.dismiss();
        		        	}
            	        	dialog = null;   	
        		        }
    				}	            
    			}
    		});          

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {						
    			@Override
    			public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
    	 			// Only the key-down of Back is handled, and it is consumed even while the
    	 			// guide runs, so Back then leaves the dialog open. Key-up and other keys
    	 			// return false and get default handling.
    	 			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
    	 				if(GuideManager.instance().needGuide()==false){
    	 	            if (dialog != null) {
    	 			        if(dialog.isShowing()){     
    	 			            dialog.dismiss();
    	 		        	}
    	 		        	dialog = null;   	
    	 		        }
    	 				}
    				    return true;
    			    }
    			    return false;						
    			}
    		}); 
        }

    }
}
