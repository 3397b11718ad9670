/*
 * Backs a ListView of chat messages with one opponent, whose openid and face image URL come from
 * the PKinfo. A Timer fires every 5000 ms, starting at once, and each tick posts updateData onto
 * the handler's thread. updateData fetches remote messages, appends them to MessageManager, then
 * reloads the whole list through showMessages, which swaps in the new list only when it is longer.
 * The handler receives empty message 0 at construction and message 1 after every non-first reload.
 * stopUpdateTimer must be called when the screen goes away, or the timer keeps posting updates.
 */
package com.ixronia.Challenger.chat;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.MessageManager;
import com.ixronia.Challenger.type.IGetMessageListener;
import com.ixronia.Challenger.type.MessageInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatMsgViewAdapter extends BaseAdapter {
	private List<MessageInfo> mMsgList = null;
	private String openid = null;
	private String opHeadUrl = null;
	private LayoutInflater mInflater;
	private Handler mHandler = null;

	private Timer timer = null;
	final long period = 5000;// 刷新间隔
	private ListView mview = null;
	private Context ctx;

	public ChatMsgViewAdapter() {
	}

	public ChatMsgViewAdapter(Context ctx, PKinfo p, Handler handler,
			ListView v) {
		this.ctx = ctx;
		openid = p.openid;
		opHeadUrl = p.facename;
		mHandler = handler;
		mview = v;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(0);
		}
		// Polling starts right away, because the first tick has delay 0.
		startUpdateTimer();
	}

	public void updateData() {
		// On the first call the list is still null, so stored messages are shown first, without
		// signalling the handler, before the remote fetch runs.
		if (mMsgList == null) {
			showMessages(true);
		}
		if (openid != null && openid.length() > 0) {
			GameManager.instance().RequestFetchChat(openid,
					new DTWData.IDTWDataListener() {
						public void docomplete(int ret, DTWData.DTWObject obj) {
							if (ret == DTWData.SUCCESS && !obj.empty()) {
								ArrayList<DTWData.DTWObject> aobj = obj
										.getArrayListValue("msg");
								// Each entry holds JSON text under "c" whose "m" is the message
								// body, while "t" on the entry itself is its time; every remote
								// message is appended with 1 as the last argument.
								for (DTWData.DTWObject o : aobj) {
									String m = o.getStrValue("c");
									DTWData.DTWObject content = DTWData.instance()
											.newDataObject().fromJSONString(m);
									MessageManager.instance().AppendMessage(
											openid, content.getStrValue("m"),
											o.getStrValue("t"),
											1);
								}
							}
							// This runs even when the fetch failed or returned nothing, so the
							// handler still gets message 1 on every poll.
							showMessages(false);
						}
					});
		}
	}

	/**
	 * Shows a message the user just sent without waiting for the next poll, using the current time
	 * in milliseconds as its time string. mMsgList must already have been set by showMessages, or
	 * add throws NullPointerException.
	 */
	public void appendLocalMessageAndShow(String m) {
		mMsgList.add(new MessageInfo(String
				.valueOf(new Date().getTime()), m, 0, UserData.instance()
				.GetUserInfo().getStrValue("openid"),
				1));
		ChatMsgViewAdapter.this.notifyDataSetChanged();
		if (mMsgList.size() > 0) {
			mview.setSelection(mMsgList.size() - 1);
		}
	}

	public void showMessages(final boolean First) {
		if (openid != null && openid.length() > 0) {
			MessageManager.instance().GetMessage(openid,
					new IGetMessageListener() {
						public void DoComplete(ArrayList<MessageInfo> alist) {
							if (mHandler != null && !First) {
								mHandler.sendEmptyMessage(1);
							}
							// The list is replaced only when the new one has more entries. For
							// example, 5 shown and 5 fetched leaves the view untouched, while 6
							// fetched swaps the list in and scrolls to the last row.
							if (alist != null
									&& (mMsgList == null || mMsgList.size() < alist
											.size())) {
								mMsgList = alist;
								ChatMsgViewAdapter.this.notifyDataSetChanged();
								if (mMsgList.size() > 0) {
									mview.setSelection(mMsgList.size() - 1);
								}
							}
						}
					});
		}
	}

	protected void startUpdateTimer() {
		// The null check keeps repeated calls from starting a second timer; stopUpdateTimer resets
		// the field to null so polling can be started again.
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new UpdateTask(), 0, period);
		}
	}

	public void stopUpdateTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class UpdateTask extends TimerTask {
		public void run() {
			// A TimerTask runs on the Timer's own thread, so the work is posted to the handler;
			// without a handler no polling happens.
			if (mHandler != null) {
				mHandler.post(new Runnable() {
					public void run() {
						updateData();
					}
				});
			}
		}
	}

	public int getCount() {
		return mMsgList == null ? 0 : mMsgList.size();
	}

	public Object getItem(int position) {
		return mMsgList == null ? null : mMsgList.get(position);
	}

	public long getItemId(int position) {
		return mMsgList == null ? 0 : position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (mInflater == null) {
			mInflater = LayoutInflater.from(ctx);
		}
		if (mMsgList == null) {
			return null;
		}

		MessageInfo talk = mMsgList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.dlg_chat_list_item, null);
		}

		ImageView headImg = (ImageView) convertView.findViewById(R.id.iv_head);

		TextView tvMy = (TextView) convertView.findViewById(R.id.tv_msg_my);
		TextView tvHis = (TextView) convertView.findViewById(R.id.tv_msg_his);

		String s = talk.message;
		SpannableString string = null;
		try {
			string = ExpressionUtil.getExpressionString(ctx, s, Constant.zhengze);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (string == null) {
			return null;
		} else {
			// When msgtome is 0, the text goes in the user's own bubble with the user's head image
			// from key "f"; any other value uses the opponent's bubble and opHeadUrl. Both
			// branches set every visibility because a recycled row may come from either kind.
			if (talk.msgtome == 0) {
				tvMy.setText(string);
				tvHis.setVisibility(View.GONE);
				convertView.findViewById(R.id.space_his).setVisibility(
						View.GONE);
				tvMy.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.space_my).setVisibility(
						View.VISIBLE);
				BitmapManager.INSTANCE.setImageAndRequestNormalSize(headImg, UserData.instance()
						.GetUserInfo().getStrValue("f"));
			} else {
				tvHis.setText(string);
				tvHis.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.space_his).setVisibility(
						View.VISIBLE);
				tvMy.setVisibility(View.GONE);
				convertView.findViewById(R.id.space_my)
						.setVisibility(View.GONE);
				BitmapManager.INSTANCE.setImageAndRequestNormalSize(headImg, opHeadUrl);
			}
		}
		return convertView;
	}
}
