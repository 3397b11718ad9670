/*
 * Wraps every game-server call. Each public method turns its arguments into a string Bundle with
 * _params, sends an action name through DTWData.RemoteGet or RemoteGetStory, and parses the reply
 * with DTWData_ApiDataHlp into a typed object. PK start, finish and detail listeners enter a list
 * before the request and leave it when answered, so each is answered at most once and never after
 * UnRequest*. Calls that change player data go through _remoteChange, which skips the cache and
 * applies change.u to UserData before the caller sees the reply.
 */
package com.ixronia.Challenger.game;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.data.DTWData_ApiDataHlp;
import com.ixronia.Challenger.data.DTW_UpdateConfig;
import com.ixronia.Challenger.data.SceneData;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.game.GuideManager.GuideStep;
import com.ixronia.Challenger.thread.UploadTask;
import com.ixronia.Challenger.type.FriendInfo;
import com.ixronia.Challenger.type.GetChallengerInfo;
import com.ixronia.Challenger.type.IGetGameConfigListener;
import com.ixronia.Challenger.type.IGetOnlineUserListener;
import com.ixronia.Challenger.type.IGetPKDetailListener;
import com.ixronia.Challenger.type.IGetPersonInfoListener;
import com.ixronia.Challenger.type.IGetQeustionListener;
import com.ixronia.Challenger.type.IPKFinishListener;
import com.ixronia.Challenger.type.IPKStartListener;
import com.ixronia.Challenger.type.IRequstChanllengerListListener;
import com.ixronia.Challenger.type.IRequstFriendListListener;
import com.ixronia.Challenger.type.IRequstRankListListener;
import com.ixronia.Challenger.type.IUploadUIListener;
import com.ixronia.Challenger.type.OnlineUserInfo;
import com.ixronia.Challenger.type.PKData;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKFinishInfo;
import com.ixronia.Challenger.type.PersonInfo;
import com.ixronia.Challenger.type.Question;
import com.ixronia.Challenger.type.RankInfo;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Singleton front for the game server: each request goes through DTWData and answers on the main
 * thread. PK start, finish and detail listeners are kept in registries, so a listener removed with
 * UnRequest* is never called.
 */
public class GameManager
{
	/**
	 * Lazily built by instance(); KillInstance drops it, and the listener lists and cached
	 * challenger info go with it.
	 */
	private static GameManager sInstance = null;

	private final UpdateConfigManager mUpdateConfigManager = new UpdateConfigManager();
	private SceneData mScene = null;
	// One object for every PK list reply, so a failed request still answers with the last lists.
	private final GetChallengerInfo mChallengerInfo = new GetChallengerInfo();

	/**
	 * Listeners waiting for an answer. _add keeps each one at most once, and the answer removes it
	 * before calling, which is what makes UnRequest* work.
	 */
	private final ArrayList<IPKStartListener> mPKStartListeners = new ArrayList<IPKStartListener>();
	private final ArrayList<IPKFinishListener> mPKFinishListeners = new ArrayList<IPKFinishListener>();
	private final ArrayList<IGetPKDetailListener> mPKDetailListeners = new ArrayList<IGetPKDetailListener>();

	// Created on first use: the constructor may run on a thread without a Looper.
	private Handler mMainHandler = null;
	/**
	 * Two upload threads, made together with mUploadTask and shut down by KillInstance.
	 */
	private ExecutorService mUploadService = null;
	private UploadTask mUploadTask = null;

	public static GameManager instance()
	{
		if (sInstance == null)
		{
			// No locking: instance() builds one GameManager only if every call comes from the same
			// thread.
			sInstance = new GameManager();
		}
		return sInstance;
	}

	/**
	 * Drops the instance; the next instance() builds a fresh one.
	 */
	public static void KillInstance()
	{
		// Pending DTWData requests are not cancelled, so their callbacks still run against the old
		// instance's lists.
		if (sInstance != null && sInstance.mUploadService != null)
		{
			sInstance.mUploadService.shutdown();
		}
		sInstance = null;
	}

	private GameManager()
	{
	}

	/**
	 * Nothing runs in the background here, so there is nothing to pause.
	 */
	public void Sleep()
	{
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Config
/////////////////////////////////////////////////////////////////////////////////////////////////

	public UpdateConfigManager GetUpdateConfigManager()
	{
		return mUpdateConfigManager;
	}

	public DTW_UpdateConfig GetUpdateConfig()
	{
		return mUpdateConfigManager.GetUpdateConfig();
	}

	/**
	 * Reply d{ert: seconds to the next HP, wrt: seconds left in the rank week}.
	 */
	public void GetRemainTime(boolean rank, IDTWDataListener l)
	{
		// rank adds rank=1; without it no parameters are sent.
		DTWData.instance().RemoteGet("get_remain_time", rank ? _params("rank", 1) : null, l);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// PK
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * pkId "0" starts a new challenge, another id accepts one. type is the question pack id.
	 */
	public void RequestPKStart(String openid, int bud, String pkId, String type, int pkType, IPKStartListener l)
	{
		// Registered before the guide shortcut too, so the local answer passes the same list check
		// as a server answer.
		_add(mPKStartListeners, l);
		if (_isGuidePK())
		{
			// The guide's first PK is played on local data (GuideManager)
			_answerPKStart(l, DTWData.SUCCESS, _fromJSON(GuideManager.instance().getPKStartJson()));
			return;
		}
		// _params turns every value into a string; for example, bud 5 is sent as "5".
		_requestPKStart("pk_start", _params("openid2", openid, "b", bud, "pkid", pkId, "type", type, "pk_type", pkType), l);
	}

	/**
	 * Starts an activity PK; action is "<activity type>_challenge".
	 */
	public void requestActivityPK(String action, Bundle params, IPKStartListener l)
	{
		_add(mPKStartListeners, l);
		// The Bundle is copied, so the caller may reuse or change its own after the call.
		_requestPKStart(action, params == null ? new Bundle() : new Bundle(params), l);
	}

	public void UnRequestPKStart(IPKStartListener l)
	{
		// Removing an absent listener does nothing; an answer that arrives later finds it gone and
		// is dropped.
		mPKStartListeners.remove(l);
	}

	private void _requestPKStart(String action, Bundle params, final IPKStartListener l)
	{
		// With NoUseCache a failed call is not answered with an earlier stored reply.
		DTWData.instance().RemoteGet(action, params, new IDTWDataListener(DTWData.CallPolicy_NoUseCache) {
			@Override
			public void docomplete(int c, DTWObject d) {
				_answerPKStart(l, c, d);
			}
		});
	}

	private void _answerPKStart(final IPKStartListener l, final int c, final DTWObject d)
	{
		// Posted even when already on the main thread, so the guide's local answer still arrives
		// after RequestPKStart returns.
		_post(new Runnable() {
			@Override
			public void run() {
				// remove gives false if UnRequestPKStart already ran or the listener was already
				// answered, so each listener gets at most one answer.
				if (!mPKStartListeners.remove(l))
					return;
				PKData data = new PKData();
				boolean ok = false;
				// A parse exception is treated like a failed reply, and the code checks below
				// still decide which callback runs.
				try {
					ok = DTWData_ApiDataHlp.parsePKData(data, c, d);
				} catch (Exception e) {
					ok = false;
				}
				// 4: PK state out of sync, 11: too few buds (LESS_RESOURCE), 12: HP limit
				if (ok)
					l.Docomplete(data);
				else if (data.jsonCode == 4)
					l.OnPKStateError();
				else if (data.jsonCode == 11)
					l.OnBudError();
				else if (data.jsonCode == 12)
					l.OnHPError();
				else
					l.Docomplete(null);
			}
		});
	}

	/**
	 * answers holds "index,seconds" pairs for every question; activityType is "" outside activities.
	 */
	public void RequestPKFinish(String openid, String pkid, int score, int bud, String answers, String seed,
			int questionType, boolean isInvite, String activityType, int eraserUsed, final IPKFinishListener l)
	{
		// Same registration as the start call, so UnRequestPKFinish also stops the guide's local
		// answer.
		_add(mPKFinishListeners, l);
		if (_isGuidePK())
		{
			_answerPKFinish(l, DTWData.SUCCESS, _fromJSON(GuideManager.instance().getPKFinishJson(score)));
			return;
		}
		// isInvite goes as "1" or "0". A null answers, seed or activityType leaves that key out of
		// the request entirely.
		Bundle params = _params("openid2", openid, "pkid", pkid, "score", score, "b", bud, "a", answers,
				"seed", seed, "qt", questionType, "invite", isInvite ? 1 : 0, "at", activityType, "eraser", eraserUsed);
		DTWData.instance().RemoteGet("pk_finish", params, new IDTWDataListener(DTWData.CallPolicy_NoUseCache) {
			@Override
			public void docomplete(int c, DTWObject d) {
				_answerPKFinish(l, c, d);
			}
		});
	}

	public void UnRequestPKFinish(IPKFinishListener l)
	{
		mPKFinishListeners.remove(l);
	}

	private void _answerPKFinish(final IPKFinishListener l, final int c, final DTWObject d)
	{
		_post(new Runnable() {
			@Override
			public void run() {
				// Same one-answer check as for PK start.
				if (!mPKFinishListeners.remove(l))
					return;
				PKFinishInfo info = new PKFinishInfo();
				boolean ok = false;
				try {
					// The parser also applies change.u to UserData
					ok = DTWData_ApiDataHlp.pasePKFinishInfo(info, c, d);
				} catch (Exception e) {
					ok = false;
				}
				// Failure always goes to DoError: some listeners read the info unchecked.
				if (ok)
					l.Docomplete(info);
				else
					l.DoError();
			}
		});
	}

	/**
	 * Unlike start and finish, no guide shortcut: details always come from the server.
	 */
	public void RequestPKDetail(String pkid, IGetPKDetailListener l)
	{
		_requestPKDetail("pk_detail", _params("pkid", pkid), l);
	}

	/**
	 * id is a row of check_activity_list; the action is "<activity type>_detail".
	 */
	public void RequestActivityPKDetail(String id, String activityType, IGetPKDetailListener l)
	{
		// An activityType a gives the action a + "_detail".
		_requestPKDetail(activityType + "_detail", _params("id", id), l);
	}

	public void UnRequestPKDetail(IGetPKDetailListener l)
	{
		mPKDetailListeners.remove(l);
	}

	private void _requestPKDetail(String action, Bundle params, final IGetPKDetailListener l)
	{
		// Registered here rather than in the public methods, so both detail kinds share the
		// one-answer check.
		_add(mPKDetailListeners, l);
		// Collecting a result pays out, so a failed call must not replay an old reply
		DTWData.instance().RemoteGet(action, params, new IDTWDataListener(DTWData.CallPolicy_NoUseCache) {
			@Override
			public void docomplete(int c, DTWObject d) {
				// Answered directly in the DTWData callback, without _post, unlike start and
				// finish.
				if (!mPKDetailListeners.remove(l))
					return;
				PKDetail detail = new PKDetail();
				boolean ok = false;
				try {
					ok = DTWData_ApiDataHlp.parsePKdetail(detail, c, d);
				} catch (Exception e) {
					ok = false;
				}
				// A failed call or parse gives null; PKListAdapter then shows nothing.
				l.Docomplete(ok ? detail : null);
			}
		});
	}

	/**
	 * Always answers with the same GetChallengerInfo; after a failure it keeps the last lists.
	 */
	public void RequestChallengerList(final IRequstChanllengerListListener l)
	{
		// During the welcome and acceptPK guide steps the list is built locally from an online
		// user instead of get_pk_list.
		GuideStep step = GuideManager.instance().getGuideStep();
		if (step == GuideStep.welcome || step == GuideStep.acceptPK)
		{
			_requestGuideChallengerList(l);
			return;
		}
		// Default call policy, so unlike the PK calls a stored reply may answer.
		DTWData.instance().RemoteGet("get_pk_list", null, new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				_answerChallengerList(l, c, d);
				// No answer and nothing cached: the main screen's network error dialog
				if (c == DTWData.PARSE_DATA_ERROR)
					Challenger.ShowNetworkError();
			}
		});
	}

	// The guide shows one offered PK from an online user, built by GuideManager.
	private void _requestGuideChallengerList(final IRequstChanllengerListListener l)
	{
		GetDefaultOnlineUser(new IGetOnlineUserListener() {
			@Override
			public void doComplete(ArrayList<OnlineUserInfo> list) {
				// An empty user list gives the guide's empty PK list instead of failing on get(0).
				String json = list.isEmpty() ? GuideManager.instance().getEmptyPKListJson()
						: GuideManager.instance().getPKListJson(list.get(0));
				_answerChallengerList(l, DTWData.SUCCESS, _fromJSON(json).get("d"));
			}
		});
	}

	private void _answerChallengerList(IRequstChanllengerListListener l, int c, DTWObject d)
	{
		try {
			// Parses into the shared object, without posting. Every caller gets this same object,
			// so a later reply changes the lists a caller already holds.
			DTWData_ApiDataHlp.parsePKinfo(mChallengerInfo, c, d);
		} catch (Exception e) {
		}
		if (l != null)
			l.Docomplete(mChallengerInfo);
	}

	/**
	 * Takes back the buds staked on a PK ("b-b").
	 */
	public void RequestBringbud(String pkid, String openid, IDTWDataListener l)
	{
		_remoteChange("bring_bud", _params("pkid", pkid, "openid2", openid), l);
	}

	// The guide's first PK (accepted at step acceptPK) runs on local data
	private boolean _isGuidePK()
	{
		GuideStep step = GuideManager.instance().getGuideStep();
		// Both acceptPK and clickPKAgain count, so PK start and finish stay local while the guide
		// is on either step.
		return step == GuideStep.acceptPK || step == GuideStep.clickPKAgain;
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Friends and online users
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Answers null on failure.
	 */
	public void RequestFriendList(final IRequstFriendListListener l)
	{
		DTWData.instance().RemoteGet("get_friend_list", null, new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				FriendInfo info = new FriendInfo();
				boolean ok = false;
				try {
					ok = DTWData_ApiDataHlp.parseFriendDay(info, c, d);
				} catch (Exception e) {
					ok = false;
				}
				if (l != null)
					l.Docomplete(ok ? info : null);
			}
		});
	}

	/**
	 * Answers an empty list on failure, never null.
	 */
	public void GetDefaultOnlineUser(IGetOnlineUserListener l)
	{
		// No parameters: the server's current set, without the change flag.
		_requestOnlineUser(null, l);
	}

	/**
	 * A new set of online users; the caller charges for it with Deduct_ChangePlay.
	 */
	public void ChangeOnlineUser(IGetOnlineUserListener l)
	{
		// Only the change=1 parameter differs from GetDefaultOnlineUser.
		_requestOnlineUser(_params("change", 1), l);
	}

	private void _requestOnlineUser(Bundle params, final IGetOnlineUserListener l)
	{
		DTWData.instance().RemoteGet("get_online_user", params, new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				ArrayList<OnlineUserInfo> list = new ArrayList<OnlineUserInfo>();
				try {
					DTWData_ApiDataHlp.parseOnlineUserData(list, c, d);
				} catch (Exception e) {
					// A partly filled list is cleared, so a parse error gives an empty list, never
					// some of the users.
					list.clear();
				}
				if (l != null)
					l.doComplete(list);
			}
		});
	}

	/**
	 * reason is e.g. "d_changeplayer"; code 11 means too few coins.
	 */
	public void Deduct_ChangePlay(String reason, int coins, IDTWDataListener l)
	{
		_remoteChange("deduct", _params("reason", reason, "c", coins), l);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Leaderboard
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * boards are names such as "f_a", "f_f"; answers null on failure.
	 */
	public void RequestCustomeRankList(ArrayList<String> boards, IRequstRankListListener l)
	{
		_requestRankList(_params("name", DTWData_ApiDataHlp.implode(',', boards)), l);
	}

	/**
	 * Same as RequestCustomeRankList for last week.
	 */
	public void RequestCustome_LastRankList(ArrayList<String> boards, IRequstRankListListener l)
	{
		// Only last=1 differs from RequestCustomeRankList.
		_requestRankList(_params("name", DTWData_ApiDataHlp.implode(',', boards), "last", 1), l);
	}

	private void _requestRankList(Bundle params, final IRequstRankListListener l)
	{
		DTWData.instance().RemoteGet("get_top_list", params, new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				RankInfo info = new RankInfo();
				boolean ok = false;
				try {
					ok = DTWData_ApiDataHlp.parseRankInfo(info, c, d);
				} catch (Exception e) {
					ok = false;
				}
				if (l != null)
					l.Docomplete(ok ? info : null);
			}
		});
	}

	/**
	 * Reply d{total{s}, last_week{w,l,s,p[]}} goes to the caller as is.
	 */
	public void RequestGetSummary(IDTWDataListener l)
	{
		DTWData.instance().RemoteGet("get_summary", null, l);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Shop
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Buys product pid (CommonPay.pid); 11 = too few coins, 12 = daily limit.
	 */
	public void RequestExchange(int pid, IDTWDataListener l)
	{
		_remoteChange("exchange", _params("pid", pid), l);
	}

	/**
	 * Reply d{bet}: HP bought today.
	 */
	public void GetBuyTime(IDTWDataListener l)
	{
		DTWData.instance().RemoteGet("get_buy_times", null, l);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Chat and messages
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Reply d{msg[{c,t}]}. No cache: an old reply would store its messages twice.
	 */
	public void RequestFetchChat(String openid, final IDTWDataListener l)
	{
		// Wrapped by _noCache, so only the call policy differs from a plain RemoteGet.
		DTWData.instance().RemoteGet("fetch_chat", _params("openid2", openid), _noCache(l));
	}

	/**
	 * Sends {"m":text}, the form fetch_chat returns; reply d{t}.
	 */
	public void RequestSendChat(String openid, String text, IDTWDataListener l)
	{
		String msg = "";
		try {
			// JSONObject escapes quotes and newlines in the text; a null text sends an empty m.
			msg = new JSONObject().put("m", text == null ? "" : text).toString();
		} catch (Exception e) {
		}
		_remoteChange("send_chat", _params("openid2", openid, "msg", msg), l);
	}

	/**
	 * May be called off the main thread (a TimerTask); the request is then made on the main thread.
	 */
	public void GetMsgCenter(final IDTWDataListener l)
	{
		_post(new Runnable() {
			@Override
			public void run() {
				DTWData.instance().RemoteGet("get_msg_center", null, l);
			}
		});
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Person info and photos
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Answers null on failure.
	 */
	public void GetPersonInfo(final String openid, final IGetPersonInfoListener l)
	{
		DTWData.instance().RemoteGet("get_person_info", _params("openid2", openid), new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				PersonInfo info = new PersonInfo();
				boolean ok = false;
				try {
					ok = DTWData_ApiDataHlp.parsePersonInfo(info, c, d, openid);
				} catch (Exception e) {
					ok = false;
				}
				if (l != null)
					l.docomplete(ok ? info : null);
			}
		});
	}

	public void RequestEditUserinfo_sig(String sig, IDTWDataListener l)
	{
		_remoteChange("edit_userinfo", _params("sig", sig), l);
	}

	public void RequestEditUserinfo_gender(boolean isBoy, IDTWDataListener l)
	{
		// isBoy true sends g=1, false sends g=2; Gender_default is never sent from here.
		_remoteChange("edit_userinfo", _params("g", isBoy ? Constant.Gender_boy : Constant.Gender_girl), l);
	}

	/**
	 * photoFid is the photo's file id (PhotoInfo.nameURL).
	 */
	public void RequestEditUserinfo_delPhoto(String photoFid, IDTWDataListener l)
	{
		_remoteChange("edit_userinfo", _params("del_photo", photoFid), l);
	}

	/**
	 * Uploads an album photo; OnComplete gets the new file id. oldFid, if any, is replaced.
	 */
	public IUploadUIListener UploadPhoto(String path, String oldFid, IUploadUIListener l)
	{
		// oldFid may be null, and then nothing is replaced.
		return _uploadTask().UploadFile(path, oldFid, "photo", l);
	}

	/**
	 * Uploads the head image; OnComplete gets its file id.
	 */
	public IUploadUIListener UploadHeadFigure(String path, IUploadUIListener l)
	{
		// oldFid is always null for the head.
		return _uploadTask().UploadFile(path, null, "head", l);
	}

	// Built on first use, on the main thread: UploadTask makes its Handler on the current Looper.
	private UploadTask _uploadTask()
	{
		if (mUploadTask == null)
		{
			// Pool and task are made together, so mUploadService is set whenever mUploadTask is.
			mUploadService = Executors.newFixedThreadPool(2);
			mUploadTask = new UploadTask(mUploadService);
		}
		return mUploadTask;
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Rewards, presents and talents
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * checkOnly: reply d{has_task}. Otherwise the caller gets {today[], tomorrow[]} (both always set,
	 * empty on failure) built by parseTaskData.
	 */
	public void RequestRewardTask(boolean checkOnly, final IDTWDataListener l)
	{
		if (checkOnly)
		{
			// The check reply goes to l as it is, unparsed.
			DTWData.instance().RemoteGet("task", _params("opt", "check"), l);
			return;
		}
		DTWData.instance().RemoteGet("task", _params("opt", "get"), new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				// A fresh object, so the caller gets the parsed task lists rather than the raw
				// reply, with c alongside for the status.
				DTWObject out = DTWData.instance().newDataObject();
				DTWData_ApiDataHlp.parseTaskData(out, c, d);
				// On failure c still reports the error, next to two empty lists.
				if (!out.hasKey("today"))
					out.put("today", new ArrayList<DTWObject>());
				if (!out.hasKey("tomorrow"))
					out.put("tomorrow", new ArrayList<DTWObject>());
				if (l != null)
					l.docomplete(c, out);
			}
		});
	}

	/**
	 * Grants p's "t" (HP) or "b" (buds) to the player.
	 */
	public void RequestPresent(DTWData.DTWParams p, IDTWDataListener l)
	{
		_remoteChange("present", new Bundle(p.toBundle()), l);
	}

	/**
	 * Gives p's "t" to p's "openid2".
	 */
	public void RequestGift(DTWData.DTWParams p, IDTWDataListener l)
	{
		_remoteChange("gift", new Bundle(p.toBundle()), l);
	}

	/**
	 * Reply d{talent[{id,name,type,degree,pic_url}], talent_p}; all asks for every talent.
	 */
	public void GetTalentInfo(String openid, boolean all, IDTWDataListener l)
	{
		// all true sends all=1, false all=0.
		DTWData.instance().RemoteGet("get_talent", _params("openid2", openid, "all", all ? 1 : 0), l);
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Question packs and story mode
/////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Reply d{next[], ps[{id,name,pic_url}]}.
	 */
	public void GetQuestionPack(IDTWDataListener l)
	{
		DTWData.instance().RemoteGet("get_question_pack", null, l);
	}

	/**
	 * Answers the scene data, from the cache when it is ready, or null when it cannot be had.
	 */
	public void requestStoryGameConfig(final IGetGameConfigListener l)
	{
		if (_scene().checkPrepared())
		{
			// The cached answer is still posted, so on this path l never runs before this method
			// returns.
			_post(new Runnable() {
				@Override
				public void run() {
					if (l != null)
						l.doComplete(_scene());
				}
			});
		}
		else
		{
			updateScene(l);
		}
	}

	/**
	 * Fetches the scene xml when the server has a newer one; l may be null.
	 */
	public void updateScene(final IGetGameConfigListener l)
	{
		DTWData.instance().RemoteGetStory("get_scene", _params("ts", _scene().getTimestamp()), "", new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				SceneData scene = _scene();
				// c == 2: the cached xml is current
				if (c == DTWData.SUCCESS && d.getStrValue("xml").length() > 0)
				{
					// Only a non-empty xml replaces the cache. Any other reply keeps the old
					// scene, and l gets that scene if it is still prepared.
					scene.updateData(d.getStrValue("xml"), d.getStrValue("ts"));
				}
				if (l != null)
					l.doComplete(scene.checkPrepared() ? scene : null);
			}
		});
	}

	/**
	 * Answers the pack's questions (reply d{qs[{t,o[4]}]}), or null on failure.
	 */
	public void getQuestion(String questionId, int count, final IGetQeustionListener l)
	{
		DTWData.instance().RemoteGetStory("get_question", _params("id", questionId, "n", count), "", new IDTWDataListener() {
			@Override
			public void docomplete(int c, DTWObject d) {
				ArrayList<Question> list = null;
				// Needs SUCCESS and a non-empty reply; the whole reply is turned back into JSON
				// for Question.getQuestions.
				if (c == DTWData.SUCCESS && !d.empty())
					list = Question.getQuestions(d.toJSONString());
				if (l != null)
					l.doComplete(list);
			}
		});
	}

	private SceneData _scene()
	{
		if (mScene == null)
			mScene = new SceneData();
		return mScene;
	}

/////////////////////////////////////////////////////////////////////////////////////////////////
// Helpers
/////////////////////////////////////////////////////////////////////////////////////////////////

	// Key/value pairs to a Bundle of strings; a null value is left out.
	private static Bundle _params(Object... kv)
	{
		Bundle b = new Bundle();
		// Example: _params("a", 1, "b", null, "c") gives only a="1". b's null value is skipped,
		// and the trailing key c has no value, so the loop stops before it.
		for (int i = 0; i + 1 < kv.length; i += 2)
		{
			if (kv[i + 1] != null)
				b.putString(kv[i].toString(), kv[i + 1].toString());
		}
		return b;
	}

	private static DTWObject _fromJSON(String json)
	{
		return DTWData.instance().newDataObject().fromJSONString(json);
	}

	private static <T> void _add(ArrayList<T> list, T l)
	{
		// Null and duplicates are ignored, so registering twice still gives one answer.
		if (l != null && !list.contains(l))
			list.add(l);
	}

	// A call that changes the player's data: never answered from the cache, and the reply's
	// change.u is applied to UserData before the caller runs.
	private static void _remoteChange(String action, Bundle params, final IDTWDataListener l)
	{
		DTWData.instance().RemoteGet(action, params, new IDTWDataListener(DTWData.CallPolicy_NoUseCache) {
			@Override
			public void docomplete(int c, DTWObject d) {
				// Only a successful reply updates UserData; the caller is called either way.
				if (c == DTWData.SUCCESS)
					_applyChange(d);
				if (l != null)
					l.docomplete(c, d);
			}
		});
	}

	private static IDTWDataListener _noCache(final IDTWDataListener l)
	{
		return new IDTWDataListener(DTWData.CallPolicy_NoUseCache) {
			@Override
			public void docomplete(int c, DTWObject d) {
				if (l != null)
					l.docomplete(c, d);
			}
		};
	}

	private static void _applyChange(DTWObject d)
	{
		try {
			// Only change.u is applied; other members of change are not read here.
			if (d.hasKey("change") && d.get("change").hasKey("u"))
				UserData.instance().ParseJsnObjectByChange(d.get("change").get("u"));
		} catch (Exception e) {
			// d is not an object
		}
	}

	// Runs r on the main thread, after the current call returns.
	private void _post(Runnable r)
	{
		// Made on first use against the main Looper, whatever thread calls.
		if (mMainHandler == null)
			mMainHandler = new Handler(Looper.getMainLooper());
		// post queues r even on the main thread, so r never runs inside the caller.
		mMainHandler.post(r);
	}
}
