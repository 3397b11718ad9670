/*
 * Lists friends who have the app installed and pass Challenger.canPk, preceded by a fixed invite
 * row at position 0. Data comes either from a FriendInfo passed in or, when none is given, from an
 * asynchronous GameManager friend-list request whose callback fills the list; until then the list
 * is null and getCount returns 0. Each friend row opens the pack chooser or a profile, and a gift
 * button offers sending or asking, depending on per-openid counters kept in AppUtils. A successful
 * gift call bumps the counter and rebinds the rows so the button hides once both actions are used.
 */
package com.ixronia.Challenger.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.dialogs.DlgChoosePack;
import com.ixronia.Challenger.dialogs.DlgOtherInfo;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.InviteManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.FriendInfo;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IInviteFriendListener;
import com.ixronia.Challenger.type.IRequstFriendListListener;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PKFriendsListAdapter extends BaseAdapter {
	
	private Context context = null;
	/**
	 * Null until the first successful load; holds only friends for whom canPk returned true.
	 */
	private ArrayList<PKinfo> mInstallPlayerlist = null;
	private IDialogServer mServer = null;
	
	public void setDialogServer(IDialogServer serv)
	{
		mServer = serv;
	}
	
	public PKinfo GetSelItemInfo()
	{
		return null;
	}
	
	public PKFriendsListAdapter(Context context,FriendInfo info) {
		super();
		this.context = context;
		updateData(info);
	}
	
	// One extra row at the top for the invite entry
	@Override
	public int getCount() {
		return mInstallPlayerlist == null ? 0 : mInstallPlayerlist.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < getCount() ? mInstallPlayerlist.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}	
	
	public void _CloseDialog()
	{	
		if(mServer !=  null)
		{
			mServer.Close(null);
		}
	}
	
	public boolean CanSendGift(String openid){
		// True only while the stored count for this openid is zero or less, so a count of 1
		// forbids another send.
		return(AppUtils.instance().getSendGiftCount(openid)<=0 );
	}
	public boolean CanAskGift(String openid){
		return(AppUtils.instance().getAskGiftCount(openid)<=0 );
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call, because position 0 and
		// friend rows use different layouts.
		View rowView = null;
		try
		{
			if(position == 0){
				rowView = LayoutInflater.from(context).inflate(R.layout.pk_friends_list_lastitem, null);
				
				rowView.findViewById(R.id.btn_do_something).setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if(GuideManager.instance().needGuide()){
							return;
						}
						InviteManager.instance().Invite(Challenger.getChallenger(), true,false, new IInviteFriendListener() {
							
							@Override
							public void doComplete(ArrayList<String> openids) {
								// The dialog server is closed only when at least one friend was
								// invited; an empty or null result leaves it open.
								if(openids!= null && openids.size()> 0){
									mServer.Close(null);
								}
								
							}
						});
						UsageLog.instance().sendMessage("CHA_invite");
					}
				});
				
			}
			
			else{
				// Shifted by one because row 0 is the invite entry, so position 3 shows the third
				// friend.
				final PKinfo data = mInstallPlayerlist.get(position - 1);
				rowView = LayoutInflater.from(context).inflate(R.layout.pk_friends_list_item, null);
				
				
				final ImageView imgface = (ImageView) rowView.findViewById(R.id.pk_player_head);			

				TextView name = (TextView) rowView.findViewById(R.id.pk_player_name);
				name.setText(data.name);
				
				TextView level = (TextView) rowView.findViewById(R.id.pk_player_level);
				// A level of 7 shows as "Lv.7".
				level.setText("Lv."+data.level);
				BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(this, imgface, data.facename);

				View btnDo  = rowView.findViewById(R.id.btn_do_something);
				btnDo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(GuideManager.instance().needGuide()){
							return;
						}
						DlgChoosePack.show(context, data,false, null);
						UsageLog.instance().sendMessage("CHA_QQ", data.openid);
						
						mServer.Close(null);
					}
				});
				
				rowView.findViewById(R.id.pk_player_head_frame).setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v) {
						// Unlike the other handlers this one runs even while the guide is needed,
						// and it passes the dialog server on to the profile dialog.
						DlgOtherInfo.show(context, data.openid,data.facename, data.name, false,false,mServer);
					}

				});
				rowView.findViewById(R.id.get_or_send_gift_bt).setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v) {
						if(GuideManager.instance().needGuide()){
							return;
						}
						// When both counters are already used, the click does nothing; the button
						// is also hidden in that case further below.
						if(!CanAskGift(data.openid) && !CanSendGift(data.openid)){
							return;
						}
						UsageLog.instance().sendMessage("HP_friendlist", "gift");
						String sMsg = String.format(context.getString(R.string.send_or_get_gift), data.name);
						AlertDialog.Builder b = new AlertDialog.Builder(context);
						b.setMessage(sMsg);
						// The send button is added only while sending is allowed and the ask
						// button only while asking is allowed, so the dialog shows one or two
						// action buttons besides cancel.
						if(CanSendGift(data.openid)){
							b.setPositiveButton("赠送", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									UsageLog.instance().sendMessage("QQ_gift");
									AuthManager.instance().SendGift(context.getString(R.string.send_gift_to_play_happy), context.getString(R.string.send_gift), 1, data.openid, new IUiListener(){

										@Override
										public void onCancel() {
											
										}

										@Override
										public void onComplete(JSONObject arg0) {
											// Only a completed call counts; cancel and error leave
											// the counter unchanged, so the user can try again.
											AppUtils.instance().incSendGiftCount(data.openid);
											notifyDataSetChanged();
										}

										@Override
										public void onError(UiError arg0) {
											
										}					
									});
									// The dialog closes right away without waiting for the gift
									// call to finish.
									dialog.cancel();
								}  
							});
						}
						if(CanAskGift(data.openid)){
							b.setNeutralButton("索要", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									UsageLog.instance().sendMessage("QQ_ask");
									AuthManager.instance().ASkGift(context.getString(R.string.ask_gift_content), context.getString(R.string.ask_gift), 1, data.openid, new IUiListener(){

										@Override
										public void onCancel() {
											
										}

										@Override
										public void onComplete(JSONObject arg0) {
											AppUtils.instance().incAskGiftCount(data.openid);
											notifyDataSetChanged();
										}

										@Override
										public void onError(UiError arg0) {
											
										}					
									});
									dialog.cancel();
								}  
							});
						}
						b.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {  
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
								UsageLog.instance().sendMessage("Close_gift_No");
							}  
						});
						b.show();				
					}
				});
				// Visibility is recomputed on every bind, so after a counter changes and
				// notifyDataSetChanged runs, the button hides for a friend with both actions used.
				if(!CanAskGift(data.openid) && !CanSendGift(data.openid)){
					rowView.findViewById(R.id.get_or_send_gift_bt).setVisibility(View.INVISIBLE);
				}
				else{
					rowView.findViewById(R.id.get_or_send_gift_bt).setVisibility(View.VISIBLE);
				}
				
			}
		}catch(Exception e){
			
		}
		return rowView;
	}
	
	private void _Setinfo(FriendInfo info){
		// A null info or friend list keeps the previous rows and skips the notify, but the
		// server's RefreshComplete still fires.
		if(info != null && info.mInstalledFriendArrayList != null)
		{
			mInstallPlayerlist = new ArrayList<PKinfo>();
			for(int i = 0; i < info.mInstalledFriendArrayList.size(); i++)
			{
				PKinfo ainfo = info.mInstalledFriendArrayList.get(i);
				if(Challenger.canPk(ainfo.openid))
				{
					mInstallPlayerlist.add(ainfo);
				}
			}
		
			notifyDataSetChanged();
		}
		if(mServer != null)
		{
			mServer.RefreshComplete();
		}
	}
	
	public void updateData(FriendInfo info)
	{
		// A non-null info is applied at once; otherwise the friend list is requested and whatever
		// the callback delivers, including null, goes through _Setinfo.
		if(info != null){
			_Setinfo(info);	
		}
		else{
			GameManager.instance().RequestFriendList(new IRequstFriendListListener() {
				@Override
				public void Docomplete(FriendInfo info) {
					_Setinfo(info);
		
				}
			});
		}
	}
}
