/*
 * Lists today's reward tasks from the server, showing up to 30 rows. When today's list is empty,
 * it shows a single "finished" row naming tomorrow's tasks. updateRewards fetches the "today" and
 * "tomorrow" arrays and starts a one-second Timer that counts down remain_time on online rewards.
 * The timer posts UI refreshes through the Handler and stops once nothing is left to count.
 * Tapping a reward's button marks it "ing", sends a "task" request, and then sets the status to
 * "done" or clears it. A successful claim schedules a refetch one second later.
 */
package com.ixronia.Challenger.adapters;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.AppUtils;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.IDialogServer;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class RewardListAdapter extends BaseAdapter {
	private  Context context = null;
	/**
	 * Stays null until the first server reply, so getCount returns 0 until then.
	 */
	private ArrayList<DTWData.DTWObject> mRes = null;
	private ArrayList<DTWData.DTWObject> mResTomorrow = null;
	private IDialogServer mServer = null;
	/**
	 * Created by the fetch callback only when none exists, and set back to null by its own task
	 * once no countdown remains.
	 */
	Timer timer;
	public RewardListAdapter(Context context) {
		super();
		this.context = context;
		// Runs before setDialogServer can be called, so the first fetch calls neither Wait nor
		// RefreshComplete.
		updateRewards();
	}
	
	public void setDialogServer(IDialogServer serv) {
		mServer = serv;
	}

	/**
	 * Worked cases: null gives 0 rows, an empty list gives 1 row (the finished row), and 45
	 * rewards give 30 rows.
	 */
	public int getCount() {
		int count = 0;
		if (mRes != null) {
			if (mRes.size() == 0) {
				count = 1;
			}else {
				count = Math.min(mRes.size(), 30);
			}
		}
		return count;
	}

	/**
	 * getView reads mRes directly, so items are never fetched through this method.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so posted runnables run
	 * on that thread rather than on the Timer's thread.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRefreshUIRunnable = new Runnable() {
		public void run() {
			RewardListAdapter.this.notifyDataSetChanged();
		}
	};
	
	/**
	 * The refetch is skipped while any reward is still "ing", because a refetch would replace mRes
	 * and lose the status of a claim that is still pending.
	 */
	private Runnable mRefreshRunnable = new Runnable() {
		public void run() {
			boolean bCan = true;
			for (DTWData.DTWObject iter : mRes) {
				if (iter.get("d").getStrValue("status", "").equalsIgnoreCase("ing")) {
					bCan = false;
					break;
				}
			}
			if (bCan) {
				updateRewards();
			}
		}
	};
	
	private void delayRefresh() {
		// Removing the pending runnable first collapses several successful claims within one
		// second into a single refetch, one second after the last claim.
		mHandler.removeCallbacks(mRefreshRunnable);
		mHandler.postDelayed(mRefreshRunnable, 1000);
	}
	
	public void updateRewards() {		
		if( mServer != null ) {
			// Wait before the request is paired with RefreshComplete in the callback.
			mServer.Wait();
		}
		GameManager.instance().RequestRewardTask(false,new DTWData.IDTWDataListener() {
			public void docomplete(int result, DTWData.DTWObject data) {
				mRes = data.getArrayListValue("today");
				mResTomorrow = data.getArrayListValue("tomorrow");
				// If a timer is already running, it keeps ticking and reads the new mRes on its
				// next tick, because it reads the field each time.
				if (timer == null) {
					timer = new Timer();
					// The first tick comes after 1000 ms, then one every 1000 ms. An online reward
					// at 3 goes 3→2, 2→1, 1→0, and the fourth tick finds nothing above 0 and
					// cancels the timer.
					timer.schedule(new TimerTask() {
						public void run() {
							boolean hastimer = false;
							for (DTWData.DTWObject iter : mRes) {
								if (iter.getIntValue("t") == Constant.Reward_Online) {
									DTWData.DTWObject info = iter.get("d");
									if (info.hasKey("remain_time")) {
										int t = info.getIntValue("remain_time", -1);
										if (t > 0) {
											info.put("remain_time", t-1);
											hastimer = true;
										}
									}
								}
							}
							// This runs on the Timer thread, so the refresh is posted to the
							// Handler instead of calling notifyDataSetChanged here.
							mHandler.post(mRefreshUIRunnable);
							if (!hastimer) {
								timer.cancel();
								timer = null;
							}
						}
					}, 1000, 1000);
				}
				RewardListAdapter.this.notifyDataSetChanged();
				if( mServer != null ) {
					mServer.RefreshComplete();
				}
			}
		});
	}

	/**
	 * The first matching key wins, in the order written. "c" sets only the amount and leaves the
	 * image from the layout. If no key matches, neither view is changed.
	 */
	private void setImage(DTWData.DTWObject info,ImageView vImag,TextView vNum)
	{
		if(info.hasKey("c")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("c")));
		}else
		if( info.hasKey("p_sa")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("p_sa")));
			vImag.setImageResource(R.drawable.shop_magic_a);
		}else
		if( info.hasKey("p_sb")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("p_sb")));
			vImag.setImageResource(R.drawable.shop_magic_b);
		}else
		if( info.hasKey("p_sc")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("p_sc")));
			vImag.setImageResource(R.drawable.shop_magic_c);
		}else
		if( info.hasKey("p_sd")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("p_sd")));
			vImag.setImageResource(R.drawable.shop_magic_d);
		}else
		if(info.hasKey("b")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("b")));
			vImag.setImageResource(R.drawable.shop_gift_coin);
		}else
		if(info.hasKey("t")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("t")));
			vImag.setImageResource(R.drawable.shop_hp);
		}else
		if(info.hasKey("tl")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("tl")));
			vImag.setImageResource(R.drawable.shop_hp_max);
		}else
		if(info.hasKey("qc_p")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("qc_p")));
			vImag.setImageResource(R.drawable.shop_special_answer_card);
		}else
		if(info.hasKey("p_finger")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("p_finger")));
			vImag.setImageResource(R.drawable.shop_golden_finger);
		}else
		if(info.hasKey("p_eraser")) {
			String szFmt = ",####";
			vNum.setText(AppUtils.formatNumber(szFmt,info.getIntValue("p_eraser")));
			vImag.setImageResource(R.drawable.shop_eraser);
		}
	}
	
	/**
	 * Worked example: 3725 gives hours 3725/3600 = 1 ("01:"), rest 125 gives minutes 2 ("02:"),
	 * and seconds 5 give "05", so the result is "01:02:05". Hours of 10 or more get no padding,
	 * for example 36000 gives "10:00:00".
	 */
	private String intTimeToString(int time) {
		String reString = "";
		if(time/3600<10) {
			reString += "0" + time/3600 + ":";
		} else {
			reString += time/3600 + ":";
		}
		int rest = time%3600;
		if(rest/60<10) {
			reString += "0" + rest/60 + ":";
		} else {
			reString += rest/60 + ":";
		}
		int sec = rest%60;
		if(sec<10) {
			reString += "0" + sec;
		} else {
			reString += sec;
		}
		return reString;
	}
	
	/**
	 * The passed view is not reused, so every row is inflated fresh and no earlier row's state can
	 * carry over.
	 */
	public View getView(final int position, View conview, ViewGroup parent) {
		View convertView = null;
		try {
			// With no rewards today, the single row joins tomorrow's titles with "、"; if
			// mResTomorrow is null, the text is empty.
			if( mRes == null || mRes.size() <= 0) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.reward_list_finished, null);
				String sInfo = "";
				TextView text = (TextView)convertView.findViewById(R.id.tv_reward_tomorrow);
				if (mResTomorrow != null) {
					for(int i=0; i<mResTomorrow.size(); i++) {
						if(i>0) {
							sInfo += "、";  
						}
						sInfo += mResTomorrow.get(i).get("d").getStrValue("title");
					}
				}
				text.setText(sInfo);
				return convertView;
			}
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.reward_list_item, null);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_reward);
			TextView text = (TextView) convertView.findViewById(R.id.tv_reward_num);
			TextView textreason = (TextView) convertView.findViewById(R.id.tv_reward_reason);
			final View getReward = convertView.findViewById(R.id.btn_get_reward);
			TextView timerTextView = (TextView) convertView.findViewById(R.id.tv_timer);
			View progressBar = convertView.findViewById(R.id.progressbar);
			final DTWData.DTWObject item = mRes.get(position);
			final String id = item.getStrValue("id");
			final int type = item.getIntValue("t");
			final DTWData.DTWObject info = item.get("d");
			// An online reward that is still counting shows the countdown and hides the claim
			// button.
			if (type == Constant.Reward_Online && info.getIntValue("remain_time", 0) > 0) {
				convertView.findViewById(R.id.tv_timertext).setVisibility(View.VISIBLE);
				getReward.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				convertView.findViewById(R.id.rewardstate).setVisibility(View.GONE);
				timerTextView.setVisibility(View.VISIBLE);
				timerTextView.setText(intTimeToString(info.getIntValue("remain_time")));
			}
			else {
				convertView.findViewById(R.id.rewardstate).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.tv_timertext).setVisibility(View.GONE);
				timerTextView.setVisibility(View.GONE);
				// "ing" shows a disabled button with progress, "done" hides the button, and any
				// other status, including none, shows an enabled button.
				if (info.getStrValue("status","").equalsIgnoreCase("ing")) {
					getReward.setEnabled(false);
					getReward.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
				}
				else if (info.getStrValue("status","").equalsIgnoreCase("done")) {
					getReward.setEnabled(false);
					getReward.setVisibility(View.INVISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}else {
					getReward.setEnabled(true);
					getReward.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
				}
			}
			getReward.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					UsageLog.instance().sendMessage("GetReward", info.getStrValue("title"), info.getStrValue("desc"));
					// Marking "ing" before sending makes the redraw disable the button, which
					// blocks repeat taps, and holds off any delayed refetch.
					info.put("status", "ing");
					
					RewardListAdapter.this.notifyDataSetChanged();
					
					Bundle dataparams = new Bundle();
					dataparams.putString("opt", "do");
					// A festival reward sends no tid. A type matching none of these four sends
					// only opt.
					if (type == Constant.Reward_Daily) {
						dataparams.putString("type", "daily");
						dataparams.putString("tid", id);
					}else if (type == Constant.Reward_Festival) {
						dataparams.putString("type", "festival");
					}else if (type == Constant.Reward_User) {
						dataparams.putString("type", "user");
						dataparams.putString("tid", id);
					}else if (type == Constant.Reward_Online) {
						dataparams.putString("type", "online");
						dataparams.putString("tid", id);
					}
					DTWData.instance().RemoteGet("task", dataparams, new DTWData.IDTWDataListener() {
						public void docomplete(int result, DTWData.DTWObject data) {
							// On failure the status is cleared, so the button becomes enabled
							// again for a retry.
							if( result == DTWData.SUCCESS ) {
								info.put("status", "done");
								delayRefresh();
							}else {
								info.put("status", "");
								TipManager.instance().ShowRelease(R.string.reward_error);
							}
							RewardListAdapter.this.notifyDataSetChanged();
						}
					});
				}
			});
			TextView stateTextView = (TextView)convertView.findViewById(R.id.rewardstate);
			
			// The text is always reward_done. It shows only outside the countdown branch, while a
			// "done" status hides the button.
			stateTextView.setText(R.string.reward_done);
			textreason.setText(info.getStrValue("desc"));
			// The reward's "value" object decides the icon and the amount shown.
			DTWData.DTWObject rr = info.get("value");
			setImage(rr,image,text);
			return convertView;
		} catch (Exception e) {
		}
		return convertView;
	}

}
