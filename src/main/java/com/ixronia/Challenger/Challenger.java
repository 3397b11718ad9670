/*
 * Drives the app's main screen: a header with the player's name, head image, coins, HP and level,
 * three collapsible challenge lists (my turn, their turn, finished), and buttons that open
 * dialogs. The running instance is kept in the static sChallenger, which onCreate and onResume set
 * and onPause, onDestroy and Logout clear, so the static helpers used by other screens do nothing
 * while this screen is not in front. updateDatas requests user info, reward info and the
 * challenger list; user info comes back through _OnUserInfoChange, which fills the header.
 * RefreshComplete, a static entry point, sizes the lists via measureHeight and refreshUI and hides
 * the waiting layer. Most buttons and sections are gated on the current GuideManager step, and
 * onGuideStepChanged reloads everything when that step moves.
 */
package com.ixronia.Challenger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.qq.ads.AdRequest;
import com.qq.ads.AdServiceManager;
import com.qq.ads.AdSize;
import com.qq.ads.AdView;
import com.umeng.analytics.MobclickAgent;
import com.ixronia.Challenger.Controller.NoticeManager;
import com.ixronia.Challenger.Controller.PhotoManager;
import com.ixronia.Challenger.Controller.PreferActivity;
import com.ixronia.Challenger.Controller.SoundManager;
import com.ixronia.Challenger.Controller.UmengFeedbackManager;
import com.ixronia.Challenger.adapters.PKFinishedListAdapter;
import com.ixronia.Challenger.adapters.PKListAdapter;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.control.MarqueeText;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.DTWParams;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.data.DTW_UpdateConfig;
import com.ixronia.Challenger.data.HistoryPKDataManager;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.dialogs.DlgChoosePack;
import com.ixronia.Challenger.dialogs.DlgDailyReward;
import com.ixronia.Challenger.dialogs.DlgError;
import com.ixronia.Challenger.dialogs.DlgLeaderboard;
import com.ixronia.Challenger.dialogs.DlgLeaderboardEntrance;
import com.ixronia.Challenger.dialogs.DlgMsgCenter;
import com.ixronia.Challenger.dialogs.DlgNewGame;
import com.ixronia.Challenger.dialogs.DlgPKList;
import com.ixronia.Challenger.dialogs.DlgSelfInfo;
import com.ixronia.Challenger.dialogs.DlgShop;
import com.ixronia.Challenger.game.Constant;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.GuideManager;
import com.ixronia.Challenger.game.GuideManager.GuideStep;
import com.ixronia.Challenger.game.GuideManager.IGuideStepChangedListener;
import com.ixronia.Challenger.game.InviteManager;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.game.LogWatcher;
import com.ixronia.Challenger.game.MessageManager;
import com.ixronia.Challenger.game.OptionManager;
import com.ixronia.Challenger.game.SyncManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.ActivityInfo;
import com.ixronia.Challenger.type.FriendInfo;
import com.ixronia.Challenger.type.GetChallengerInfo;
import com.ixronia.Challenger.type.IGetOnlineUserListener;
import com.ixronia.Challenger.type.IRequstChanllengerListListener;
import com.ixronia.Challenger.type.IRequstFriendListListener;
import com.ixronia.Challenger.type.OnlineUserInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.QQGiftInfo;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.Challenger.util.ExitToastHandler;
import com.ixronia.Challenger.util.ForceUpdateHander;
import com.ixronia.Challenger.util.JSONUtil;
import com.ixronia.Challenger.util.ReadSaveUtil;
import com.ixronia.Challenger.util.StringUtil;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.Challenger.util.UmengUtils;
import com.ixronia.Challenger.util.UncaughtExceptionHandler;
import com.ixronia.Challenger.util.UpdateUtil;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Challenger  extends Activity implements IGuideStepChangedListener{
	/**
	 * Set in onCreate from the resources; measureHeight reads its density for list row heights and
	 * showSysMsg reads its widthPixels, so both need onCreate to have run first.
	 */
	static DisplayMetrics mDisplayMetrics = null;

	/**
	 * Together these two counters decide when the rank-change bubble appears: the first is the
	 * number of rounds needed, the second counts rounds since the leaderboard was last opened or
	 * the cycle last restarted.
	 */
	private static int mPlayedRoundsToShowLeaderboard = 4;
	private static int mPlayedRoundsFromLastShowLeaderboard = 0;
	/**
	 * Counts one finished round and toggles the bubble. With the threshold at 4: calls 1 to 3
	 * change nothing, call 4 makes the counter equal 4 and shows the bubble, and call 5 makes it
	 * 5, which is past the threshold, so the counter drops to 1 and the bubble hides. Any failed
	 * view lookup, for example when sChallenger is null, is swallowed.
	 */
	public static void playedOnce(){
		mPlayedRoundsFromLastShowLeaderboard ++;
		if(mPlayedRoundsFromLastShowLeaderboard == mPlayedRoundsToShowLeaderboard){
			try{
				sChallenger.findViewById(R.id.tv_rank_change_bubble).setVisibility(View.VISIBLE);
			}
			catch(Exception e){
			}
		}
		else if(mPlayedRoundsFromLastShowLeaderboard > mPlayedRoundsToShowLeaderboard){
			try{
				// The round that overshot counts as round 1 of the next cycle, so the bubble comes
				// back after three more rounds.
				mPlayedRoundsFromLastShowLeaderboard = 1;
				sChallenger.findViewById(R.id.tv_rank_change_bubble).setVisibility(View.GONE);
			}
			catch(Exception e){
			}
		}
	}	
	/**
	 * Restarts the round count. If the bubble was showing when the leaderboard opened, the bubble
	 * hides and the threshold rises from 4 to 8. Nothing else in this class writes the threshold,
	 * so it stays at 8 for the rest of the process.
	 */
	public static void leaderboardOpened(){
		mPlayedRoundsFromLastShowLeaderboard = 0;
		try{
			if(sChallenger.findViewById(R.id.tv_rank_change_bubble).getVisibility() == View.VISIBLE){
				sChallenger.findViewById(R.id.tv_rank_change_bubble).setVisibility(View.GONE);
				mPlayedRoundsToShowLeaderboard = 8;
			}
		}
		catch(Exception e){
		}
	}
	
	/**
	 * Epoch milliseconds of the last updateDatas call; zero means no refresh has happened yet. The
	 * scroll view's touch listener compares against it to decide when to refresh again.
	 */
	private static long mLastRefreshTime = 0;
	/**
	 * Refers to the screen while it is resumed, and is null while it is paused or destroyed. Every
	 * static helper checks it before touching views.
	 */
	static Challenger sChallenger = null;
	public static Challenger getChallenger(){
		return sChallenger;
	}
	/**
	 * Adapter for the my-turn list, created with mode 1 in initListViews. canPk, UpdateLocal and
	 * checkHaveNewMsg read its challengers, and measureHeight uses its count to size the list.
	 */
	public PKListAdapter myTurnAdapter = null;
	/**
	 * Adapter for the their-turn list, created with mode 2. When it is searched for a given
	 * opponent, it is checked before the my-turn adapter.
	 */
	public PKListAdapter theirTurnAdapter = null;
	public PKFinishedListAdapter finishedAdapter = null;
	/**
	 * Held in a field so that onDestroy can unregister the same listener instance that onCreate
	 * registered.
	 */
	private UserData.IUserInfoChangeListener mUserInfoChangeListener = null;
	
	/**
	 * Builds a QQGiftInfo from the single-letter JSON keys of a gift extra. "s" equal to 1 marks
	 * bsend, and "t" falls back to Constant.Gift_HP. If sgift is not valid JSON, the exception is
	 * logged and null is returned, and DoQQgift then ignores it.
	 */
	private QQGiftInfo ParseQQgift(String sgift){
		QQGiftInfo info = null;
		try {
			JSONObject obj = new JSONObject(sgift);
			info = new QQGiftInfo();
			info.bsend = JSONUtil.GetJSONInt(obj, "s", 0) == 1;
			info.name = JSONUtil.GetJSONString(obj, "n");
			info.send_openid = JSONUtil.GetJSONString(obj, "o");
			info.receive_openid = JSONUtil.GetJSONString(obj, "r");
			info.type = JSONUtil.GetJSONInt(obj, "t", Constant.Gift_HP);
		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}
	    
		return info;
	}
	
	public static void inviteFriend(boolean isPK, boolean bAddHP){
		if(sChallenger != null)
			sChallenger.inviteFriends(isPK, bAddHP);
	}
	/**
	 * Shows a server message in the marquee at the top. The call is ignored when the message is
	 * null or empty, when no screen is resumed, or when the guide has not reached finish. The view
	 * work is posted to the main-thread handler, so any thread may call this. Text that needs
	 * scrolling starts 1 s later, repeats three times, and then hides through the finish listener.
	 * Text that fits stays visible for 10 s and is then hidden.
	 */
	public static void showSysMsg(final String msg){
		if(msg != null && !msg.equals("") && sChallenger != null){
				// This check runs on the caller's thread, before anything is posted, so a message
				// sent during the guide is dropped rather than queued.
				if(!sChallenger._canUseMsgCenterButtonAccordingToGuideStep()){
					return;
				}
		Runnable r = new Runnable(){
			public void run(){
				if(sChallenger != null){
					MarqueeText tvmsg = (MarqueeText)sChallenger.findViewById(R.id.tv_msg);
						if(tvmsg != null){
						tvmsg.setVisibility(View.VISIBLE);
						// The width, reset and text are all applied before needScroll is asked, so
						// the scroll decision depends on this message and on the screen width.
						tvmsg.setFullWidth(mDisplayMetrics.widthPixels);
						tvmsg.stopAndReset();
						tvmsg.setText(msg);
						if(tvmsg.needScroll()){
							tvmsg.setMarqueeRepeatLimit(3);
							tvmsg.setOnMarqueeFinishListener(new MarqueeText.OnMarqueeFinishListener() {
								
								@Override
								public void onMarqueeFinish() {
									if(sChallenger != null){
										View vMsg = sChallenger.findViewById(R.id.tv_msg);
										if(vMsg != null){
											vMsg.setVisibility(View.GONE);
										}
									}
								}
							});
							// Each delayed runnable looks the screen up again through sChallenger,
							// because the activity may have paused during the delay, and in that
							// case nothing happens.
							sChallenger.handler.postDelayed(new Runnable(){
								public void run(){
									if(sChallenger != null){
										View vMsg = sChallenger.findViewById(R.id.tv_msg);
										if(vMsg != null){
											// View.findViewById returns the view itself when its
											// own id matches, so this resolves to the same tv_msg
											// view found just above.
											MarqueeText tvmsg = (MarqueeText)vMsg.findViewById(R.id.tv_msg);
											if(tvmsg != null)
												tvmsg.startScroll();
										}
									}
								}
							}, 1000);
						}
						else {
							// Text that fits without scrolling is hidden after a fixed 10000 ms.
							sChallenger.handler.postDelayed(new Runnable(){
								public void run(){
									if(sChallenger != null){
										View vMsg = sChallenger.findViewById(R.id.tv_msg);
										if(vMsg != null)
											vMsg.setVisibility(View.GONE);
									}
								}
							}, 10000);
						}}}
		}};
		
				// The handler was created on the main thread along with the activity, so r always
				// runs on the UI thread.
				sChallenger.handler.post(r);
			}
	}
	/**
	 * Returns false when no screen is resumed, so any HP check made while paused fails.
	 */
	public static boolean HasHp(int hpNumber)
	{
		if(sChallenger != null)
			return sChallenger.hasHpLocal(hpNumber);
		
		return false;
	}
	/**
	 * A cache of friend lists keyed by a player's openid. Each key is filled at most once, by
	 * InitFriendList. getFriendList returns null for any key that has not arrived yet.
	 */
	private static HashMap<String, ArrayList<PKinfo>> sFriendlist = new HashMap<String, ArrayList<PKinfo>>();
	public static ArrayList<PKinfo> getFriendList(String openid) {
		ArrayList<PKinfo> list = null;
		if(openid != null){
			if(sFriendlist == null)
				sFriendlist = new HashMap<String, ArrayList<PKinfo>>();
			if(sFriendlist != null && sFriendlist.containsKey(openid)){
				list = sFriendlist.get(openid);
			}
		}
		return list;
	}
	/**
	 * Returns true only if openid appears in the logged-in player's cached friend list. The answer
	 * is false for null or empty input and also false until InitFriendList has stored that list.
	 */
	public static boolean isFriend(String openid){
		boolean has = false;
		if(openid != null && openid.length() > 0){
			ArrayList<PKinfo> friends = getFriendList(AuthManager.instance().GetOpenid());
			if(friends != null && friends.size()>0){
				for(PKinfo info: friends){
					if(openid.equals(info.openid)){
						has = true;
						break;
					}
				}
			}
		}
		return has;
	}
	/**
	 * Does the same lookup as isFriend, but it skips null entries and does not reject an empty
	 * string. Like isFriend, it returns false while the list is still missing.
	 */
	public static boolean IsFriend(String OppoentOpenid) {
		if(OppoentOpenid != null){
			ArrayList<PKinfo> list = getFriendList(AuthManager.instance().GetOpenid());
			if(list != null){
				for(int i = 0; i < list.size(); i++){
					PKinfo info = list.get(i);
					if(info != null){
						String openidString = info.openid;
						if(openidString != null && openidString.equals(OppoentOpenid)){
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	/**
	 * Requests the friend list for openid only if it is not cached yet. The callback checks the
	 * key again so that a second request in flight cannot replace a list that is already stored. A
	 * null response or a null installed-friend list stores nothing, so the next call (onResume
	 * makes one) asks again.
	 */
	public static void InitFriendList(final String openid) {
		if(openid != null){
			if(sFriendlist == null)
				sFriendlist = new HashMap<String, ArrayList<PKinfo>>();
			if(sFriendlist != null && !sFriendlist.containsKey(openid)){
				GameManager.instance().RequestFriendList(new IRequstFriendListListener()
				{

					@Override
					public void Docomplete(FriendInfo info) {
						if(info != null && info.mInstalledFriendArrayList != null && !sFriendlist.containsKey(openid)){
							sFriendlist.put(openid, info.mInstalledFriendArrayList);
						}
					}
					
				});
			}
		}
	}
			
	public static void useHp(int use)
	{
		if(sChallenger != null)
			sChallenger.useHpLocal(use);
	}
	public static void addHp(int add)
	{
		if(sChallenger != null)
			sChallenger.addHpLocal(add);
	}
	public static void AddCoin(int count)
	{
		if(sChallenger != null)
			sChallenger.addCoinLocal(count);
	}
	/**
	 * Created with the activity on the main thread. Timer ticks and static callers post to it so
	 * that their view updates run on the UI thread.
	 */
	Handler handler = new Handler();
	/**
	 * Forces a fresh login. It shows a tip, blanks the stored dtw_config_path, logs out, and
	 * starts Splash with relogin=1. It then finishes this screen and clears sChallenger right
	 * away, so the static helpers stop working at once.
	 */
	public static void Logout(){
		if(sChallenger != null){
			TipManager.instance().Show(sChallenger.getString(R.string.need_relogin));
			AppUtils.instance().saveSharedString("application_persist","dtw_config_path","");
			Intent intent = new Intent();
			intent.setClass(sChallenger, Splash.class);
			intent.putExtra("relogin", 1);
			AuthManager.instance().Logout();
			sChallenger.startActivity(intent);
			sChallenger.finish();
			sChallenger = null;
		}
	}
	public static void Refresh() {
		if(sChallenger != null)
			sChallenger.updateDatas();
	}
	
	public static void RefreshFinishedRecords() {
		if(sChallenger != null)
			sChallenger.updateFinishedRecords();
	}
	
	/**
	 * Returns null until the first refreshRandomPlayers response has arrived.
	 */
	public static ArrayList<OnlineUserInfo> getOnlineUserList() {
		return mOnlineUserList;
	}
	
	static ArrayList<OnlineUserInfo> mOnlineUserList = null;
	/**
	 * Copies newList and removes every opponent that canPk rejects. It walks backwards so that
	 * removing an entry does not skip the one after it. It then refills the existing static list
	 * in place, so any caller holding mOnlineUserList sees the new contents.
	 */
	static void setOnlineUserList(ArrayList<OnlineUserInfo> newList){
		ArrayList<OnlineUserInfo> list = new ArrayList<OnlineUserInfo>(newList);
		for(int i = list.size()-1; list.size()>0 && i >= 0; i--)
		{
			OnlineUserInfo info = list.get(i);
			if(!canPk(info.id))
			{
				list.remove(i);
			}
		}
		if(mOnlineUserList == null)
			mOnlineUserList = new ArrayList<OnlineUserInfo>();
		
		mOnlineUserList.clear();
		mOnlineUserList.addAll(list);
	}
	/**
	 * Gives the listener the cached random opponents when every cached entry is still non-null and
	 * playable. If the cache is empty or any entry is stale, it fetches a new list first. A null
	 * listener only warms the cache, and onResume uses it that way.
	 */
	public static void requestRandomPlayers(IGetOnlineUserListener listener){
		if(mOnlineUserList == null || mOnlineUserList.isEmpty()){
			refreshRandomPlayers(listener);
		}
		else{
			boolean bNeedRefresh = false;
			for(OnlineUserInfo info : mOnlineUserList){
				if(info == null || !canPk(info.id)){
					bNeedRefresh = true;
					break;
				}
			}
			if(bNeedRefresh){
				refreshRandomPlayers(listener);
			}
			else if(listener != null){
				listener.doComplete(mOnlineUserList);
			}
		}
	}
	public static void refreshRandomPlayers(final IGetOnlineUserListener listener) {
		GameManager.instance().GetDefaultOnlineUser(new IGetOnlineUserListener(){
			@Override
			public void doComplete(ArrayList<OnlineUserInfo> list) {
				Challenger.setOnlineUserList(list);
				if(listener != null)
					listener.doComplete(mOnlineUserList);
			}});
		
	}
	/**
	 * Fetches a different set of opponents, then charges 100 coins under "d_changeplayer". The new
	 * list is stored and passed to the listener right away, whatever the charge result. Result
	 * code 11 from the charge only shows the not-enough-coins tip.
	 */
	public static void changeRandomPlayersWithCoinUsed(final IGetOnlineUserListener listener) {
		GameManager.instance().ChangeOnlineUser(new IGetOnlineUserListener(){
			@Override
			public void doComplete(ArrayList<OnlineUserInfo> list) {
				GameManager.instance().Deduct_ChangePlay("d_changeplayer", 100, new IDTWDataListener()
				{
					@Override
					public void docomplete(int c, DTWObject data) {
						// 11: not enough coins
						if(c == 11 && sChallenger != null){
							TipManager.instance().Show("金币不足,不够100!");
						}
					}}
				);	
				Challenger.setOnlineUserList(list);
				if(listener != null)
					listener.doComplete(mOnlineUserList);
			}});
			

	}
	public static void Finish() {
		if(sChallenger != null)
			sChallenger.finish();
	}
	
	/**
	 * Sizes the lists and hides waiting_layer, which swallows taps from onCreate until this call.
	 */
	public static void RefreshComplete() {
		if(sChallenger != null){
			sChallenger.measureHeight();
			sChallenger.findViewById(R.id.waiting_layer).setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Logs the error and shows the error dialog with a release tip. A dialog that fails to show is
	 * ignored, and the tip is still shown.
	 */
	public static void ShowNetworkError() {
		LogInfo.instance().uilogInfo("updateUserInfo DoError");
		if(Challenger.getChallenger()!=null){
			try{
				DlgError.show(sChallenger);
			}
			catch(Exception e)
			{}
			TipManager.instance().ShowRelease(R.string.netconnect_error);
		}
	}
	/**
	 * Assigned in _OnUserInfoChange, so updateHPTimer changes nothing before the first user-info
	 * update.
	 */
	private TextView mHPTimerTextView = null;
	/**
	 * Returning false means no options menu ever appears. In debug builds, the menu key opens the
	 * log viewer instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		if(AppUtils.instance().isDebug()){
			LogWatcher watcher = new LogWatcher(this);
			watcher.show();
			return false;
		}
		return false;
	}
	
	/**
	 * Uses the tv_hp view's tag as the local HP value and clamps it at zero. For example, a tag of
	 * 3, use 5 and "tl" 10 gives "0/10" and tag 0. If there is no tag yet, because the header has
	 * not loaded, nothing changes.
	 */
	private void useHpLocal(int use)
	{
		TextView hp = (TextView) findViewById(R.id.tv_hp);
		Object object = hp.getTag();
		if(object != null)
		{
			int nhp = Math.max(0,(Integer) object - use);
			int nhpMax = UserData.instance().GetUserInfo().getIntValue("tl");
			hp.setText(nhp + "/" +nhpMax);
			hp.setTag(nhp);
			((ProgressBar)sChallenger.findViewById(R.id.pb_hp_progress)).setMax(nhpMax);
			((ProgressBar)sChallenger.findViewById(R.id.pb_hp_progress)).setProgress(Math.min(nhpMax,nhp));
		}
	}
	/**
	 * Adds HP locally, capped at "tl" from user info. If "tl" does not parse as a number, the cap
	 * becomes Integer.MAX_VALUE, so there is no cap. For example, a tag of 8, add 5 and "tl" 10
	 * gives "10/10". The progress bar is clamped to its maximum as well.
	 */
	private void addHpLocal(int add)
	{
		TextView hp = (TextView) findViewById(R.id.tv_hp);
		Object object = hp.getTag();
		if(object != null)
		{
			int hpMax = Integer.MAX_VALUE;
			try{
				hpMax = Integer.parseInt(UserData.instance().GetUserInfo().getStrValue("tl"));
			}catch (NumberFormatException e){}
			int nhp = Math.min(hpMax,(Integer) object + add);
			int nhpMax = UserData.instance().GetUserInfo().getIntValue("tl");
			hp.setText(nhp + "/" +nhpMax);
			hp.setTag(nhp);
			((ProgressBar)sChallenger.findViewById(R.id.pb_hp_progress)).setMax(nhpMax);
			((ProgressBar)sChallenger.findViewById(R.id.pb_hp_progress)).setProgress(Math.min(nhpMax,nhp));
		}
	}
	
	/**
	 * Prefers the tv_hp tag and falls back to the "t" value in user info when no tag is set.
	 * Negative tags count as zero. For example, a tag of 2 with hpNumber 3 gives false.
	 */
	private boolean hasHpLocal(int hpNumber)
	{
		TextView hp = (TextView) findViewById(R.id.tv_hp);
		Object object = hp.getTag();
		if(object != null)
		{
			int nhp = Math.max(0,(Integer) object);
			if(nhp < hpNumber)
				return false;
		}
		else
		{
			if(UserData.instance().GetUserInfo().getIntValue("t") < hpNumber)
				return false;
		}
		
		return true;
	}
	
	/**
	 * Adds to the coin total kept in the tv_coin tag and redisplays it through the ",####"
	 * pattern. There is no clamp, so a negative count lowers the total and can push it below zero.
	 */
	private void addCoinLocal(int count)
	{
		TextView coin = (TextView) findViewById(R.id.tv_coin);
		Object object = coin.getTag();
		if(object != null)
		{
			int ncoin = (Integer) object + count;
			coin.setText(AppUtils.formatNumber(",####", ncoin));
			coin.setTag(ncoin);
		}
	}
	
	/**
	 * Picks which reward button appears in the my-turn area. If the update config lists
	 * activities, the first entry's desc labels the invite-reward button, which is shown only once
	 * the guide is finished. Otherwise it asks the server for a reward task and, when "has_task"
	 * is above zero and the guide is finished, shows the get-reward button with a bouncing icon.
	 * When the config itself is null, nothing changes.
	 */
	private void updateRewardinfo(){
		final DTW_UpdateConfig dtw_config = GameManager.instance().GetUpdateConfig();
		if(dtw_config != null){
			ArrayList<ActivityInfo> list = dtw_config.mActivityConfig.activityList;
			if(list.size() > 0){
				if(list.get(0).desc.length() > 0){
					((TextView)findViewById(R.id.tv_invite_reward_in_myturn)).setText(list.get(0).desc);
				}
				if(_canShowGetRewardInMyTurnAccordingToGuideStep()){
					findViewById(R.id.btn_invite_reward_in_myturn).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.btn_invite_reward_in_myturn).setVisibility(View.GONE);
				}
				findViewById(R.id.btn_get_reward_in_myturn).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.btn_invite_reward_in_myturn).setVisibility(View.GONE);
				GameManager.instance().RequestRewardTask(true, new IDTWDataListener(){
					public void docomplete(int c, DTWObject data)
					{
						// The task request answers asynchronously, so the callback leaves the
						// views alone once the activity is finishing or no screen is resumed.
						if(sChallenger != null && !isFinishing()){
							if(!data.empty() && data.getIntValue("has_task") > 0){
								if(_canShowGetRewardInMyTurnAccordingToGuideStep()){
									findViewById(R.id.btn_get_reward_in_myturn).setVisibility(View.VISIBLE);
									findViewById(R.id.iv_havereward).setVisibility(View.VISIBLE);
									playJumpAnimation(findViewById(R.id.iv_havereward));
								}
								else{
									findViewById(R.id.iv_havereward).setVisibility(View.GONE);
									findViewById(R.id.iv_havereward).clearAnimation();
									findViewById(R.id.btn_get_reward_in_myturn).setVisibility(View.GONE);
								}
							}
							else{
								findViewById(R.id.iv_havereward).setVisibility(View.GONE);
								findViewById(R.id.iv_havereward).clearAnimation();
								findViewById(R.id.btn_get_reward_in_myturn).setVisibility(View.GONE);
							}
						}
					}
				});

			}
		}
	}
	
	
	/**
	 * Only starts a user-info refresh and redraws the countdown. The header is filled in
	 * _OnUserInfoChange when UserData calls the listener registered in onCreate.
	 */
	private void updateUserInfo() {
		UserData.instance().UpdateUserInfo();
		updateHPTimer();
	}

	/**
	 * Local epoch seconds minus server seconds, taken from the "ts" value in user info. For
	 * example, with a local time of 1000 and ts 990 the offset is 10, and later, at local 1060,
	 * getRemoteDateTime returns 1050.
	 */
	private static int mRemoteDateTimeOffset = 0;
	public static int getRemoteDateTime(){
		return (int)(new Date().getTime()/1000) - mRemoteDateTimeOffset;
	}
	private static void _updateRemoteDateTime(int remoteDateTime){
		mRemoteDateTimeOffset = ((int)(new Date().getTime()/1000)) - remoteDateTime;
	}

	/**
	 * Fills the header from a user-info object. An empty object shows the error dialog and nothing
	 * else. Before display, some guide steps write display values into ud itself. During the PK
	 * steps HP becomes "tl" minus 6, coins 210, and level 1 at 40 %. getNewUserReward subtracts
	 * 5000 coins. welcome and acceptPK show 0 coins and level 1 at 0 %.
	 */
	private void _OnUserInfoChange(DTWObject ud){
		if(ud.empty()){
			DlgError.show(sChallenger);
		}
		else{
			if (ud.hasKey("ts")) {
				_updateRemoteDateTime(ud.getIntValue("ts"));
			}
			// Fake Data for user guide
			GuideStep gs = GuideManager.instance().getGuideStep();
			switch(gs){
			default:
				break;
			case clickPKAgain:
			case chooseQuestionPack:
			case chooseGift:
			case startPK:
			case clickCallHim:
				// Because ud itself is modified, whatever else reads this object afterwards sees
				// these guide values, not the server's.
				ud.put("t", ud.getIntValue("tl") - 6);
				ud.put("c", 210);
				ud.put("level", 1);
				ud.put("level_progress", 40);
				break;
			case getNewUserReward:
				ud.put("c", ud.getIntValue("c") - 5000);
				break;
			case welcome:
			case acceptPK:
				ud.put("c", 0);
				ud.put("level", 1);
				ud.put("level_progress", 0);
				break;
			}
			
			TextView username = (TextView) findViewById(R.id.tv_user_name);
			username.setText(ud.getStrValue("n"));

			ImageView userhead = (ImageView) findViewById(R.id.iv_user_head);
			BitmapManager.INSTANCE.setImageAndRequestNormalSize(userhead,ud.getStrValue("f"));

			TextView coin = (TextView) findViewById(R.id.tv_coin);
			coin.setText(AppUtils.formatNumber(",####", ud.getIntValue("c")));
			// The tag keeps the raw coin count for addCoinLocal, because the displayed text is
			// formatted.
			coin.setTag(ud.getIntValue("c"));

			TextView hp = (TextView) findViewById(R.id.tv_hp);
			int nhpMax = ud.getIntValue("tl");
			int nhp = Math.max(0,ud.getIntValue("t"));
			hp.setText(nhp+"/"+nhpMax);
			// The tag keeps the clamped HP for useHpLocal, addHpLocal and hasHpLocal, so they can
			// update it without a network call.
			hp.setTag(nhp);
			
			mHPTimerTextView = (TextView) findViewById(R.id.tv_hp_restore_time);

			((ProgressBar) sChallenger.findViewById(R.id.pb_hp_progress)).setMax(nhpMax);
			((ProgressBar) sChallenger.findViewById(R.id.pb_hp_progress)).setProgress(Math.min(nhpMax,nhp));
			
			// At or above maximum HP, the restore countdown is hidden. Otherwise the server's
			// "ert" seconds start the local countdown.
			if(ud.getIntValue("t") >= ud.getIntValue("tl")){
				findViewById(R.id.hp_restore_time_area).setVisibility(View.INVISIBLE);
				mHPTimerTextView.setVisibility(View.INVISIBLE);
			}
			else{
				findViewById(R.id.hp_restore_time_area).setVisibility(View.VISIBLE);
				mHPTimerTextView.setVisibility(View.VISIBLE);
				
				GameManager.instance().GetRemainTime(false, new IDTWDataListener(){
					public void docomplete(int c, DTWData.DTWObject data) {
						try{
							if(c == DTWData.SUCCESS){
								if(Challenger.getChallenger() != null){
									mHPTimerSeconds = data.getIntValue("ert");
									updateHPTimer();
								}
							}
						} catch(Exception e) {}
					}
				});
			}

			// level
			TextView level = (TextView) findViewById(R.id.tv_level);
			// A negative level is shown as "Lv.-". In the same way, a negative progress shows "-"
			// and leaves the level bar where it was.
			if(ud.getIntValue("level") >= 0){
				level.setText("Lv."+String.valueOf(ud.getIntValue("level")));
			}else{
				level.setText("Lv.-");
			}
			ProgressBar pb_level_progress = (ProgressBar) findViewById(R.id.pb_level_progress);
			TextView level_progress = (TextView) findViewById(R.id.tv_level_progress);
			int nProgress = ud.getIntValue("level_progress");
			if(nProgress >= 0){
				level_progress.setText(String.valueOf(String.valueOf(ud.getIntValue("level_progress"))) +"%");
				pb_level_progress.setProgress(nProgress);
			}
			else{
				level_progress.setText("-");
			}
		}
		
	}
	
	/**
	 * Blanks the header fields so nothing stale shows before the first user-info update.
	 */
	private void initHeaderArea(){
		if(sChallenger != null){
			((TextView) findViewById(R.id.tv_user_name)).setText("");
			((TextView) findViewById(R.id.tv_coin)).setText("");
			((TextView) findViewById(R.id.tv_hp)).setText("");
			findViewById(R.id.hp_restore_time_area).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.tv_level)).setText("");
			((TextView) findViewById(R.id.tv_level_progress)).setText("");
		}
	}
	
	/**
	 * Seconds left on the HP restore countdown, where -1 means unknown. Each timer tick lowers it
	 * by one. On reaching 0 it requests fresh user info, and on the next tick, at -1,
	 * updateHPTimer resets it to 302.
	 */
	private int mHPTimerSeconds = -1;
	private void updateHPTimer(){
		if(mHPTimerTextView != null){
			if(mHPTimerSeconds < 0){
				mHPTimerSeconds = 60 * 5 + 2;
			}
			
			// Formats minutes modulo 60 and seconds as mm:ss, and adds an hour prefix above 3600.
			// For example, 302 gives "05:02", and 3725 gives 62 minutes, which becomes "02", plus
			// 5 s, so the text is "1:02:05".
			String text = String.format(Locale.getDefault(),  "%02d:%02d", (int)(mHPTimerSeconds / 60) % 60, (int)(mHPTimerSeconds) % 60);
			if(mHPTimerSeconds > 3600){
				int hour = (int)(mHPTimerSeconds / 3600);
				text = String.valueOf(hour) + ":" + text;
			}
			if(mHPTimerTextView != null)
				mHPTimerTextView.setText(text);
		}
	}
	
	/**
	 * Other screens can show the same countdown. Before the header has loaded, this returns
	 * "--:--".
	 */
	public String getHPTimerText(){
		if(mHPTimerTextView != null){
			return mHPTimerTextView.getText().toString();
		}
		return "--:--";
	}
	
	private void initListeners() {
		findViewById(R.id.quick_start_layer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the first-fight layer ends the welcome step. The guide listener then
				// calls Refresh, which hides this layer through refreshUI.
				if(GuideManager.instance().getGuideStep() == GuideStep.welcome){
					GuideManager.instance().setGuideStepFinished(GuideStep.welcome);
				}
			}});
		
		findViewById(R.id.guide_finish_layer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(GuideManager.instance().getGuideStep() == GuideStep.getNewUserReward){
					GuideManager.instance().setGuideStepFinished(GuideStep.getNewUserReward);
				}
			}});
		
		findViewById(R.id.player_head_area).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canUseSelfInfoAccordingToGuideStep()){
					UsageLog.instance().sendMessage("HP_selfHead");
					DlgSelfInfo.show(sChallenger);
				}
			}
		});
		
		findViewById(R.id.tv_msg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canUseMsgCenterButtonAccordingToGuideStep()){
					UsageLog.instance().sendMessage("ClickRollNotice");
					DlgMsgCenter.show(sChallenger, true);
				}
			}
		});
		
		// This empty listener consumes taps, so the views under the waiting layer do not react
		// while the first load is running.
		findViewById(R.id.waiting_layer).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
		
		// btn_reward and the my-turn get-reward button share this listener, so both open the daily
		// reward dialog only after the guide has finished.
		View.OnClickListener rewardListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canUseRewardButtonAccordingToGuideStep()){
					if(sChallenger != null)
						DlgDailyReward.show(Challenger.this);
					UsageLog.instance().sendMessage("HP_gift");
				}
			}
		};
		
		findViewById(R.id.btn_reward).setOnClickListener(rewardListener);
		
		
		
		
		View btn_get_reward_in_myturn = findViewById(R.id.btn_get_reward_in_myturn);
		btn_get_reward_in_myturn.setOnClickListener(rewardListener);
		btn_get_reward_in_myturn.setVisibility(View.GONE);
		
		
	
		// Unlike rewardListener, this one has no guide check, because updateRewardinfo already
		// hides its button before the guide has finished.
		View.OnClickListener inviteRewardListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sChallenger != null)
					DlgDailyReward.show(Challenger.this);
				UsageLog.instance().sendMessage("HP_inviteGift");
			}
		};
		
		View btn_get_invite_reward_in_myturn = findViewById(R.id.btn_invite_reward_in_myturn);
		btn_get_invite_reward_in_myturn.setOnClickListener(inviteRewardListener);
		btn_get_invite_reward_in_myturn.setVisibility(View.GONE);
		
		
		// The quick-start button starts hidden. measureHeight decides later whether it appears.
		findViewById(R.id.btn_quick_new_game).setVisibility(View.GONE);
		findViewById(R.id.btn_shop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canUseShopButtonAccordingToGuideStep()){
					if(sChallenger != null)
						DlgShop.show(sChallenger);
					UsageLog.instance().sendMessage("HP_store");
				}
			}
		});
		findViewById(R.id.btn_msgcenter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canUseMsgCenterButtonAccordingToGuideStep()){
					// The dialog's second argument is false when the new-message indicator is
					// showing, and true otherwise.
					if(findViewById(R.id.iv_havenewmsg).getVisibility() == View.VISIBLE){
						DlgMsgCenter.show(sChallenger, false);
					}
					else{
						DlgMsgCenter.show(sChallenger, true);
					}
					UsageLog.instance().sendMessage("HP_Message");
				}
			}
		});
		findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Challenger.this, PreferActivity.class);
				// Request code 1 comes back to onActivityResult. There, a "logout" extra equal to
				// "1" sends the user back to Splash.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				UsageLog.instance().sendMessage("HP_set");
			}
		});
		View.OnClickListener leaderboardListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canUseLeaderboardButtonAccordingToGuideStep()){
					DlgLeaderboardEntrance.show(sChallenger, false, true);
					UsageLog.instance().sendMessage("HP_rank");
				}
			}
		};
		findViewById(R.id.btn_leaderboard).setOnClickListener(leaderboardListener);
		findViewById(R.id.tv_rank_change_bubble).setVisibility(View.GONE);
		// The bubble starts hidden, and this empty listener keeps its taps from reaching the views
		// behind it.
		findViewById(R.id.tv_rank_change_bubble).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.btn_active).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_canShowActivitiesButtonAccordingToGuideStep()){
					ActivityCentre.show(sChallenger, false);
					UsageLog.instance().sendMessage("HP_Activity");
				}
			}
		});

		findViewById(R.id.btn_begin_game_with_qq_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgNewGame.show(sChallenger);
				UsageLog.instance().sendMessage("HP_challenger", "inMyTurn");
			}
		});
		findViewById(R.id.bottom_start_area).findViewById(R.id.btn_big_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					DlgNewGame.show(sChallenger);
					UsageLog.instance().sendMessage("HP_challenger", "down");
			}
		});

		findViewById(R.id.btn_myturn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgPKList.show(sChallenger, true);	
				UsageLog.instance().sendMessage("HP_more", "my");
			}
		});
		findViewById(R.id.btn_theirturn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DlgPKList.show(sChallenger, false);
				UsageLog.instance().sendMessage("HP_more", "their");
			}
		});
		
		// Holding the player info area shows the floating layer, and release or any action other
		// than a move hides it. Move returns false so the view's own touch handling still gets it,
		// while every other action is consumed here.
		findViewById(R.id.player_info_area).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean bConsume = true;
				
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					_showFloatInfoLayer();
				}
				else if (event.getAction() == MotionEvent.ACTION_MOVE){
					bConsume = false;
				}
				else{
					_hideFloatInfoLayer();
				}
				
				return bConsume;
			}
			
		});
		
		// A touch on the scroll view refreshes the data if more than 2 minutes have passed since
		// the last updateDatas. mLastRefreshTime must be above zero, so this never runs before the
		// first load. It returns false so the scroll itself still works.
		findViewById(R.id.scrollView1).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					if(mLastRefreshTime > 0 && new Date().getTime() - mLastRefreshTime > 2 * 60 * 1000){
						Challenger.Refresh();
					}
				}
				return false;
			}
		});

		findViewById(R.id.btn_quick_new_game).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UsageLog.instance().sendMessage("HP_Quick_PK", "Start");
				// The button stays disabled while the request runs, so repeated taps cannot start
				// overlapping requests. The callback enables it again whatever the result.
				findViewById(R.id.btn_quick_new_game).setEnabled(false);
				Challenger.requestRandomPlayers(new IGetOnlineUserListener(){

					@Override
					public void doComplete(ArrayList<OnlineUserInfo> list) {
						// The second opponent, at index 1, is chosen, so the list needs at least
						// two entries. With zero or one entry, nothing opens.
						if(list != null && list.size() > 1){
							OnlineUserInfo userInfo = list.get(1);
							PKinfo info = new PKinfo();
							info.facename = userInfo.facename;
							info.name = userInfo.Name;
							info.openid = userInfo.id;
							DlgChoosePack.show(sChallenger, info, true, null);
							UsageLog.instance().sendMessage("HP_Quick_PK", "OK");
						}
						findViewById(R.id.btn_quick_new_game).setEnabled(true);
					}});
			}
		});
	}
	
	/**
	 * The adapters receive sChallenger, so onCreate must set it before calling this method.
	 */
	private void initListViews() {
		// init ListViews
		ListView lvMyTurn = (ListView) findViewById(R.id.myturn_list);
		if (lvMyTurn != null) {
			myTurnAdapter = new PKListAdapter(sChallenger, 1);
			lvMyTurn.setAdapter(myTurnAdapter);
		}

		ListView lvTheirTurn = (ListView) findViewById(R.id.theirturn_list);
		if (lvTheirTurn != null) {
			theirTurnAdapter = new PKListAdapter(sChallenger, 2);
			lvTheirTurn.setAdapter(theirTurnAdapter);
		}
		ListView lvFinished = (ListView) findViewById(R.id.finished_list);
		if (lvFinished != null) {
			finishedAdapter = new PKFinishedListAdapter(sChallenger);
			lvFinished.setAdapter(finishedAdapter);
		}
	}
	
	/**
	 * Ads are hidden and all three list sections collapse to zero height until data arrives.
	 * refreshUI then switches each section that has content to WRAP_CONTENT.
	 */
	private void initUI() {
		findViewById(R.id.advertising_area).setVisibility(View.GONE);
		
		_hideFloatInfoLayer();
		
		View myturn_area = findViewById(R.id.myturn_area);
		ViewGroup.LayoutParams params = myturn_area.getLayoutParams();
		params.height = 0;
		myturn_area.setLayoutParams(params);
		
		View theirturn_area = findViewById(R.id.theirturn_area);
		params = theirturn_area.getLayoutParams();
		params.height = 0;
		theirturn_area.setLayoutParams(params);
		
		View finished_area = findViewById(R.id.finished_area);
		params = finished_area.getLayoutParams();
		params.height = 0;
		finished_area.setLayoutParams(params);
	}
	
	/**
	 * Applies the guide-step gates to the layers, ads, start button, function area and activities
	 * button, and expands or collapses each list section. The my-turn section stays open even with
	 * no rows when any of its four buttons is visible. The finished section also needs the guide
	 * to have finished.
	 */
	private void refreshUI() {
		View newUserLayer = findViewById(R.id.quick_start_layer);
		newUserLayer.setVisibility(_canShowFirstFightLayerAccordingToGuideStep()? View.VISIBLE : View.GONE);
		
		View guideFinishLayer = findViewById(R.id.guide_finish_layer);
		guideFinishLayer.setVisibility(_canShowGuideFinishLayerAccordingToGuideStep()? View.VISIBLE : View.GONE);
		
		View ad = findViewById(R.id.advertising_area);
		ad.setVisibility(_canShowAdvertisementAccordingToGuideStep()? View.VISIBLE : View.GONE);
		
		View myturn_area = findViewById(R.id.myturn_area);
		ViewGroup.LayoutParams params = myturn_area.getLayoutParams();
		boolean hasButtons = false;
		if(findViewById(R.id.btn_begin_game_with_qq_friend).getVisibility() == View.VISIBLE ||
			findViewById(R.id.btn_get_reward_in_myturn).getVisibility() == View.VISIBLE ||
			findViewById(R.id.btn_invite_reward_in_myturn).getVisibility() == View.VISIBLE ||
			findViewById(R.id.btn_quick_new_game).getVisibility() == View.VISIBLE){
			hasButtons = true;
		}
		params.height = hasButtons || (myTurnAdapter != null && myTurnAdapter.getCount() > 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		myturn_area.setLayoutParams(params);
		
		findViewById(R.id.bottom_start_area).setVisibility(_canShowStartPKButtonAccordingToGuideStep()? View.VISIBLE : View.GONE);
		
		findViewById(R.id.functions_area).setVisibility(_canShowFunctionsAreaAccordingToGuideStep()? View.VISIBLE : View.GONE);
		findViewById(R.id.functions_area_tip_layer).setVisibility(_canShowFunctionsAreaAccordingToGuideStep()? View.VISIBLE : View.GONE);
		
		findViewById(R.id.btn_active).setVisibility(_canShowActivitiesButtonAccordingToGuideStep()? View.VISIBLE : View.GONE);
		
		View theirturn_area = findViewById(R.id.theirturn_area);
		params = theirturn_area.getLayoutParams();
		params.height = theirTurnAdapter != null && theirTurnAdapter.getCount() > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
		theirturn_area.setLayoutParams(params);
		
		View finished_area = findViewById(R.id.finished_area);
		params = finished_area.getLayoutParams();
		params.height = (finishedAdapter == null || finishedAdapter.getCount() <= 0 || !_canShowFinishedListAccordingToGuideStep()) ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
		finished_area.setLayoutParams(params);
		
		// The acceptPK guide hint and its finger animation show and hide together.
		boolean bShow = GuideManager.instance().getGuideStep() == GuideStep.acceptPK;
		View guide8 = findViewById(R.id.guide8);
		guide8.setVisibility(bShow ? View.VISIBLE : View.GONE);
		GuideManager.playJumpAnimation(findViewById(R.id.iv_guide_finger8), bShow);
	}
	
	/**
	 * Fills the floating layer with counts from user info, each value defaulting to whatever
	 * getIntValue returns. It then stamps the current time, which each timer tick refreshes while
	 * the layer stays visible.
	 */
	private void _showFloatInfoLayer(){
		View layer = findViewById(R.id.float_info_layer);
		if(layer != null){
			TextView tvInfo1 = (TextView)layer.findViewById(R.id.tv_info1);
			if(tvInfo1 != null){
				tvInfo1.setText("礼币: "+ String.valueOf(UserData.instance().GetUserInfo().getIntValue("b")) + 
						"\r\n题币: " + String.valueOf(UserData.instance().GetUserInfo().getIntValue("qc_p")));
			}
			TextView tvInfo2 = (TextView)layer.findViewById(R.id.tv_info2);
			if(tvInfo2 != null){
				tvInfo2.setText("金手指: "+ String.valueOf(UserData.instance().GetUserInfo().getIntValue("p_finger")) + 
						"\r\n橡皮擦: "+ String.valueOf(UserData.instance().GetUserInfo().getIntValue("p_eraser")));
			}
			layer.setVisibility(View.VISIBLE);
		}
		_refreshTimeInFloatInfoLayer();
	}
	
	private void _refreshTimeInFloatInfoLayer(){
		View layer = findViewById(R.id.float_info_layer);
		if(layer != null && layer.getVisibility() == View.VISIBLE){
			TextView tvTime = (TextView)layer.findViewById(R.id.tv_time);
			if(tvTime != null){
				tvTime.setText(AppUtils.getTimeString("HH:mm:ss"));
			}
		}
	}
	
	private void _hideFloatInfoLayer(){
		findViewById(R.id.float_info_layer).setVisibility(View.GONE);
	}

	// 更新本地信息
	public static void UpdateLocal(PKinfo info) {
		// Copies the latest known standing for info's opponent from the lists on screen. The
		// their-turn list is searched before the my-turn list, and the first match wins. loseme
		// and winme keep the larger of the two values, while state and messagecount are
		// overwritten. Nothing changes when no screen is resumed or no entry matches.
		if (info != null && Challenger.getChallenger() != null) {
			if (Challenger.getChallenger() != null
					&& Challenger.getChallenger().theirTurnAdapter != null) {
				ArrayList<PKinfo> list = Challenger.getChallenger().theirTurnAdapter
						.getChallengers();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						PKinfo ainfo = list.get(i);
						if (ainfo.openid.equals(info.openid)) {
							if (ainfo.loseme > info.loseme)
								info.loseme = ainfo.loseme;
							if (ainfo.winme > info.winme)
								info.winme = ainfo.winme;
							info.state = ainfo.state;
							info.messagecount = ainfo.messagecount;
							return;
						}
					}
				}
			}
			if (Challenger.getChallenger() != null
					&& Challenger.getChallenger().myTurnAdapter != null) {
				ArrayList<PKinfo> list = Challenger.getChallenger().myTurnAdapter
						.getChallengers();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						PKinfo ainfo = list.get(i);
						if (ainfo.openid.equals(info.openid)) {
							if (ainfo.loseme > info.loseme)
								info.loseme = ainfo.loseme;
							if (ainfo.winme > info.winme)
								info.winme = ainfo.winme;
							info.state = ainfo.state;
							info.messagecount = ainfo.messagecount;
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * An opponent cannot be challenged when already in the their-turn list, or when in the my-turn
	 * list with state "c-d". Any other opponent, including one on no list and any opponent at all
	 * when no screen is resumed, gives true. setOnlineUserList and requestRandomPlayers filter
	 * with this check.
	 */
	public static boolean canPk(String openid) {
		if (Challenger.getChallenger() != null
				&& Challenger.getChallenger().theirTurnAdapter != null) {
			ArrayList<PKinfo> list = Challenger.getChallenger().theirTurnAdapter
					.getChallengers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo info = list.get(i);
					if (info.openid.equals(openid)) {
						return false;
					}
				}
			}
		}

		if (Challenger.getChallenger() != null
				&& Challenger.getChallenger().myTurnAdapter != null) {
			ArrayList<PKinfo> list = Challenger.getChallenger().myTurnAdapter
					.getChallengers();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo info = list.get(i);
					if (info.openid.equals(openid) && info.state.equals("c-d")) {
						return false;
					}
				}
			}
		}

		return true;
	}
	
	/**
	 * Collects the their-turn entries whose questioncardstate is 1. It never returns null, and
	 * without a resumed screen or entries it returns an empty list.
	 */
	public static ArrayList<PKinfo> GetAnswercardWaitStateFromFriend() {
		ArrayList<PKinfo> playerinfos = new ArrayList<PKinfo>();
		if (Challenger.getChallenger() != null
				&& Challenger.getChallenger().theirTurnAdapter != null) {
			ArrayList<PKinfo> list = Challenger.getChallenger().theirTurnAdapter
					.getChallengers();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					PKinfo info = list.get(i);
					if(info.questioncardstate == 1)
					playerinfos.add(info);
				}
			} else {
				return playerinfos;
			}
		}
		return playerinfos;
	}
		
	/**
	 * Shows the bubble only when the round count sits exactly at the threshold, unless forceHide
	 * is set.
	 */
	private void checkRankChangeButton(boolean forceHide){
		if(forceHide || mPlayedRoundsFromLastShowLeaderboard != mPlayedRoundsToShowLeaderboard){
			findViewById(R.id.tv_rank_change_bubble).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.tv_rank_change_bubble).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Bounces the view vertically between +10 % and -20 % of its own height, every 250 ms,
	 * reversing forever. clearAnimation first, so a repeated call restarts the bounce.
	 */
	private static void playJumpAnimation(final View view){
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, -0.2f);
		    animation.setDuration(250);
		    animation.setRepeatCount(Animation.INFINITE);
		    animation.setRepeatMode(Animation.REVERSE);
		    view.clearAnimation();
		    view.startAnimation(animation);
	}
	
	/**
	 * Synchronized on the class. It shows and bounces the new-message indicator as soon as any
	 * my-turn or their-turn entry has messagecount above zero, and otherwise makes it invisible
	 * and stops the bounce.
	 */
	public static synchronized void checkHaveNewMsg(){
		if(Challenger.getChallenger() != null && Challenger.getChallenger().myTurnAdapter != null){
			ArrayList<PKinfo> list = Challenger.getChallenger().myTurnAdapter.getChallengers();
			if(list != null)
				for(int i = 0; i < list.size(); i++)
				{
					PKinfo pkinfo = list.get(i);
					if(pkinfo.messagecount > 0)
					{
						sChallenger.findViewById(R.id.iv_havenewmsg).setVisibility(View.VISIBLE);
						playJumpAnimation(sChallenger.findViewById(R.id.iv_havenewmsg));
						return;
					}
				}
		}
		if(Challenger.getChallenger() != null && Challenger.getChallenger().theirTurnAdapter != null){
			ArrayList<PKinfo> list = Challenger.getChallenger().theirTurnAdapter.getChallengers();
			if(list != null)
				for(int i = 0; i < list.size(); i++)
				{
					PKinfo pkinfo = list.get(i);
					if(pkinfo.messagecount > 0)
					{
						sChallenger.findViewById(R.id.iv_havenewmsg).setVisibility(View.VISIBLE);
						playJumpAnimation(sChallenger.findViewById(R.id.iv_havenewmsg));
						return;
					}
				}
		}
		if(Challenger.getChallenger() != null){
			sChallenger.findViewById(R.id.iv_havenewmsg).setVisibility(View.INVISIBLE);
			sChallenger.findViewById(R.id.iv_havenewmsg).clearAnimation();
		}
	}
	
	/**
	 * Sizes each list to its row count at 66.666666 dp per row, so a list placed inside the scroll
	 * view shows all its rows. For example, with density 2 and 3 rows the product is just under
	 * 400: the my-turn list truncates it and subtracts 2, giving 397, while the other two round up
	 * to 400. The quick-start button appears only after the guide has finished and while the
	 * my-turn list has one row or fewer.
	 */
	private void measureHeight() {
		checkHaveNewMsg();
		
		if(_canShowQuickStartPKButtonAccordingToGuideStep() && (myTurnAdapter == null || myTurnAdapter.getCount()<=1))
		{
			findViewById(R.id.btn_quick_new_game).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_quick_new_game).setEnabled(true);
		}
		else{
			findViewById(R.id.btn_quick_new_game).setVisibility(View.GONE);
		}
		
		findViewById(R.id.btn_begin_game_with_qq_friend).setVisibility(_canShowBeginGameWithQQFriendInMyTurnAccordingToGuideStep() ? View.VISIBLE : View.GONE);
		
		ListView lvMyTurn = (ListView) findViewById(R.id.myturn_list);
		if (lvMyTurn != null) {
			ViewGroup.LayoutParams params = lvMyTurn.getLayoutParams();
			// fixed row height, since the list sits inside a scroll view
			params.height = ((int)(66.666666f * myTurnAdapter.getCount() * mDisplayMetrics.density)) - 2;
			
			
			
			lvMyTurn.setLayoutParams(params);
		}
		
		boolean hasmore = false;
		// The adapter can hold more challengers than its count shows. When it does, the more
		// button opens the full list.
		if(myTurnAdapter.getChallengers() != null && myTurnAdapter.getChallengers().size() > myTurnAdapter.getCount()){
			hasmore = true;
		}
		findViewById(R.id.btn_myturn_more).setVisibility(hasmore ? View.VISIBLE : View.GONE);
		
		checkRankChangeButton(false);

		ListView lvTheirTurn = (ListView) findViewById(R.id.theirturn_list);
		if (lvTheirTurn != null) {
			ViewGroup.LayoutParams params = lvTheirTurn.getLayoutParams();
			params.height = (int) Math.ceil(66.666666f * theirTurnAdapter.getCount() * mDisplayMetrics.density);
			lvTheirTurn.setLayoutParams(params);
		}
		hasmore = false;
		if(theirTurnAdapter.getChallengers() != null && theirTurnAdapter.getChallengers().size() > theirTurnAdapter.getCount()){
			hasmore = true;
		}
		findViewById(R.id.btn_theirturn_more).setVisibility(hasmore ? View.VISIBLE : View.GONE);

		ListView lvFinished = (ListView) findViewById(R.id.finished_list);
		if (lvFinished != null) {
			ViewGroup.LayoutParams params = lvFinished.getLayoutParams();
			params.height = (int) Math.ceil(66.666666f * finishedAdapter.getCount() * mDisplayMetrics.density);
			lvFinished.setLayoutParams(params);
		}
		
		// refreshUI runs last because it reads the button visibilities that were just set when it
		// decides the my-turn section's height.
		refreshUI();
	}
	/**
	 * The order matters. sChallenger is set before initListViews and initHeaderArea use it, and
	 * setContentView comes before any findViewById. The user-info listener is registered before
	 * the first updates are requested. The waiting layer stays up until RefreshComplete. A gift
	 * extra in the launch intent is handled here, and the banner ad is added only on channels that
	 * support ads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppUtils.instance().init(this);
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		MobclickAgent.onError(this);
		sChallenger = this;
        
		Challenger.mDisplayMetrics = getResources().getDisplayMetrics();
        
		// Starts push delivery with the "api_key" value from the manifest metadata.
		PushManager.startWork(getApplicationContext(), 0, StringUtil.getMetaValue(this, "api_key"));
		AuthManager.instance().setJPushEnv();
		
		BitmapManager.INSTANCE.setDefaultBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.head_def)).getBitmap());
		TipManager.instance().setRoot(this);
		AuthManager.instance().setRoot(this);
		
		setContentView(R.layout.main_v2);
		findViewById(R.id.waiting_layer).setVisibility(View.VISIBLE);
		initListeners();
		initHeaderArea();
		initListViews();
		initUI();
		SetDebugLog();
		ReadSaveUtil.instance().setroot(this);
		OptionManager.instance().init(this);
		SoundManager.instance().init(this);
		UmengFeedbackManager.instance().init(this);
		UpdateUtil.instance().init(this);
		PhotoManager.instance().init(this); 
		ForceUpdateHander.instance().Update();
		NoticeManager.instance().SetRoot(this);
		GuideManager.instance().init();
		GuideManager.instance().regGuideStepChangedListener(this);
		
		Bundle extras = getIntent().getExtras();
		boolean bPush = false;
	
		mUserInfoChangeListener = new UserData.IUserInfoChangeListener(){
			@Override
			public void onChange(DTWObject info) {
				_OnUserInfoChange(info);
			}};
		UserData.instance().RegUserInfoChangeListener(mUserInfoChangeListener);
		if(extras != null)
			bPush = extras.getInt("push") == 1;
		LogInfo.instance().uilogInfo("push:"+Boolean.toString(bPush));
		String sPush = bPush?"push":"normal";

		// A zero stored under "firstRun" marks the first launch. It is set to 1 at once, and the
		// launch is logged as "new", along with whether a push notification opened the app.
		if(0 == AppUtils.instance().loadSharedInteger("application_persist","firstRun",0))
		{
			AppUtils.instance().saveSharedInteger("application_persist","firstRun",1);
			UsageLog.instance().sendMessage("app_c","new",sPush);
			
		}
		else 
		{
			UsageLog.instance().sendMessage("app_c",""+sPush);
		}

		MessageManager.instance().SetRoot(this);
		HistoryPKDataManager.instance().SetRoot(this);
		if(extras != null)
		{
			String sgift = extras.getString("gift");
			if(sgift != null){
				QQGiftInfo info = ParseQQgift(sgift);
				DoQQgift(info);
			}
		}
		GameManager.instance().GetUpdateConfigManager().update(null);
		GameManager.instance().updateScene(null);
		SyncManager.instance().SyncAll();
		// Ad creation and fetching are wrapped in a try, so an ad failure leaves the screen usable
		// with an empty advertising area.
		if(isSurpportAds()){
			
			try{
				adv = new AdView(this, AdSize.BANNER, "YOUR_AD_POSITION_ID");
				RelativeLayout r = (RelativeLayout)findViewById(R.id.advertising_area);
		        r.addView(adv);
		        
		        adr = new AdRequest();
		        adr.setRefresh(31);
		        adv.fetchAd(adr);
       
			}catch(Exception e){}
		}
	}
	
	/**
	 * Kept so that onResume can fetch the same banner again. Both stay null on the channel without
	 * ads, and onResume skips them there.
	 */
	private AdRequest adr;
	private AdView adv;
	
	/**
	 * Channel "10" is the only one without ads.
	 */
	public static boolean isSurpportAds()
	{
		return !AppUtils.instance().getChannelString().equals("10");
	}
	
	/**
	 * Asks the server to send a type-6 gift to openid with reason "q_QQgift". On success, a tip
	 * names the friend.
	 */
	private void _QQgiftToTa(String openid, final String Name) {
		GameManager.instance().RequestGift(new DTWParams("t",6,"reason","q_QQgift","openid2",openid), new IDTWDataListener(){
			@Override
			public void docomplete(int c, DTWObject data) {
				if(c == DTWData.SUCCESS){
					TipManager.instance().ShowRelease(String.format(getString(R.string.send_gift_success), Name));
				}
			}
		});
	}
	/**
	 * Claims a type-6 present for this player with reason "p_QQgift". On success, a tip confirms
	 * it.
	 */
	private void _QQgiftTome() {
		GameManager.instance().RequestPresent(new DTWParams("t",6,"reason","p_QQgift"), new IDTWDataListener(){
			@Override
			public void docomplete(int c, DTWObject data) {
				if(c == DTWData.SUCCESS){
					TipManager.instance().ShowRelease(R.string.get_gift_success);
				}
			}});
	}
	
	/**
	 * Acts only when the gift is addressed to the logged-in player. If the friend sent a gift,
	 * this player claims it, and otherwise one is sent back to the sender. OK and cancel run the
	 * same action, so closing the dialog with the back key still completes the gift.
	 */
	private void DoQQgift(final QQGiftInfo info) {
		if(info != null && info.receive_openid.equals(AuthManager.instance().GetOpenid())){
			String msg;
			if(info.bsend)
				msg = String.format(getString(R.string.friend_send_my_gift), info.name);
			else
				msg = String.format(getString(R.string.friend_get_my_gift), info.name); 
			
			AlertDialog.Builder b = new AlertDialog.Builder(Challenger.getChallenger());
			b.setTitle(R.string.app_name);
			b.setMessage(msg);
			
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(info.bsend)
								_QQgiftTome();
							else
								_QQgiftToTa(info.send_openid,info.name);
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if(info.bsend)
						_QQgiftTome();
					else
						_QQgiftToTa(info.send_openid,info.name);
				}
			});
			b.show();
		}
	}
	/**
	 * In debug builds, the log button opens the log viewer. In any other build, the button is
	 * hidden.
	 */
	private void SetDebugLog(){
		View logbutton = findViewById(R.id.logbutton);
		if(logbutton != null)
		{
			if(AppUtils.instance().isDebug()){
				logbutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogWatcher watcher = new LogWatcher(Challenger.this);
						watcher.show();
					}
				});
			}
			else
				logbutton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Unregisters its user info and guide listeners, clears the static reference and discards the
	 * GameManager instance, so a new activity starts with fresh state.
	 */
	@Override
	protected void onDestroy() {
		// Removing both listeners first stops later user-info or guide callbacks from reaching the
		// views of a destroyed screen.
		UserData.instance().UnRegUserInfoChangeListener(mUserInfoChangeListener);
		GuideManager.instance().unregGuideStepChangedListener(this);
		GameManager.instance().Sleep();
		sChallenger = null;
		GameManager.KillInstance();
		super.onDestroy();
	}

	/**
	 * super is not called for the back key, so the default back handling is skipped and leaving is
	 * left to this code. During the guide, a dialog warns that the guide will be skipped next
	 * time, and OK finishes and kills the process. Otherwise ExitToastHandler decides, through its
	 * toast, how leaving happens.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(GuideManager.instance().needGuide()){
				new AlertDialog.Builder(
						this)
				.setTitle("提示")
				.setMessage("尚未完成新手指引，下次启动将不再有指引！您真的要退出吗？")
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Challenger.Finish();
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						})
				.setNegativeButton(R.string.btn_return, null).show();
			}
			else{
				ExitToastHandler.instance().ShowToast(this, getString(R.string.Retry_exit));
			}
			result = false;
	
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Request codes 3021 to 3024 go to DlgSelfInfo. All others go first to AuthManager, and if it
	 * does not handle them, a "logout" extra equal to "1" clears the stored config path and this
	 * player's period-config version. It also empties the bitmap cache and restarts at Splash with
	 * relogin=1.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// photo request codes are handled by the self info dialog
		if( requestCode  != 3021 &&
			requestCode  != 3023 &&
			requestCode  != 3024 &&
			requestCode  != 3022){
			if(!AuthManager.instance().onActivityResult(requestCode, resultCode, data)){
				if(data != null)
				{
					String sLogout = data.getStringExtra("logout");
					if(sLogout != null && sLogout.equals("1"))
					{
						AppUtils.instance().saveSharedString("application_persist","dtw_config_path","");
						AppUtils.instance().saveSharedString("application_persist","PeriodConfig_Ver"+AuthManager.instance().GetOpenid(),"");
						BitmapManager.INSTANCE.ClearCache();
						Intent intent = new Intent();
						intent.setClass(this, Splash.class);		
						intent.putExtra("relogin", 1);
						AuthManager.instance().Logout();
						startActivity(intent);
						finish();
						return;
					}
					
				}
			}
		}else{
			DlgSelfInfo.onActivityResult(requestCode,resultCode,data);
		}
	}

	/**
	 * Requests notices each time the screen becomes visible, not only at creation.
	 */
	public void onStart() {
		super.onStart();		
		NoticeManager.instance().RequestNotice(null);
	}	
	/**
	 * Sets sChallenger again, because onPause cleared it, and reapplies sound and brightness
	 * options. A brightness of 0.004 dims the screen for night mode, and -1 gives back the system
	 * setting. It starts the one-second timer, posts updateDatas so it runs after resume
	 * completes, and prefetches the friend list and random opponents.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		AuthManager.instance().setLoginResult();
		UsageLog.instance().sendMessage("app_b");
		LogInfo.instance().uilogInfo("onResume 1");
		sChallenger = this;
		MobclickAgent.onResume(this);
		MobclickAgent.updateOnlineConfig(this);
		UmengUtils.instance().init(sChallenger);
		
		OptionManager.instance().load();
		SoundManager.instance().stopAllEffects();
		PKGameMain.resumeMusic();
		if(!OptionManager.instance().mutevoice)
			SoundManager.instance().playBackgroundMusic(getString(R.string.play_background_music), true);
        // Set Brightness
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
	    lp.screenBrightness = OptionManager.instance().nightmode ? 0.004f:-1;  
	    getWindow().setAttributes(lp);
	    LogInfo.instance().uilogInfo("onResume 2");
	    // Only one Timer can exist, since onPause cancels it and sets it to null. Its task runs on
	    // the Timer's own thread, so every tick is posted to the handler.
	    if(mTimer == null){
	    	mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The countdown only moves while the screen is resumed, because
							// onPause cancels the timer.
							mHPTimerSeconds--;
							if(mHPTimerSeconds == 0){
								updateUserInfo();
							}
							updateHPTimer();
							DlgLeaderboard.updateRankTimer(-1);
							_refreshTimeInFloatInfoLayer();
						}
					});
				}
			}, 1000, 1000);
	    }
		
	    LogInfo.instance().uilogInfo("onResume 3");
	    
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (sChallenger != null) {
					updateDatas();
				}
			}
		}, 1);

		InitFriendList(AuthManager.instance().GetOpenid());
		Challenger.requestRandomPlayers(null);
		
		if(isSurpportAds()){
			
			try{
				AdServiceManager.onResume(this);
				adv.fetchAd(adr);
			}catch(Exception e){}
		}
		
		DTWData.instance().OnResume();
	}

	/**
	 * Clearing sChallenger here makes every static helper a no-op until the next onResume. The
	 * music pause is delayed 500 ms.
	 */
	@Override
	public void onPause() {
		super.onPause();
		GameManager.instance().Sleep();
		sChallenger = null;
		if(mTimer != null){
			mTimer.cancel();
		    mTimer = null;
		}
		MobclickAgent.onPause(this);
		SoundManager.instance().delayPauseBackgroundMusic(500);
		SoundManager.instance().stopAllEffects();
		PKGameMain.pauseMusic();
		
		DTWData.instance().OnPause();
		if(isSurpportAds()){
			
			try{
				AdServiceManager.onPause(this);
			}catch(Exception e){}
		}
	}
	private Timer mTimer = null;
	/**
	 * Stamps the refresh time, then requests user info and reward info. The challenger list
	 * response is handed to both turn adapters, and the finished adapter reloads its own data.
	 */
	public void updateDatas() {
		mLastRefreshTime = new Date().getTime();
		updateUserInfo();
		updateRewardinfo();
		GameManager.instance().RequestChallengerList(new IRequstChanllengerListListener() {
			@Override
			public void Docomplete(GetChallengerInfo info) {	
				if (myTurnAdapter != null) {
					myTurnAdapter.updateDataFromInfo(info);
				}
				if (theirTurnAdapter != null) {
					theirTurnAdapter.updateDataFromInfo(info);
				}
			}
		});
		if(finishedAdapter != null)
			finishedAdapter.updateData();
	}

	public void updateFinishedRecords(){
		if(finishedAdapter != null)
			finishedAdapter.updateData();
	}
	public void inviteFriends(boolean isPK, boolean bAddHP){
		InviteManager.instance().Invite(this, isPK, bAddHP,null);
	}
	
	/**
	 * Any guide step change reloads all data. That reapplies the guide display values in
	 * _OnUserInfoChange and, through refreshUI, the guide gates.
	 */
	@Override
	public void onGuideStepChanged(GuideStep newStep) {
		Refresh();
	}
	
	
	/**
	 * Only the welcome step shows the first-fight layer, and only getNewUserReward shows the
	 * guide-finish layer. Every gate after these two is true only at the finish step.
	 */
	private boolean _canShowFirstFightLayerAccordingToGuideStep(){
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.welcome;
	}

	private boolean _canShowGuideFinishLayerAccordingToGuideStep(){
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.getNewUserReward;
	}
	
	private boolean _canShowAdvertisementAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canShowQuickStartPKButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canShowStartPKButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish; 
	}
	
	private boolean _canShowFunctionsAreaAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}

	private boolean _canShowFinishedListAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canShowActivitiesButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canShowGetRewardInMyTurnAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canShowBeginGameWithQQFriendInMyTurnAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	
	private boolean _canUseShopButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}

	private boolean _canUseRewardButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}

	private boolean _canUseMsgCenterButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canUseLeaderboardButtonAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
	
	private boolean _canUseSelfInfoAccordingToGuideStep() {
		GuideStep step = GuideManager.instance().getGuideStep();
		return step == GuideStep.finish;
	}
}
