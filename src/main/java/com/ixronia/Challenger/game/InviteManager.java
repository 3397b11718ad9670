/*
 * Wraps the platform friend-invite flow: it forwards picked openids to the caller's listener, then
 * for a non-empty pick logs the count and, in PK mode, opens the pack chooser with a copy of the
 * list.
 */
package com.ixronia.Challenger.game;

import android.app.Activity;

import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.dialogs.DlgChoosePack;
import com.ixronia.Challenger.type.IInviteFriendListener;

import java.util.ArrayList;

public class InviteManager 
{	
	private static final InviteManager manager = new InviteManager();
	
	public static InviteManager instance()
	{
		return manager;
	}
	
	public void Invite(final Activity ctx, final boolean isPK, final boolean bAddHP, final IInviteFriendListener listener)
	{
		AuthManager.instance().InViteFriend(ctx, new IInviteFriendListener() {			
			@Override
			public void doComplete(ArrayList<String> openids) {
				if(listener != null)
					listener.doComplete(openids);
				// A null or empty result skips both the dialog and the usage log.
				if(openids != null && openids.size() > 0)
				{
					ArrayList<String> nOpenidList = new ArrayList<String>();
					nOpenidList.addAll(openids);
					if(isPK)
						DlgChoosePack.show(ctx, null, false, nOpenidList);
					UsageLog.instance().sendMessage("Invite", String.valueOf(openids.size()));
				} 
			}
		});
	}
}
