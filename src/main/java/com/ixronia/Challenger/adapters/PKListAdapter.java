/*
 * Backs a ListView of open PK rows from one GetChallengerInfo snapshot. updateDataFromInfo picks
 * the my-turn list, the their-turn list or both. getView binds each row and chooses the action
 * button from the row's state string. Row actions start server calls through GameManager and mark
 * the PK busy in a set keyed by pkid, so a rebound row shows the spinner. When a call ends, the
 * adapter refreshes the main screen or closes the hosting dialog through the IDialogServer. Types
 * 3 and 4 fetch their own data in the constructor; types 1 and 2 wait for the main screen to push
 * it.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.PKGameMain;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.dialogs.DlgAddCoin;
import com.ixronia.Challenger.dialogs.DlgAnimation;
import com.ixronia.Challenger.dialogs.DlgChat2;
import com.ixronia.Challenger.dialogs.DlgOtherInfo;
import com.ixronia.Challenger.dialogs.DlgShop;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.GuideManager.GuideStep;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.GetChallengerInfo;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.type.IGetPKDetailListener;
import com.ixronia.Challenger.type.IRequstChanllengerListListener;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Open PKs, one row each. Types 1 and 2 are the main screen's my-turn and their-turn lists, fed by
 * updateDataFromInfo and capped in length; types 3 and 4 show both lists in DlgPKList and load
 * them on their own. The row button acts on the PK's state: accept (o-n), take back the buds
 * (b-b), collect the result (c-d) or wait (m-n).
 */
public class PKListAdapter extends BaseAdapter {
	private static final int LIST_TYPE_MY_TURN = 1;
	private static final int LIST_TYPE_THEIR_TURN = 2;
	/**
	 * Types 3 and 4 hold the same rows in the same order; they differ only in getFirstItemIndex.
	 */
	private static final int LIST_TYPE_ALL_IN_TURN_MYFIRST = 3;
	private static final int LIST_TYPE_ALL_IN_TURN_THEIRFIRST = 4;

	// Rows shown on the main screen; the rest are behind the "more" button
	private static final int MAX_MAIN_ROWS = 5;
	// HP an accepted PK costs, as in DlgOtherInfo
	private static final int ACCEPT_HP = 6;

	private Context context = null;
	private int mType = LIST_TYPE_MY_TURN;
	/**
	 * Replaced, never changed in place, by updateDataFromInfo, so a list already returned by
	 * getChallengers keeps its old rows after later updates.
	 */
	private ArrayList<PKinfo> mChallengers = new ArrayList<PKinfo>();
	// Rows of my turn at the head of a type 3/4 list
	private int mMyTurnCount = 0;
	// PKs whose request is under way: their button is disabled and the spinner shown
	private HashSet<String> mBusy = new HashSet<String>();
	/**
	 * Stays null unless setDialogServer is called; every use here checks for null, and it is
	 * passed on to DlgOtherInfo as it is.
	 */
	private IDialogServer mServer = null;

	public PKListAdapter(Context context, int type) {
		super();
		this.context = context;
		mType = type;
		if (isAllInTurn()) {
			// Answers after show() has set the dialog server
			GameManager.instance().RequestChallengerList(new IRequstChanllengerListListener() {
				@Override
				public void Docomplete(GetChallengerInfo info) {
					updateDataFromInfo(info);
				}
			});
		}
	}

	public void setDialogServer(IDialogServer serv)
	{
		mServer = serv;
	}

	private boolean isAllInTurn()
	{
		return mType == LIST_TYPE_ALL_IN_TURN_MYFIRST || mType == LIST_TYPE_ALL_IN_TURN_THEIRFIRST;
	}

	@Override
	public int getCount() {
		int size = mChallengers.size();
		// Example: 8 PKs on my turn show 5 rows on the main screen and all 8 in the dialog.
		return isAllInTurn() ? size : Math.min(MAX_MAIN_ROWS, size);
	}

	@Override
	public Object getItem(int position) {
		// Past the cap getItem answers null, even though the row is still in mChallengers.
		return position < getCount() ? mChallengers.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The row DlgPKList scrolls to: the first of their turn for type 4, else the top.
	 */
	public int getFirstItemIndex() {
		if (mType == LIST_TYPE_ALL_IN_TURN_THEIRFIRST) {
			// Example: mMyTurnCount 3 with 7 rows gives index 3, the first their-turn row. With
			// only the 3 my-turn rows it clamps to 2, and with no rows it gives 0.
			return Math.max(0, Math.min(mMyTurnCount, getCount() - 1));
		}
		return 0;
	}

	// Closes the "more" dialog, if this adapter is in one
	private void _CloseDialog()
	{
		if (mServer != null) {
			mServer.Close(null);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		try
		{
			// A recycled row keeps its old listeners and visibility, so every view below is reset
			// for this row, not only set when needed.
			if (convertView == null) {
				rowView = LayoutInflater.from(context).inflate(R.layout.pk_list_item, null);
			}

			final PKinfo info = mChallengers.get(position);

			ImageView ivHead = (ImageView) rowView.findViewById(R.id.pk_player_head);
			BitmapManager.INSTANCE.setImageAndRequestInAdapterNormalSize(this, ivHead, info.facename);
			ivHead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// While the guide runs, the head does nothing.
					if (GuideManager.instance().needGuide()) {
						return;
					}
					// Unread messages open the chat, otherwise the profile (which may close the
					// "more" dialog through mServer)
					if (info.messagecount > 0) {
						DlgChat2.start(context, info, true);
					}
					else {
						DlgOtherInfo.show(context, info.openid, info.facename, info.name, false, false, mServer);
					}
					UsageLog.instance().sendMessage("HP_head", info.state, null, info.openid);
				}
			});

			TextView tvName = (TextView) rowView.findViewById(R.id.pk_player_name);
			if (tvName != null) {
				tvName.setText(info.name);
			}

			TextView tvLevel = (TextView) rowView.findViewById(R.id.pk_player_level);
			if (tvLevel != null) {
				// Level 0 or less hides the label; the text is still set so a later bind only
				// needs to change visibility.
				tvLevel.setVisibility(info.level > 0 ? View.VISIBLE : View.GONE);
				tvLevel.setText("Lv." + info.level);
			}

			TextView tvQuestionName = (TextView) rowView.findViewById(R.id.pk_player_packagename);
			if (tvQuestionName != null) {
				tvQuestionName.setVisibility(View.VISIBLE);
				tvQuestionName.setText(info.packageName);
			}

			// INVISIBLE keeps the icon's space, so the row's layout is the same with or without
			// unread messages.
			rowView.findViewById(R.id.iv_has_msg).setVisibility(info.messagecount > 0 ? View.VISIBLE : View.INVISIBLE);

			// Buds staked on this PK
			TextView tvFlowernum = (TextView) rowView.findViewById(R.id.btn_pk_flower);
			tvFlowernum.setVisibility(info.gift > 0 ? View.VISIBLE : View.GONE);
			tvFlowernum.setText(String.valueOf(info.gift));

			// State, then loseme (my wins) vs winme (theirs) as in the finished list
			TextView tvStatus = (TextView) rowView.findViewById(R.id.pk_player_status);
			tvStatus.setText(_stateText(info.state) + " (" + AppUtils.formatNumber(",####", info.loseme)
					+ " vs " + AppUtils.formatNumber(",####", info.winme) + ")");

			rowView.findViewById(R.id.btn_delete).setVisibility(View.GONE);

			final Button btnDo = (Button) rowView.findViewById(R.id.btn_do_something);
			final View process = rowView.findViewById(R.id.progressbar);
			// Looked up by pkid on every bind, so the spinner follows the PK, not the recycled
			// view.
			boolean busy = mBusy.contains(info.pkid);
			process.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
			btnDo.setEnabled(!busy);
			// Cleared first, so a recycled row that was o-n does not keep its accept listener when
			// it now shows another state.
			btnDo.setOnClickListener(null);

			// States are matched exactly; any other value, m-n included, gets the disabled wait
			// button.
			if (info.state.equals("o-n")) {
				btnDo.setBackgroundResource(R.drawable.pk_accept_pk_btn);
				btnDo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// In the guide only the acceptPK step may use this button
						boolean guideAccept = GuideManager.instance().getGuideStep() == GuideStep.acceptPK;
						if (GuideManager.instance().needGuide() && !guideAccept) {
							return;
						}
						UsageLog.instance().sendMessage("HP_list", "accept");
						// HP is checked locally before the animation; below ACCEPT_HP the shop's
						// empty-HP dialog opens instead.
						if (Challenger.HasHp(ACCEPT_HP)) {
							// The guide step is marked finished only after the HP check passes, so
							// a player without HP stays on the step.
							if (guideAccept) {
								GuideManager.instance().setGuideStepFinished(GuideStep.acceptPK);
							}
							_acceptPK(info);
						}
						else {
							DlgShop.hpEmpty(context, ACCEPT_HP);
						}
					}
				});
			}
			else if (info.state.equals("b-b")) {
				btnDo.setBackgroundResource(R.drawable.pk_get_back_flower_btn);
				btnDo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GuideManager.instance().needGuide()) {
							return;
						}
						UsageLog.instance().sendMessage("HP_list", "getback");
						_getBackBud(info);
					}
				});
			}
			else if (info.state.equals("c-d")) {
				btnDo.setBackgroundResource(R.drawable.pk_check_result_btn);
				btnDo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (GuideManager.instance().needGuide()) {
							return;
						}
						UsageLog.instance().sendMessage("HP_list", "check");
						_checkResult(info);
					}
				});
			}
			else {
				// m-n: waiting for the opponent
				btnDo.setBackgroundResource(R.drawable.pk_wait_respond_static);
				btnDo.setEnabled(false);
			}
		}catch(Exception e){

		}

		return rowView;
	}

	private String _stateText(String state)
	{
		if (state.equals("o-n"))
			return context.getString(R.string.state_o_n);
		if (state.equals("b-b"))
			return context.getString(R.string.state_b_b);
		if (state.equals("c-d"))
			return context.getString(R.string.state_c_d);
		if (state.equals("m-n"))
			return context.getString(R.string.state_m_n);
		return "";
	}

	/**
	 * notifyDataSetChanged rebinds every row, which is how the spinner and the disabled button
	 * appear or go away.
	 */
	private void _setBusy(PKinfo info, boolean busy)
	{
		if (busy)
			mBusy.add(info.pkid);
		else
			mBusy.remove(info.pkid);
		notifyDataSetChanged();
	}

	// Plays the HP animation, then starts the PK that accepts this one (as DlgOtherInfo does)
	private void _acceptPK(final PKinfo info)
	{
		// The PK starts only from the dismiss listener, so it always follows the animation dialog
		// and never runs beside it.
		DlgAnimation.show(context, 4, ACCEPT_HP, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				UsageLog.instance().sendMessage("ANS_open", "accept");
				PKGameMain.start(context, ACCEPT_HP,
						new Playerinfo(info.name, info.openid, info.facename, info.friendtype,
								0, info.loseme, info.winme, info.level),
						0, "1", 0, info.pkid, null);
				_CloseDialog();
			}
		});
	}

	// Takes back the buds of a PK the opponent never answered; the lists reload either way
	private void _getBackBud(final PKinfo info)
	{
		_setBusy(info, true);
		GameManager.instance().RequestBringbud(info.pkid, info.openid, new DTWData.IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWData.DTWObject data) {
				_setBusy(info, false);
				// Reloads the main lists; a hosting dialog is closed, not updated.
				Challenger.Refresh();
				_CloseDialog();
			}
		});
	}

	// Fetches the finished PK and shows its result with the rewards
	private void _checkResult(final PKinfo info)
	{
		_setBusy(info, true);
		GameManager.instance().RequestPKDetail(info.pkid, new IGetPKDetailListener() {
			@Override
			public void Docomplete(PKDetail detail) {
				GameManager.instance().UnRequestPKDetail(this);
				_setBusy(info, false);
				// A null detail (failed fetch or parse) clears the spinner and shows nothing.
				if (detail == null) {
					return;
				}
				String win = "win";
				// Example: scores 80 vs 95 log lose, 95 vs 95 log draw, and 95 vs 80 log win.
				if (detail.mUserScore < detail.mOpponentScore) {
					win = "lose";
				}
				else if (detail.mUserScore == detail.mOpponentScore) {
					win = "draw";
				}
				UsageLog.instance().sendMessage("PK_RES", "reward", win);

				// A negative gift tells DlgAddCoin the buds are collected, as DlgOtherInfo passes it
				PKinfo newinfo = new PKinfo(info);
				newinfo.gift = -newinfo.gift;
				DlgAddCoin.show(context, newinfo, detail, null);
				_CloseDialog();
			}
		});
	}

	/**
	 * Takes this adapter's side from info (both sides for types 3/4, my turn first), then tells the
	 * main screen or the dialog that the data is in. A null info keeps the old rows.
	 */
	public void updateDataFromInfo(GetChallengerInfo info)
	{
		if (info != null) {
			ArrayList<PKinfo> list = new ArrayList<PKinfo>();
			// Type 1 takes only myturnlist, type 2 only theirturnlist, types 3 and 4 both. For
			// example, 3 my-turn and 4 their-turn PKs give 7 rows with mMyTurnCount 3.
			if (mType != LIST_TYPE_THEIR_TURN && info.myturnlist != null) {
				list.addAll(info.myturnlist);
			}
			// For type 2 this is 0, since nothing has been added at this point.
			mMyTurnCount = list.size();
			if (mType != LIST_TYPE_MY_TURN && info.theirturnlist != null) {
				list.addAll(info.theirturnlist);
			}
			mChallengers = list;
			notifyDataSetChanged();
		}

		// Completion is reported even when info is null, so waiting UI is lifted after a failure
		// too.
		if (isAllInTurn()) {
			if (mServer != null) {
				mServer.RefreshComplete();
			}
		}
		else {
			// Sizes the main lists and lifts the waiting layer
			Challenger.RefreshComplete();
		}
	}

	/**
	 * The whole list of this adapter, including rows past the cap.
	 */
	public ArrayList<PKinfo> getChallengers() {
		// Returns the adapter's own list object; the next update replaces it rather than changing
		// it.
		return mChallengers;
	}
}
