/*
 * Runs one timed quiz duel inside a full-screen dialog, and only one such dialog can exist at a
 * time. start or startActivity builds and shows the dialog, then beginGame asks GameManager for
 * the duel data through an IPKStartListener. A successful reply starts a 3-2-1 countdown, after
 * which each question runs against a 20-second timer: a java.util.Timer posts ticks to the UI
 * handler. Each tap or timeout goes through answer(), which records the choice and the time left,
 * scores it with an animated count-up and, two seconds later, either starts the next question or
 * calls endGame. endGame sends the results through RequestPKFinish and opens DlgCheckResult when
 * the reply arrives. Delayed work checks the static self field so that it stops once the dialog
 * has stopped, and the static bTerm flag mutes the timer and result sounds.
 */
package com.ixronia.Challenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronia.Challenger.Controller.SoundManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.DTWData.DTWObject;
import com.ixronia.Challenger.data.DTWData.DTWParams;
import com.ixronia.Challenger.data.DTWData.IDTWDataListener;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.dialogs.DlgCheckResult;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.Answer;
import com.ixronia.Challenger.type.DTWRunnable;
import com.ixronia.Challenger.type.IPKFinishListener;
import com.ixronia.Challenger.type.IPKStartListener;
import com.ixronia.Challenger.type.PKActivityConfig.PKActivityInfo;
import com.ixronia.Challenger.type.PKData;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKFinishInfo;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Playerinfo;
import com.ixronia.Challenger.type.Question;
import com.ixronia.Challenger.util.BitmapManager;
import com.ixronia.Challenger.util.JSONUtil;
import com.ixronia.Challenger.util.UmengUtils;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PKGameMain extends Dialog {

	/**
	 * Set by start and startActivity and again in onStart; cleared in onStop and when building or
	 * starting fails. Every delayed runnable checks it, so pending steps do nothing once the
	 * dialog is gone.
	 */
	private static PKGameMain self = null; // only allow one dialog at the same
											// time.

	private static boolean bTerm = false;
	/**
	 * bTerm mutes the tick-tock and result sounds when true; _doterm and pauseMusic set it, and
	 * the constructor clears it. bTermLast keeps its earlier value so resumeMusic can restore it.
	 */
	private static boolean bTermLast = false;

	/**
	 * Created while the dialog is built, so every post lands on that (UI) thread; Timer ticks,
	 * countdown steps and score animations all go through it.
	 */
	private Handler handler = new Handler();

	/**
	 * Stays "0" in activity mode or when the caller passes no id; after a successful start the
	 * server's pkData.pkid is used for reporting.
	 */
	private String pkId = "0";

	/**
	 * Null until the start reply arrives; holds the questions, the opponent's recorded answers,
	 * the opponent's score, the seed and the question type that endGame sends back.
	 */
	private PKData pkData = null;
	/**
	 * Comes from the caller's Playerinfo, else from the reply's Opponentplayer, else a stub
	 * holding only the target openid, so the end-game code can always read it.
	 */
	private Playerinfo challenger = null;

	/**
	 * One slot per question, and answer() caps a game at nine. Each entry has the form
	 * "choice,seconds.tenths"; _combineAnswers fills slots that were never answered.
	 */
	private String answerInfo[] = new String[9];
	/**
	 * Created on a successful start; gathers copies of the questions and answers, both scores and
	 * the coin deltas that the result dialog shows.
	 */
	private PKDetail pkDetail = null;
	/**
	 * Forwarded to every RequestPKFinish and, in the 1-to-N path, shown as the gift.
	 */
	private int mBud = 0;
	private IPKStartListener m_PKStartListener = null;
	private IPKFinishListener m_pkFinish1to1Listener = null;
	/**
	 * Kept only for PkType 1; when it holds more than one openid, endGame takes the 1-to-N path,
	 * and endGame clears it afterwards.
	 */
	private ArrayList<String> mOpenids = null;

	private PKActivityInfo mActivityInfo = null;
	/**
	 * Snapshot of the user info taken just before the finish request, so the result dialog gets
	 * the values as they stood at that moment.
	 */
	private DTWObject mOldUserInfo = null;

	/**
	 * True for a 240x320 screen in either orientation; it hides the lights row and makes
	 * controlLights return at once.
	 */
	private boolean mIs240x320 = false;

	/**
	 * nQuestionCount is the zero-based index of the current question; the two combo counters count
	 * consecutive right answers for the user and for the opponent, and a wrong answer resets them
	 * to 0.
	 */
	private int nQuestionCount = 0;
	private int nComboCount = 0;
	private int nComboCountOp = 0;
	/**
	 * answer() acts only while this is below nQuestionCount, so a tap and a timeout on the same
	 * question are scored once.
	 */
	private int _mLastAnsweredQuestionIndex = -1;
	private int userScore = 0;
	private int opScore = 0;

	/**
	 * Shrinks the tip image to its centre over 300 ms; fillAfter keeps it hidden. showAnswerTip
	 * removes any pending copy before posting a new one, so only the latest tip closes on
	 * schedule.
	 */
	private Runnable delayCloseAnswerTip = new Runnable() {

		@Override
		public void run() {
			if (self != null) {
				ImageView ivTip = (ImageView) findViewById(R.id.iv_answer_tip);
				Animation ani = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ani.setDuration(300);
				ani.setFillAfter(true);
				ivTip.clearAnimation();
				ivTip.startAnimation(ani);
			}
		}
	};

	/**
	 * setContentView must run before every findViewById here. The layout is sized to the full
	 * display, and the screen is kept on while the dialog is in its window.
	 */
	public PKGameMain(Context context) {
		super(context, R.style.NobackDialog);

		View view = LayoutInflater.from(context).inflate(R.layout.pk_main,
				(ViewGroup) null, false);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Stored for later use: the timer bar, the score-popup offsets and the leader slide all
		// scale by these metrics.
		dm = getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);

		getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);

		mIs240x320 = ((dm.heightPixels == 240 && dm.widthPixels == 320) || (dm.heightPixels == 320 && dm.widthPixels == 240));

		setContentView(view, lay);

		View header = view.findViewById(R.id.header_area);

		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.width = dm.widthPixels;
		header.setLayoutParams(lp);
		
		// The bar gets 0.80625 of the screen width, the same factor showTimer scales by the time
		// left; on a 480 px screen that is 387 px wide with a 47 px left margin.
		ImageView ivProgress = (ImageView) findViewById(R.id.iv_timer_progress); 
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)ivProgress.getLayoutParams();
		mlp.width = (int)(0.80625f * dm.widthPixels);
		mlp.leftMargin = (int)(0.0984375f * dm.widthPixels);
		ivProgress.setLayoutParams(mlp);
		
		TextView tvRestScore = (TextView) findViewById(R.id.tv_rest_score);
		mlp = (ViewGroup.MarginLayoutParams)tvRestScore.getLayoutParams();
		mlp.leftMargin = (int)(0.103125f * dm.widthPixels);
		tvRestScore.setLayoutParams(mlp);
		
		if (mIs240x320) {
			view.findViewById(R.id.lights_area).setVisibility(
					View.GONE);
		}

		view.findViewById(R.id.animation_layer).setVisibility(
				View.VISIBLE);

		// Looks up the answer buttons, so it needs the content view set above.
		initListeners();
		
		// The spinner runs and the question and answer areas stay hidden until the start reply and
		// countdown finish.
		changeToWaitingState();

		// Both scores are set to -1, which shows as blank text.
		initScores();

		setUserInfo();
		
		// bTerm is static and may still be true from an earlier dialog's _doterm or pauseMusic;
		// clearing it lets this game play sounds.
		PKGameMain.bTerm = false;

		// Reads the eraser count; the button stays disabled until the first question resets
		// mEraserCanUse.
		initMagic();
		
		// Stops sounds on every exit path, including _doterm and the switch to the result dialog.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				PKGameMain.stopAllSound();
			}
		});
	}

	public static boolean isRunning() {
		return self != null;
	}

	/**
	 * Returns false, doing nothing, while an instance exists. Any exception during build, show or
	 * the start request resets self and returns false so a later call can try again.
	 */
	public static boolean start(Context context, int hpUse, Playerinfo player,
			int bud, String type, int PkType, String pkId,
			ArrayList<String> openIds) {
		boolean ret = false;
		if (self == null) {
			try {
				Challenger.playedOnce();
				self = new PKGameMain(context);
				self.mOpenids = openIds;
				self.show();
				// Passing null activity info makes this a normal PK; bud and pkId go to
				// RequestPKStart.
				self.beginGame(hpUse, player, type, PkType, pkId, bud, null);
				ret = true;
			} catch (Exception e) {
				self = null;
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Starts an activity PK (daily or talent).
	 */
	public static boolean startActivity(Context context, int hpUse, PKActivityInfo info) {
		// Delegates with an empty question type, which the talent request passes on unchanged.
		return startActivity(context, hpUse, "", info);
	}

	/**
	 * Starts an activity PK (daily or talent).
	 */
	public static boolean startActivity(Context context, int hpUse, String type, PKActivityInfo info) {
		// Activity games always use bud 1 and have no player or pkId; for the "talent" type, the
		// score-vs text, the opponent score and the head area are hidden once the request is sent.
		boolean ret = false;
		if (self == null) {
			try {
				Challenger.playedOnce();
				self = new PKGameMain(context);
				self.mOpenids = null;
				self.show();
				self.beginGame(hpUse, null, type, 0, null, 1, info);
				if(info.type.equalsIgnoreCase("talent"))
				{
					self.findViewById(R.id.tv_score_vs).setVisibility(View.INVISIBLE);
					self.findViewById(R.id.tv_score_challenger).setVisibility(View.INVISIBLE);
					self.findViewById(R.id.head_layout).setVisibility(View.INVISIBLE);
				}
				ret = true;
			} catch (Exception e) {
				self = null;
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Saves bTerm before forcing it true, so resumeMusic can restore whatever it was and the timer
	 * loop stays quiet in between.
	 */
	public static void pauseMusic() {
		PKGameMain.bTermLast = PKGameMain.bTerm;
		PKGameMain.bTerm = true;
		PKGameMain.stopAllSound();
	}

	/**
	 * startTickTockSound only plays while bTerm is false, an instance is live and time is left, so
	 * resuming between questions or after the end stays silent.
	 */
	public static void resumeMusic() {
		PKGameMain.bTerm = PKGameMain.bTermLast;
		PKGameMain.startTickTockSound();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog is showing from here, so the static handle points to it.
		self = this;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing self turns every pending countdown, score or end-game runnable into a no-op.
		self = null;
		pauseMusic();
	};

	/**
	 * Picks the target openid and the request type from the mode, then installs the start listener
	 * and sends either an activity request or a normal PK start request.
	 */
	private void beginGame(int hpUse, Playerinfo player, String type,
			int PkType, String pkId, int bud, PKActivityInfo activityInfo) {
		
		if (activityInfo != null) {
			mActivityInfo = activityInfo;
		} else {
			mActivityInfo = null;
		}
		
		// Activity mode needs a non-empty type; a non-null info with an empty type still takes the
		// normal PK path.
		final boolean activityMode = activityInfo != null && activityInfo.type != null && activityInfo.type.length() > 0;
		
		String uid = "";
		if (activityMode) {
			this.pkId = "0";
		} else {
			if (pkId != null && !pkId.equals("")) {
				this.pkId = pkId;
			} else {
				this.pkId = "0";
			}
		}

		// PkType 0, 3 and 4 are handled alike: the given player is the target and is shown at
		// once.
		if (!activityMode && player != null && PkType == 0) {
			uid = player.openid;
			setChallengerInfo(player);
		} else if (!activityMode && player != null && PkType == 3) {
			uid = player.openid;
			setChallengerInfo(player);
		} else if (!activityMode && player != null && PkType == 4) {
			uid = player.openid;
			setChallengerInfo(player);
		}

		// For PkType 1 the first openid is the request target; in every other case the list is
		// dropped, so endGame takes the 1-to-1 path.
		if (!activityMode && PkType == 1) {
			uid = mOpenids.get(0);
		} else {
			mOpenids = null;
		}
		
		final String openid = uid;

		mBud = bud;

		// Each callback first nulls m_PKStartListener, which tells the back key that no start
		// request is pending. Every failure path shows a message and returns hpUse through
		// Challenger.addHp.
		m_PKStartListener = new IPKStartListener() {

			@Override
			public void Docomplete(PKData data) {
				m_PKStartListener = null;
				// A reply that arrives after the dialog is dismissed is ignored.
				if (PKGameMain.this.isShowing()) {
					if (data != null) {
						pkDetail = new PKDetail();
						pkData = data;
						
						TextView	packageNameTV = (TextView) PKGameMain.this.findViewById(R.id.tv_question_type);
		    	    	packageNameTV.setText(pkData.QuestionName);
						
						// Only fills the opponent from the reply when the caller supplied none.
						if (challenger == null && data.Opponentplayer != null) {
							challenger = data.Opponentplayer;
							setChallengerInfo(challenger);
						}
						// Stub with just the openid so later reads of challenger fields work.
						if (challenger == null) {
							challenger = new Playerinfo();
							challenger.openid = openid;
						}

						// Starts the 1.5 s countdown that leads to the first question.
						startWaitingAnimation();
					} else {
						// A null reply ends the game and refunds the hp.
						quitQuery(getContext().getString(
								R.string.game_exception_will_back_nousehp));
						Challenger.addHp(hpUse);
					}
				}
			}

			@Override
			public void OnHPError() {
				m_PKStartListener = null;
				quitQuery(getContext().getString(R.string.hp_not_enough));
				Challenger.addHp(hpUse);
			}

			@Override
			public void OnPKStateError() {
				m_PKStartListener = null;
				quitQuery(getContext().getString(R.string.watting_op_pk));
				Challenger.addHp(hpUse);
			}

			@Override
			public void OnBudError() {
				m_PKStartListener = null;
				quitQuery(getContext().getString(R.string.bud_not_enough));
				Challenger.addHp(hpUse);
			}
		};

		// Only "daily" and "talent" send a request, named type + "_challenge", such as
		// "talent_challenge"; any other non-empty type sends nothing and the dialog stays in the
		// waiting state.
		if (activityMode) {
			if (activityInfo != null && activityInfo.type != null) {
				if (activityInfo.type.equalsIgnoreCase("daily")
						|| activityInfo.type.equalsIgnoreCase("talent")) {
					if(activityInfo.type.equalsIgnoreCase("talent"))
					{
						// Only talent games pass the question type, under the key "type".
						Bundle params = new Bundle();
						params.putString("type", type);
						GameManager.instance().requestActivityPK(activityInfo.type + "_challenge", params, m_PKStartListener);
					}
					else
					{
						GameManager.instance().requestActivityPK(activityInfo.type + "_challenge", null, m_PKStartListener);
					}
				}
			}
		} else {
			GameManager.instance().RequestPKStart(openid, bud, pkId, type,
					PkType, m_PKStartListener);
		}
	}

	/**
	 * Joins the entries with commas; each entry already holds a comma. For example, ["2,13.4",
	 * null] becomes "2,13.4,0,0.0". With the fixed nine slots, the string always has nine pairs.
	 */
	private static String _combineAnswers(String[] answers) {
		String ret = "";
		for (String answer : answers) {
			if (ret.length() > 0) {
				ret += ",";
			}
			if (answer != null) {
				ret += answer;
			} else {
				ret += "0,0.0";
			}
		}
		return ret;
	}

	/**
	 * Reports a 1-to-1 game (or a single-target PkType 1 game) and keeps the listener in a field
	 * so the back key can cancel the wait.
	 */
	private void _endGame1To1() {
		pkDetail.mUserScore = userScore;
		// The opponent score comes from the server reply, not from the locally animated opScore.
		pkDetail.mOpponentScore = pkData.OpponentScore;

		// True here only for a PkType 1 game with one openid, because endGame sends larger lists
		// to _endGame1ToN.
		boolean hasOpenids = mOpenids != null;

		m_pkFinish1to1Listener = new IPKFinishListener() {

			@Override
			public void Docomplete(PKFinishInfo info) {
				// Nulled first so the back key no longer offers to abandon the finished request.
				m_pkFinish1to1Listener = null;
				if (PKGameMain.this.isShowing()) {
					if (info == null) {
						quitQuery(null);
					} else {

						// Built from the challenger; pkid is replaced by the server's id when
						// pkData exists.
						PKinfo tmpKinfo = new PKinfo();
						tmpKinfo.facename = challenger.facename;
						tmpKinfo.name = challenger.username;
						tmpKinfo.openid = challenger.openid;
						tmpKinfo.pkid = pkId;
						tmpKinfo.friendtype = challenger.friendType;
						tmpKinfo.level = challenger.level;
						tmpKinfo.winme = challenger.winme;
						tmpKinfo.loseme = challenger.loseme;
						if (pkData != null) {
							tmpKinfo.packageName = pkData.QuestionName;
							tmpKinfo.pkid = pkData.pkid;
						}
						if (info.partOfPKDetail != null) {
							tmpKinfo.gift = info.partOfPKDetail.mGift;
							pkDetail.mDeltaCoin = info.partOfPKDetail.mDeltaCoin;
							pkDetail.mDeltaGiftCoin = info.partOfPKDetail.mDeltaBud;
							pkDetail.mDeltaQCard = info.partOfPKDetail.mDeltaQCard;
						}

						// The local win and loss counts only change when the opponent had recorded
						// answers; a tie changes neither.
						if (pkDetail.mOpponentAnswerArrayList != null
								&& pkDetail.mOpponentAnswerArrayList.size() != 0) {
							if (pkDetail.mOpponentScore > pkDetail.mUserScore) {
								tmpKinfo.winme++;
							} else if (pkDetail.mOpponentScore < pkDetail.mUserScore) {
								tmpKinfo.loseme++;
							}
						}

						DlgCheckResult.show(getContext(), mOldUserInfo,
								tmpKinfo, pkDetail, info, mActivityInfo);
						// The exit animation is switched before dismiss so this dialog leaves with
						// the right-out style as the result dialog opens.
						getWindow().setWindowAnimations(
								R.style.dlg_left_push_in_right_out);
						dismiss();
					}
				}
			}

			@Override
			public void DoError() {
				m_pkFinish1to1Listener = null;
				quitQuery(null);
			}

		};

		String activityType = "";
		if (mActivityInfo != null) {
			activityType = mActivityInfo.type;
		}

		// JSON round trip gives a separate object, so later updates to UserData do not change the
		// snapshot.
		mOldUserInfo = DTWData.instance().newDataObject();
		mOldUserInfo.fromJSONString(UserData.instance().GetUserInfo()
				.toJSONString());

		// Sends the combined answer string and the number of erasers used along with the scores.
		GameManager.instance().RequestPKFinish(challenger.openid, pkData.pkid,
				userScore, mBud, _combineAnswers(answerInfo), pkData.Seed,
				pkData.QuestionType, hasOpenids, activityType, mEraserUsed,
				m_pkFinish1to1Listener);
	}

	/**
	 * Sends one finish request per openid. Only the first reply drives the UI and the invite
	 * reward; the rest only unregister. No listener is kept in a field, so the back key offers no
	 * abandon prompt during this wait.
	 */
	private void _endGame1ToN() {
		pkDetail.mUserScore = userScore;
		pkDetail.mOpponentScore = pkData.OpponentScore;

		final PKinfo tmpKinfo = new PKinfo();
		tmpKinfo.facename = challenger.facename;
		tmpKinfo.name = challenger.username;
		tmpKinfo.openid = challenger.openid;
		tmpKinfo.pkid = pkId;
		tmpKinfo.friendtype = challenger.friendType;
		tmpKinfo.level = challenger.level;
		tmpKinfo.winme = challenger.winme;
		tmpKinfo.loseme = challenger.loseme;
		// The gift shown in the result is the bud amount for this game.
		tmpKinfo.gift = mBud;
		if (pkData != null) {
			tmpKinfo.packageName = pkData.QuestionName;
		}
		String activityType = "";
		if (mActivityInfo != null) {
			activityType = mActivityInfo.type;
		}

		mOldUserInfo = DTWData.instance().newDataObject();
		mOldUserInfo.fromJSONString(UserData.instance().GetUserInfo()
				.toJSONString());

		for (int i = 0; i < mOpenids.size(); i++) {
			if (i == 0) {
				GameManager.instance().RequestPKFinish(mOpenids.get(i),
						pkData.pkid, userScore, mBud,
						_combineAnswers(answerInfo), pkData.Seed,
						pkData.QuestionType, true, activityType, mEraserUsed,
						new IPKFinishListener() {

							@Override
							public void Docomplete(PKFinishInfo info) {
								// The listener unregisters itself, because no field holds it for
								// later removal.
								GameManager.instance().UnRequestPKFinish(this);
								if (info == null) {
									quitQuery(null);
									return;
								}
								if (info.partOfPKDetail != null) {
									pkDetail.mDeltaCoin = info.partOfPKDetail.mDeltaCoin;
									pkDetail.mDeltaGiftCoin = info.partOfPKDetail.mDeltaBud;
									pkDetail.mDeltaQCard = info.partOfPKDetail.mDeltaQCard;
								}

								DlgCheckResult.show(getContext(), mOldUserInfo,
										tmpKinfo, pkDetail, info, mActivityInfo);
								getWindow().setWindowAnimations(
										R.style.dlg_left_push_in_right_out);
								// The reward alert below is built from this dialog's context,
								// which still exists after dismiss.
								dismiss();

								// show invite reward
								try {
									// Reads the reward amount and the cap from a JSON web
									// parameter; both default to 0, so missing keys give no
									// reward. A parse failure skips the reward silently.
									String inviteRewardConfig = UmengUtils.instance().getWebParamStringForKey("invite_reward_config");
									JSONObject json = new JSONObject(inviteRewardConfig);
									
									int flower = JSONUtil.GetJSONInt(json, "bpt", 0);
									int inviteCap = JSONUtil.GetJSONInt(json, "cpd", 0);
									// Rewards only while the stored invite-reward count is below
									// the cap and the amount is positive; the count goes up only
									// when the present request completes.
									if (AppUtils.instance().getInviteRewardCount() < inviteCap && flower > 0) {
										GameManager.instance().RequestPresent(new DTWParams("b", flower, "reason", "p_invitefriend"), new IDTWDataListener() {
											
											@Override
											public void docomplete(int c, DTWObject data) {
												AppUtils.instance().incInviteRewardCount();
												new AlertDialog.Builder(PKGameMain.this.getContext()).setTitle("感谢你邀请好友！\n系统赠送你" + AppUtils.formatNumber(",####", flower) + "个礼币！").setNeutralButton(R.string.btn_ok, null).show();
											}
										});
									}
								} catch (JSONException e) {
								}
							}

							@Override
							public void DoError() {
								GameManager.instance().UnRequestPKFinish(this);
								quitQuery(null);
							}
						});
			} else {
				GameManager.instance().RequestPKFinish(mOpenids.get(i),
						pkData.pkid, userScore, mBud,
						_combineAnswers(answerInfo), pkData.Seed,
						pkData.QuestionType, true, activityType, mEraserUsed,
						new IPKFinishListener() {

							@Override
							public void Docomplete(PKFinishInfo info) {
								GameManager.instance().UnRequestPKFinish(this);
							}

							@Override
							public void DoError() {
								GameManager.instance().UnRequestPKFinish(this);
							}
						});
			}
		}
	}

	/**
	 * More than one openid means a 1-to-N game. Half a second later, the spinner covers the board
	 * while the finish reply is awaited, unless the dialog has stopped by then.
	 */
	private void endGame() {
		if (mOpenids != null && mOpenids.size() > 1) {
			_endGame1ToN();
		} else {
			_endGame1To1();
		}

		mOpenids = null;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (self != null) {
					changeToFinalWaitingState();
				}
			}
		}, 500);
	}

	/**
	 * Wires the back key and the four answer buttons; button k calls answer(k), with k from 1 to
	 * 4.
	 */
	private void initListeners() {

		/* init the back key */
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Every BACK press is consumed, so back never closes the dialog directly. It only
				// prompts to abandon when a start request or a 1-to-1 finish request is still
				// pending.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (m_pkFinish1to1Listener != null) {
						AlertDialog.Builder b = new AlertDialog.Builder(
								Challenger.getChallenger());
						b.setTitle(R.string.app_name);
						b.setMessage(R.string.net_error_will_back);
						b.setIcon(android.R.drawable.ic_dialog_alert);
						b.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// Checked again because the reply may arrive while the
										// alert is open.
										if (m_pkFinish1to1Listener != null
												&& isShowing()) {
											// Unregistering keeps a late reply from reaching the
											// dropped listener.
											GameManager
													.instance()
													.UnRequestPKFinish(
															m_pkFinish1to1Listener);
											m_pkFinish1to1Listener = null;
											_doterm(dialog);
											Challenger.Refresh();
										}
									}

								});
						// The neutral button only closes the alert; the request keeps running.
						b.setNeutralButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}

								});
						b.show();
					}
					if (m_PKStartListener != null) {
						AlertDialog.Builder b = new AlertDialog.Builder(
								Challenger.getChallenger());
						b.setTitle(R.string.app_name);
						b.setMessage(R.string.net_error_will_back);
						b.setIcon(android.R.drawable.ic_dialog_alert);
						b.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										if (m_PKStartListener != null
												&& isShowing()) {
											GameManager
													.instance()
													.UnRequestPKStart(
															m_PKStartListener);
											m_PKStartListener = null;
											_doterm(dialog);
											Challenger.Refresh();
										}
									}

								});
						b.setNeutralButton("否",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}

								});
						b.show();
					}
					return true;
				} else {
					return false;
				}
			}
		});

		final Button btnA = (Button) this.findViewById(R.id.btn_choice1);
		final Button btnB = (Button) this.findViewById(R.id.btn_choice2);
		final Button btnC = (Button) this.findViewById(R.id.btn_choice3);
		final Button btnD = (Button) this.findViewById(R.id.btn_choice4);
		// Each button disables all four at once so a second tap cannot queue another answer before
		// answer() runs.
		btnA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswersEnabled(false);
				answer(1);
			}
		});
		btnB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswersEnabled(false);
				answer(2);
			}
		});
		btnC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswersEnabled(false);
				answer(3);
			}
		});
		btnD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setAnswersEnabled(false);
				answer(4);
			}
		});

	}

	/**
	 * Mutes sounds, closes both the alert and this dialog, stops the timer and drops both
	 * listeners. Dismissing the dialog also runs onStop, which clears self and stops pending
	 * steps.
	 */
	private void _doterm(final DialogInterface dialog) {
		PKGameMain.bTerm = true;
		dialog.dismiss();
		pauseTimer();
		PKGameMain.stopAllSound();
		dismiss();
		m_pkFinish1to1Listener = null;
		m_PKStartListener = null;
	}

	/**
	 * A null message uses the default error text. The alert is shown only while an instance is
	 * live and the main Challenger screen exists; both OK and cancel end the game through _doterm.
	 */
	private void quitQuery(String msg) {
		if (msg == null)
			msg = this.getContext().getString(
					R.string.game_exception_will_back);
		if (isRunning() && Challenger.getChallenger() != null) {
			AlertDialog.Builder b = new AlertDialog.Builder(
					Challenger.getChallenger());
			b.setTitle(R.string.app_name);
			b.setMessage(msg);
			b.setIcon(android.R.drawable.ic_dialog_alert);
			b.setPositiveButton(R.string.btn_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							_doterm(dialog);
						}

					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					_doterm(dialog);
				}
			});
			b.show();
		}
	}

	private void changeToErrorState() {
		final View loadingLayer = findViewById(R.id.loading_layer);
		final View questionArea = findViewById(R.id.question_area);
		final View answerArea = findViewById(R.id.answer_area);

		loadingLayer.setVisibility(View.INVISIBLE);
		questionArea.setVisibility(View.INVISIBLE);
		answerArea.setVisibility(View.INVISIBLE);
	}

	/**
	 * The counter is preset to "3" but hidden until startWaitingAnimation; the spinner turns once
	 * per second for as long as it is shown.
	 */
	private void changeToWaitingState() {
		final View loadingLayer = findViewById(R.id.loading_layer);
		final View questionArea = findViewById(R.id.question_area);
		final View answerArea = findViewById(R.id.answer_area);

		loadingLayer.setVisibility(View.VISIBLE);
		questionArea.setVisibility(View.INVISIBLE);
		answerArea.setVisibility(View.INVISIBLE);

		TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
		tvCounter.setText("3");
		tvCounter.setVisibility(View.INVISIBLE);

		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading_circle);
		ivLoading.clearAnimation();
		Animation aniRotating = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		aniRotating.setInterpolator(new LinearInterpolator());
		aniRotating.setRepeatCount(Animation.INFINITE);
		aniRotating.setDuration(1000);
		ivLoading.startAnimation(aniRotating);
	}

	/**
	 * Counts 3, 2, 1, 0 at 500 ms steps, for 1.5 s in total, then shows the board; each step
	 * checks self, so a closed dialog stops the chain.
	 */
	private void startWaitingAnimation() {

		TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
		tvCounter.setText("3");
		tvCounter.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (self != null) {
					((TextView) findViewById(R.id.tv_loading_counter))
							.setText("2");
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (self != null) {
								((TextView) findViewById(R.id.tv_loading_counter))
										.setText("1");
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										if (self != null) {
											((TextView) findViewById(R.id.tv_loading_counter))
													.setText("0");
											changeToPKState();
										}
									}
								}, 500);
							}
						}
					}, 500);
				}
			}
		}, 500);
	}

	/**
	 * Stops the spinner and starts the first question.
	 */
	private void changeToPKState() {
		final View loadingLayer = findViewById(R.id.loading_layer);
		final View questionArea = findViewById(R.id.question_area);
		final View answerArea = findViewById(R.id.answer_area);

		loadingLayer.setVisibility(View.INVISIBLE);
		questionArea.setVisibility(View.VISIBLE);
		answerArea.setVisibility(View.VISIBLE);

		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading_circle);
		ivLoading.clearAnimation();

		startQuestions();
	}

	/**
	 * Covers the board with the spinner again while the finish reply is pending; the counter stays
	 * hidden.
	 */
	private void changeToFinalWaitingState() {
		View loadingLayer = findViewById(R.id.loading_layer);

		loadingLayer.setVisibility(View.VISIBLE);
		TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
		tvCounter.setVisibility(View.INVISIBLE);
		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading_circle);
		ivLoading.clearAnimation();
		Animation aniRotating = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		aniRotating.setInterpolator(new LinearInterpolator());
		aniRotating.setRepeatCount(Animation.INFINITE);
		aniRotating.setDuration(1000);
		ivLoading.startAnimation(aniRotating);
	}

	/**
	 * Ends the game with an error when there is no data or the index runs past the question list.
	 * Otherwise it copies the question into pkDetail, lights its lamp, resets the timer to 20 000
	 * ms and enables the answers.
	 */
	private void startOneQuestion() {
		if (pkData == null || pkData.mQuestionArrayList == null
				|| nQuestionCount >= pkData.mQuestionArrayList.size()) {
			changeToErrorState();
			quitQuery(null);
			return;
		}

		final Question q = pkData.mQuestionArrayList.get(nQuestionCount);
		pkDetail.mQuestionArrayList.add(new Question(q));

		// True when the opponent's recorded answer for this index is right, or when no recorded
		// answer exists.
		boolean nChallengerAnswerStatus = true;
		if (pkData.mOpponentAnswerArrayList != null
				&& nQuestionCount < pkData.mOpponentAnswerArrayList.size()) {
			if (pkData.mOpponentAnswerArrayList.get(nQuestionCount).nIndex == q.AnswerIdx) {
				nChallengerAnswerStatus = true;
			} else {
				nChallengerAnswerStatus = false;
			}
		}

		controlLights(nQuestionCount, true, false);
		resetTimer(20 * 1000);
		// Must run before setQuestionAndAnswers: resetAnswers re-enables the eraser, and
		// setQuestionAndAnswers then disables it again for two-option questions.
		resetAnswers();
		setQuestionAndAnswers(nQuestionCount + 1, q.Title, q.OptA, q.OptB,
				q.OptC, q.OptD, nChallengerAnswerStatus);
		setAnswersEnabled(true);
		startTimer();
	}

	private void startQuestions() {
		nQuestionCount = 0;
		startScores();
		startOneQuestion();
	}

	/**
	 * A choice of 0 means the time ran out. The guard makes only the first call per question
	 * count.
	 */
	private void answer(int choice) {
		if (_mLastAnsweredQuestionIndex < nQuestionCount) {
			_mLastAnsweredQuestionIndex = nQuestionCount;
			pauseTimer();
			setAnswersEnabled(false);
			setMagicEnabled(false);
			// Remaining milliseconds become tenths of a second; 13 456 ms gives 134, stored as
			// "2,13.4" for choice 2.
			int restTime = (int) Math.abs(getRestTime() / 100);
			answerInfo[nQuestionCount] = String.format("%d,%d.%d", choice,
					restTime / 10, restTime % 10);
			Answer answer = new Answer();
			answer.nIndex = choice;
			answer.nTime = restTime;
			pkDetail.mMyAnswerArrayList.add(answer);

			// The opponent's answer for the same index is copied into pkDetail so the result
			// dialog can list both.
			Answer challengerAnswer = null;
			if (pkData.mOpponentAnswerArrayList != null
					&& nQuestionCount < pkData.mOpponentAnswerArrayList.size()) {
				challengerAnswer = pkData.mOpponentAnswerArrayList
						.get(nQuestionCount);
				if (challengerAnswer != null) {
					pkDetail.mOpponentAnswerArrayList.add(new Answer(
							challengerAnswer));
				}
			}

			if (pkData != null && nQuestionCount < pkData.mQuestionArrayList.size()) {
				Question q = pkData.mQuestionArrayList.get(nQuestionCount);

				showRightAnswer(q.AnswerIdx, choice);
				// Uses the duel scoring, which animates both sides, when the opponent has an
				// answer here; otherwise only the user's score is updated.
				if (challengerAnswer != null) {
					calcScore(q.AnswerIdx == choice, restTime,
							challengerAnswer.nIndex == q.AnswerIdx,
							challengerAnswer.nTime);
				} else {
					calcScore(q.AnswerIdx == choice, restTime);
				}
				if(q.AnswerIdx == choice)
				{
					playAddScoreAnimation();
				}
				
				// A timeout passes false, which shows the miss tip instead of a combo tip.
				showAnswerTip(nComboCount, choice != 0);
				controlLights(nQuestionCount, false, q.AnswerIdx == choice);

				// After a 2 s pause, moves to the next question. A game stops at nine questions
				// even if the server sent more.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (self != null) {
							LogInfo.instance().uilogInfo("postDelayed_endgame");
							nQuestionCount++;
							if (nQuestionCount < pkData.mQuestionArrayList.size() && nQuestionCount < 9) {
								startOneQuestion();
							} else {
								endGame();
							}
						}
					}
				}, 2000);
			}
		}
	}
	
	private DisplayMetrics dm;
	
	/**
	 * The popup moves 57 dp right and 50 dp up over 500 ms and fades out between 400 and 600 ms;
	 * fillAfter keeps it hidden until resetAddScoreAnimation runs on the next question.
	 */
	private void playAddScoreAnimation()
	{
		final TextView tvRestScore = (TextView) findViewById(R.id.tv_rest_score);
		
		Animation move = new TranslateAnimation(0, 57.0f * dm.density, 0, -50.0f * dm.density);
		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setDuration(200);
		fadeOut.setStartOffset(400);
		fadeOut.setFillAfter(true);
		
		move.setDuration(500);
		move.setFillAfter(true);
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(move);
		as.addAnimation(fadeOut);
		as.setFillAfter(true);
		tvRestScore.clearAnimation();
		tvRestScore.startAnimation(as);
	}
	
	/**
	 * An identity move with full alpha replaces the filled end state, so the label shows again in
	 * place.
	 */
	private void resetAddScoreAnimation()
	{
		final TextView tvRestScore = (TextView) findViewById(R.id.tv_rest_score);
		Animation move = new TranslateAnimation(0, 0, 0, 0);
		Animation show = new AlphaAnimation(1, 1);
		
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(move);
		as.addAnimation(show);
		tvRestScore.clearAnimation();
		tvRestScore.startAnimation(as);
	}

	/**
	 * Without opponent answers, the opponent side shows a waiting label instead of 0.
	 */
	private void startScores() {
		userScore = 0;
		setUserScore(userScore);
		if (pkData.mOpponentAnswerArrayList == null
				|| pkData.mOpponentAnswerArrayList.size() == 0) {
			setChallengerScoreWithWaiting();
		} else {
			setChallengerScore(0);
		}
	}

	/**
	 * Scores both sides for one question, then animates the totals and moves the leader marker
	 * once both counts finish.
	 */
	private void calcScore(boolean isUserRight, int userRestTime,
			boolean isOpRight, int opRestTime) {
		DTWObject obj4Runnable = DTWData.instance().newDataObject();
		obj4Runnable.put("userScoreAni", userScore);
		if (isUserRight) {
			nComboCount++;
			int userAddScore;
			// Questions 0 to 7 score floor(100 * 1.7^(combo * 0.8 + t / 75) + t * t), with t in
			// seconds. A first right answer with 12.0 s left gives floor(100 * 1.7^0.96 + 144) =
			// floor(166.4 + 144) = 310.
			if (nQuestionCount < 8) {
				float ftime = userRestTime / 10.0f;
				if (ftime > 0.0f) {
					userAddScore = (int) Math.floor(100.0d
							* Math.pow(1.7d, nComboCount * 0.8f + ftime / 75.0f)
							+ (ftime * ftime));
				} else {
					// A right answer with no time left scores a flat 100.
					userAddScore = 100;
				}
			} else {
				// The ninth question (index 8) adds 30% of the current score instead of using the
				// formula.
				userAddScore = (int) (userScore * 0.3);
			}
			obj4Runnable.put("userAddScore", userAddScore);
			userScore += userAddScore;
		} else {
			nComboCount = 0;
		}
		obj4Runnable.put("opScoreAni", opScore);
		if (isOpRight) {
			nComboCountOp++;
			int opAddScore;
			if (nQuestionCount < 8) {
				float ftime = opRestTime / 10.0f;
				if (ftime > 0.0f) {
					opAddScore = (int) Math
							.floor(100.0d
									* Math.pow(1.7d, nComboCountOp * 0.8f
											+ ftime / 75.0f) + (ftime * ftime));
				} else {
					opAddScore = 100;
				}
			} else {
				opAddScore = (int) (opScore * 0.3);
			}
			obj4Runnable.put("opAddScore", opAddScore);
			opScore += opAddScore;
		} else {
			nComboCountOp = 0;
		}
		if (isUserRight || isOpRight) {
			// A wrong side never stores its add key, so it reads 0 and its count-up is done at
			// once.
			handler.postDelayed(new DTWRunnable(obj4Runnable) {
				private int fps;
				private int opScoreAni;
				private boolean userLeadOld;
				private int userScoreAni;
				private int opAddScoreFinalPart;
				private int opAddScorePart;
				private int opLastAdd;
				private int addScoreFinalPart;
				private int addScorePart;
				private int lastAdd;

				@Override
				public void init(DTWObject data) {
					fps = 29;
					int userAddScore = data
							.getIntValue("userAddScore", 0);
					userScoreAni = data.getIntValue("userScoreAni", 0);
					// Splits each gain into 29 steps: 310 gives a step of 10 and a final part of
					// 310 - 280 = 30. lastAdd marks the point where only the final part is left. A
					// gain below 29 has step 0, so it is applied as one final jump.
					addScorePart = userAddScore / fps;
					addScoreFinalPart = userAddScore
							- (addScorePart * (fps - 1));
					lastAdd = userScoreAni + userAddScore
							- addScoreFinalPart;

					int opAddScore = data.getIntValue("opAddScore", 0);
					opScoreAni = data.getIntValue("opScoreAni", 0);
					opAddScorePart = opAddScore / fps;
					opAddScoreFinalPart = opAddScore
							- (opAddScorePart * (fps - 1));
					opLastAdd = opScoreAni + opAddScore
							- opAddScoreFinalPart;

					// Compared with the lead after counting; a tie counts as the user leading.
					userLeadOld = userScoreAni >= opScoreAni;
				}

				@Override
				public void run() {
					// Waits until both sides reach their lastAdd, then adds the final parts so the
					// shown totals equal the real gains.
					if (userScoreAni >= lastAdd && opScoreAni >= opLastAdd) {
						if (addScoreFinalPart > 0) {
							userScoreAni += addScoreFinalPart;
							setUserScore(userScoreAni);
						}
						if (opAddScoreFinalPart > 0) {
							opScoreAni += opAddScoreFinalPart;
							setChallengerScore(opScoreAni);
						}

						View v = findViewById(R.id.iv_leader);
						// The first time the marker is shown, it jumps to its side with no motion;
						// after that it slides for 200 ms, and only when the lead changes.
						boolean bFirst = (v.getVisibility() != View.VISIBLE);
						boolean userLeadNew = userScoreAni >= opScoreAni;
						if (bFirst || userLeadOld != userLeadNew) {
							final Animation ani;
							// The offset between the two sides' marker positions, computed as the
							// screen width less 200 dp.
							float distance = dm.widthPixels - 200.0f * dm.density;

							if (bFirst) {
								if (userLeadNew) {
									ani = new TranslateAnimation(0, 0, 0, 0);
								} else {
									ani = new TranslateAnimation(distance,
											distance, 0, 0);
								}
							} else {
								if (userLeadNew) {
									ani = new TranslateAnimation(distance, 0,
											0, 0);
								} else {
									ani = new TranslateAnimation(0, distance,
											0, 0);
								}
								ani.setDuration(200);
							}
							ani.setFillAfter(true);
							if (bFirst) {
								v.setVisibility(View.VISIBLE);
							}
							v.clearAnimation();
							v.startAnimation(ani);
						}
					} else {
						if (addScorePart > 0) {
							userScoreAni += addScorePart;
							setUserScore(userScoreAni);
						}
						if (opAddScorePart > 0) {
							opScoreAni += opAddScorePart;
							setChallengerScore(opScoreAni);
						}
						// Each step is 800 / 29 = 27 ms, so a full count-up takes about 0.78 s
						// after the 500 ms start delay.
						handler.postDelayed(this, 800 / fps);
					}
				}
			}, 500);
		}
	}

	/**
	 * Scores and animates only the user, with the same formula and step split as the duel version.
	 */
	private void calcScore(boolean isUserRight, int userRestTime) {
		if (isUserRight) {
			nComboCount++;
			int userAddScore;
			if (nQuestionCount < 8) {
				float ftime = userRestTime / 10.0f;
				if (ftime > 0.0f) {
					userAddScore = (int) Math.floor(100.0d
							* Math.pow(1.7d, nComboCount * 0.8f + ftime / 75.0f)
							+ (ftime * ftime));
				} else {
					userAddScore = 100;
				}
			} else {
				userAddScore = (int) (userScore * 0.3);
			}
			DTWObject obj4Runnable = DTWData.instance().newDataObject();
			obj4Runnable.put("userAddScore", userAddScore);
			obj4Runnable.put("userScoreAni", userScore);
			userScore += userAddScore;
			handler.postDelayed(new DTWRunnable(obj4Runnable) {
				private int fps;
				private int userScoreAni;
				private int addScoreFinalPart;
				private int addScorePart;
				private int lastAdd;

				@Override
				public void init(DTWObject data) {
					fps = 29;
					int userAddScore = data
							.getIntValue("userAddScore", 0);
					userScoreAni = data.getIntValue("userScoreAni", 0);
					addScorePart = userAddScore / fps;
					addScoreFinalPart = userAddScore
							- (addScorePart * (fps - 1));
					lastAdd = userScoreAni + userAddScore
							- addScoreFinalPart;
				}

				@Override
				public void run() {
					// Adds whole steps until lastAdd, then the final part; for a gain below 29 the
					// first run applies it all at once.
					if (userScoreAni < lastAdd) {
						userScoreAni += addScorePart;
						setUserScore(userScoreAni);
						handler.postDelayed(this, 800 / fps);
					} else {
						userScoreAni += addScoreFinalPart;
						setUserScore(userScoreAni);
					}
				}
			}, 500);
		} else {
			nComboCount = 0;
		}
	}

	/**
	 * Fills the name and face from the current user info, and does nothing when that info is
	 * empty.
	 */
	private void _request_userinfo(final TextView name, final ImageView head) {
		DTWData.DTWObject info = UserData.instance().GetUserInfo();
		if (!info.empty()) {
			name.setText(info.getStrValue("n"));
			BitmapManager.INSTANCE.setImageAndRequestNormalSize(head,
					info.getStrValue("f"));
		}
	}

	/**
	 * Uses the stored name and face when both are non-empty; otherwise it falls back to
	 * _request_userinfo.
	 */
	private void setUserInfo() {
		final TextView name = (TextView) findViewById(R.id.tv_self_name);
		final ImageView head = (ImageView) findViewById(R.id.iv_self_head);
		String sName = UserData.instance().GetUserInfo().getStrValue("n");
		if (sName.length() > 0) {
			name.setText(sName);
			String sfacename = UserData.instance().GetUserInfo()
					.getStrValue("f");
			if (sfacename.length() > 0) {
				BitmapManager.INSTANCE.setImageAndRequestNormalSize(head,
						sfacename);
			} else {
				_request_userinfo(name, head);
			}
		} else {
			_request_userinfo(name, head);
		}

	}

	/**
	 * Also stores the player as the challenger used by the end-game code.
	 */
	private void setChallengerInfo(Playerinfo challenger) {
		this.challenger = challenger;
		ImageView head = (ImageView) findViewById(R.id.iv_challenger_head);
		TextView name = (TextView) findViewById(R.id.tv_challenger_name);
		name.setText(challenger.username);
		BitmapManager.INSTANCE.setImageAndRequestNormalSize(head,
				challenger.facename);
	}

	/**
	 * A negative score shows as blank text, which initScores uses before a game starts.
	 */
	private void setUserScore(int score) {
		TextView tvScore = (TextView) findViewById(R.id.tv_score_self);
		if (score >= 0) {
			tvScore.setText(String.valueOf(score));
		} else {
			tvScore.setText("");
		}
	}

	private void setChallengerScore(int score) {
		TextView tvScore = (TextView) findViewById(R.id.tv_score_challenger);
		if (score >= 0) {
			tvScore.setText(String.valueOf(score));
		} else {
			tvScore.setText("");
		}
	}

	/**
	 * Replaces the opponent's score with a fixed waiting label at 16 dp text size.
	 */
	private void setChallengerScoreWithWaiting() {
		TextView tvScore = (TextView) findViewById(R.id.tv_score_challenger);

		tvScore.setText("等待中");
		tvScore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
	}

	private void initScores() {
		setUserScore(-1);
		setChallengerScore(-1);
	}

	/**
	 * qnumber is 1-based. Numbers 1 to 8 get a numbered label and 9 gets a fixed separate label;
	 * the same label is put in front of the question text.
	 */
	private void setQuestionAndAnswers(int qnumber, String question,
			String answer1, String answer2, String answer3, String answer4,
			boolean challengerIsRight) {
		TextView tvC = (TextView) findViewById(R.id.tv_question_count);
		TextView tvQ = (TextView) findViewById(R.id.tv_question_content);
		TextView btn1 = (TextView) findViewById(R.id.tv_choice_answer1);
		TextView btn2 = (TextView) findViewById(R.id.tv_choice_answer2);
		TextView btn3 = (TextView) findViewById(R.id.tv_choice_answer3);
		TextView btn4 = (TextView) findViewById(R.id.tv_choice_answer4);

		View answer_area3 = findViewById(R.id.answer_c_area);
		View answer_area4 = findViewById(R.id.answer_d_area);

		String contentString;
		if (qnumber < 9) {
			contentString = " 第" + String.valueOf(qnumber) + "题 ";
		} else {
			contentString = "附加题";
		}
		tvC.setText(contentString);
		tvQ.setText(contentString + "  " + question);
		btn1.setText(answer1);
		btn2.setText(answer2);
		btn3.setText(answer3);
		btn4.setText(answer4);
		// A question whose third and fourth options are both empty has two choices, so those areas
		// are hidden and the eraser is disabled.
		if (answer3.equals("") && answer4.equals("")) {
			answer_area3.setVisibility(View.INVISIBLE);
			answer_area4.setVisibility(View.INVISIBLE);
			setMagicEnabled(false);
		} else {
			answer_area3.setVisibility(View.VISIBLE);
			answer_area4.setVisibility(View.VISIBLE);
		}
		
		resetAddScoreAnimation();
	}

	private void setAnswersEnabled(boolean enable) {
		Button btn1 = (Button) findViewById(R.id.btn_choice1);
		Button btn2 = (Button) findViewById(R.id.btn_choice2);
		Button btn3 = (Button) findViewById(R.id.btn_choice3);
		Button btn4 = (Button) findViewById(R.id.btn_choice4);

		btn1.setEnabled(enable);
		btn2.setEnabled(enable);
		btn3.setEnabled(enable);
		btn4.setEnabled(enable);
	}

	/**
	 * Clears the pressed state and the right and wrong marks, and restores any choices the eraser
	 * shrank on the previous question.
	 */
	private void resetAnswers() {
		findViewById(R.id.btn_choice1).setPressed(false);
		findViewById(R.id.btn_choice2).setPressed(false);
		findViewById(R.id.btn_choice3).setPressed(false);
		findViewById(R.id.btn_choice4).setPressed(false);

		View btn1_Right = findViewById(R.id.right_choice1);
		View btn2_Right = findViewById(R.id.right_choice2);
		View btn3_Right = findViewById(R.id.right_choice3);
		View btn4_Right = findViewById(R.id.right_choice4);

		View btn1_Wrong = findViewById(R.id.wrong_choice1);
		View btn2_Wrong = findViewById(R.id.wrong_choice2);
		View btn3_Wrong = findViewById(R.id.wrong_choice3);
		View btn4_Wrong = findViewById(R.id.wrong_choice4);

		btn1_Right.setVisibility(View.INVISIBLE);
		btn2_Right.setVisibility(View.INVISIBLE);
		btn3_Right.setVisibility(View.INVISIBLE);
		btn4_Right.setVisibility(View.INVISIBLE);

		btn1_Wrong.setVisibility(View.INVISIBLE);
		btn2_Wrong.setVisibility(View.INVISIBLE);
		btn3_Wrong.setVisibility(View.INVISIBLE);
		btn4_Wrong.setVisibility(View.INVISIBLE);
		
		resetAllMagicEffects();
	}

	/**
	 * Always marks the right option; the picked option gets a wrong mark only when it differs.
	 * Choice 0 (timeout) matches no case, so only the right mark shows.
	 */
	private void showRightAnswer(int right, int choice) {
		View btnRight = null;
		switch (right) {
		case 1:
			btnRight = findViewById(R.id.right_choice1);
			break;

		case 2:
			btnRight = findViewById(R.id.right_choice2);
			break;

		case 3:
			btnRight = findViewById(R.id.right_choice3);
			break;

		case 4:
			btnRight = findViewById(R.id.right_choice4);
			break;

		default:
			break;
		}
		if (btnRight != null) {
			btnRight.setVisibility(View.VISIBLE);
		}

		if (right == choice)
			return;

		View btnWrong = null;
		switch (choice) {
		case 1:
			btnWrong = findViewById(R.id.wrong_choice1);
			break;

		case 2:
			btnWrong = findViewById(R.id.wrong_choice2);
			break;

		case 3:
			btnWrong = findViewById(R.id.wrong_choice3);
			break;

		case 4:
			btnWrong = findViewById(R.id.wrong_choice4);
			break;

		default:
			break;
		}
		if (btnWrong != null) {
			btnWrong.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * combo is the count after scoring, so 0 after an answer means a wrong one. Images exist for 0
	 * to 10; higher counts reuse 10 and negative ones reuse 0.
	 */
	private void showAnswerTip(int combo, boolean hasAnswered) {
		ImageView ivTip = (ImageView) findViewById(R.id.iv_answer_tip);

		if (hasAnswered) {
			switch (combo) {
			case 0:
				ivTip.setImageResource(R.drawable.answer_tip_0);
				break;
			case 1:
				ivTip.setImageResource(R.drawable.answer_tip_1);
				break;
			case 2:
				ivTip.setImageResource(R.drawable.answer_tip_2);
				break;
			case 3:
				ivTip.setImageResource(R.drawable.answer_tip_3);
				break;
			case 4:
				ivTip.setImageResource(R.drawable.answer_tip_4);
				break;
			case 5:
				ivTip.setImageResource(R.drawable.answer_tip_5);
				break;
			case 6:
				ivTip.setImageResource(R.drawable.answer_tip_6);
				break;
			case 7:
				ivTip.setImageResource(R.drawable.answer_tip_7);
				break;
			case 8:
				ivTip.setImageResource(R.drawable.answer_tip_8);
				break;
			case 9:
				ivTip.setImageResource(R.drawable.answer_tip_9);
				break;
			case 10:
				ivTip.setImageResource(R.drawable.answer_tip_10);
				break;
			default:
				if (combo > 10) {
					ivTip.setImageResource(R.drawable.answer_tip_10);
				} else {
					ivTip.setImageResource(R.drawable.answer_tip_0);
				}
				
				break;
			}
		} else {
			ivTip.setImageResource(R.drawable.answer_tip_x);
		}

		final Animation ani = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		ani.setDuration(300);
		ivTip.setVisibility(View.VISIBLE);
		ivTip.clearAnimation();
		ivTip.startAnimation(ani);

		handler.removeCallbacks(delayCloseAnswerTip);
		handler.postDelayed(delayCloseAnswerTip, 2 * 1000);
		// Two or more in a row play the combo sound; a first right answer plays the right sound
		// and any other outcome the miss sound.
		if(combo >= 2)
		{
			SoundManager.instance().playEffect("double.mp3", false);
		}
		else
		{
			final boolean isComboOne = (combo == 1);
			playResultSound(hasAnswered && isComboOne);
		}
	}

	/**
	 * Target of the blinking loop; setting it to null stops the loop on its next tick.
	 */
	private ImageView currentLight = null;

	/**
	 * Question indexes 0 to 8 map to lights 1 to 9. Begin starts a 500 ms on/off blink; the end
	 * call stops it and leaves the lamp on for a right answer and off otherwise.
	 */
	private void controlLights(int questionCount, boolean isBegin,
			boolean isRight) {
		if (mIs240x320) {
			return;
		}
		ImageView light = null;
		switch (questionCount) {
		case 0:
			light = (ImageView) findViewById(R.id.iv_light1);
			break;
		case 1:
			light = (ImageView) findViewById(R.id.iv_light2);
			break;
		case 2:
			light = (ImageView) findViewById(R.id.iv_light3);
			break;
		case 3:
			light = (ImageView) findViewById(R.id.iv_light4);
			break;
		case 4:
			light = (ImageView) findViewById(R.id.iv_light5);
			break;
		case 5:
			light = (ImageView) findViewById(R.id.iv_light6);
			break;
		case 6:
			light = (ImageView) findViewById(R.id.iv_light7);
			break;
		case 7:
			light = (ImageView) findViewById(R.id.iv_light8);
			break;
		case 8:
			light = (ImageView) findViewById(R.id.iv_light9);
			break;
		default:
			break;
		}
		if (light != null) {
			if (isBegin) {
				currentLight = light;
				handler.post(new Runnable() {
					boolean flashing = false;

					@Override
					public void run() {
						if (currentLight != null) {
							currentLight
									.setImageResource(flashing ? R.drawable.light_on
											: R.drawable.light_off);
							flashing = !flashing;
							handler.postDelayed(this, 500);
						}
					}
				});
			} else {
				currentLight = null;
				if (isRight) {
					light.setImageResource(R.drawable.light_on);
				} else {
					light.setImageResource(R.drawable.light_off);
				}
			}
		}
	}

	/**
	 * Caps erasers at one per question, whatever the user owns.
	 */
	private static final int mEraserCanUsePerQuestion = 1;

	Timer mTimer = null;

	/**
	 * Sizes the bar by the time left and previews what a right answer would score now, using
	 * nComboCount + 1 as the next combo. On a 480 px screen with 10 s left the bar is 193 px.
	 */
	private void showTimer() {
		ImageView ivProgress = (ImageView) findViewById(R.id.iv_timer_progress);
		
		ViewGroup.LayoutParams lp = ivProgress.getLayoutParams();
		lp.width = (int) (0.80625f * dm.widthPixels * timerCounter / (20.0f * 1000));
		ivProgress.setLayoutParams(lp);
		
		int ntime = (int) Math.abs(timerCounter / 100);
		int addScore;
		if (nQuestionCount < 8) {
			float ftime = ntime / 10.0f;
			if (ftime > 0.0f) {
				addScore = (int) Math.floor(100.0d
						* Math.pow(1.7d, (nComboCount + 1) * 0.8f + ftime / 75.0f)
						+ (ftime * ftime));
			} else {
				addScore = 100;
			}
		} else {
			addScore = (int) (userScore * 0.3);
		}
		TextView tvRestScore = (TextView) findViewById(R.id.tv_rest_score);
		tvRestScore.setText(String.valueOf(addScore) + "分");
	}

	/**
	 * Loops the tick sound; it stays silent when muted, after the dialog stops, or with no time
	 * left.
	 */
	private static void startTickTockSound() {
		if (!PKGameMain.bTerm && self != null && self.getRestTime() > 0) {
			SoundManager.instance().playEffect("timer.mp3", true);
		}	
	}

	private static void stopAllSound() {
		SoundManager.instance().stopAllEffects();
	}
	private static void playResultSound(boolean bRight) {
		if (!PKGameMain.bTerm) {
			if (bRight) {
				SoundManager.instance().playEffect("right.mp3", false);
			} else {
				SoundManager.instance().playEffect("turnOff.mp3", false);
			}
		}
	}

	/**
	 * timerCounter holds the milliseconds left, and lastClock the wall time of the previous tick.
	 * timerRunningSignal lets ticks already queued on the handler do nothing after a pause.
	 */
	private long timerCounter = 0;
	private long lastClock = 0;
	private boolean timerRunningSignal = true;

	/**
	 * Subtracts real elapsed time rather than counting ticks, so late ticks do not slow the
	 * countdown. At zero it stops the timer and answers with 0.
	 */
	private Runnable timerRunnable = new Runnable() {

		@Override
		public void run() {
			if (timerRunningSignal && self != null) {
				Date date = new Date();
				long newTime = date.getTime();
				timerCounter -= newTime - lastClock;
				lastClock = newTime;
				if (timerCounter <= 0) {
					pauseTimer();
					onTimeOut();
					timerCounter = 0;
				}
				showTimer();
			}
		}

	};

	/**
	 * Resetting lastClock keeps time spent paused from being subtracted. Any earlier Timer is
	 * cancelled first; ticks run about every 17 ms on the Timer thread and are posted to the
	 * handler.
	 */
	private void startTimer() {
		Date date = new Date();
		lastClock = date.getTime();

		timerRunningSignal = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.post(timerRunnable);
			}

		}, 0, 17);

		PKGameMain.startTickTockSound();
	}

	/**
	 * Cancels the Timer, mutes ticks already queued through the signal and redraws the bar once.
	 */
	private void pauseTimer() {
		timerRunningSignal = false;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		showTimer();
		PKGameMain.stopAllSound();
	}

	private void resetTimer(long resetTo) {
		pauseTimer();

		timerCounter = resetTo;

		showTimer();
	}

	/**
	 * answer() calls pauseTimer again; that is harmless because the Timer is already null.
	 */
	private void onTimeOut() {
		timerCounter = 0;
		answer(0);
	}

	private long getRestTime() {
		return timerCounter;
	}

	private void setMagicFunction() {
		View btnEraser = findViewById(R.id.btn_eraser);
		if (btnEraser != null) {
			btnEraser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UsageLog.instance().sendMessage("PKGameMain_Eraser");
					magicEraser();
				}
			});
		}
	}

	/**
	 * The button is enabled only while this question still has an eraser left.
	 */
	private void setMagicEnabled(boolean enabled) {
		View btnEraser = findViewById(R.id.btn_eraser);
		if (btnEraser != null) {
			btnEraser.setEnabled(enabled && mEraserCanUse > 0);
		}
	}

	/**
	 * An identity move and scale with fillAfter replace the eraser's shrink, and the view is made
	 * visible again.
	 */
	private void resetChoiceButtonMagicEffect(View v) {
		if (v != null) {
			Animation ani = new TranslateAnimation(0, 0, 0, 0);
			ani.setFillAfter(true);
			Animation ani2 = new ScaleAnimation(1, 1, 1, 1,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			ani2.setFillAfter(true);

			AnimationSet as = new AnimationSet(false);
			as.addAnimation(ani);
			as.addAnimation(ani2);

			v.setVisibility(View.VISIBLE);
			v.clearAnimation();
			v.startAnimation(as);
		}
	}

	/**
	 * mEraserCanUse is still 0 here, so the enable call leaves the button off until the first
	 * question runs resetAllMagicEffects.
	 */
	private void initMagic() {
		mEraserYouHave = UserData.instance().GetUserInfo()
				.getIntValue("p_eraser");
		mEraserUsed = 0;
		this.setMagicFunction();
		this.checkAllMagic();
		this.setMagicEnabled(true);
	}

	private void resetAllMagicEffects() {
		// The per-question allowance is the smaller of the cap and what the user owns; owning none
		// leaves the button disabled.
		mEraserCanUse = Math.min(mEraserCanUsePerQuestion, mEraserYouHave);
		resetChoiceButtonMagicEffect(findViewById(R.id.choice_a_area));
		resetChoiceButtonMagicEffect(findViewById(R.id.choice_b_area));
		resetChoiceButtonMagicEffect(findViewById(R.id.choice_c_area));
		resetChoiceButtonMagicEffect(findViewById(R.id.choice_d_area));
		setMagicEnabled(true);
		checkAllMagic();
	}

	/**
	 * mEraserYouHave is the count shown, mEraserUsed is sent with the finish request, and
	 * mEraserCanUse is the allowance left for this question.
	 */
	private int mEraserYouHave = 0;
	private int mEraserUsed = 0;
	private int mEraserCanUse = 0;

	/**
	 * Spends the eraser and updates the shown count first, then pauses the timer while up to two
	 * wrong choices shrink away.
	 */
	private void magicEraser() {
		--mEraserCanUse;
		--mEraserYouHave;
		++mEraserUsed;
		checkEraser();
		View btnEraser = findViewById(R.id.btn_eraser);
		if (btnEraser != null) {
			btnEraser.setEnabled(false);
		}
		if (pkData == null || nQuestionCount >= pkData.mQuestionArrayList.size()) {
			return;
		}

		pauseTimer();
		setMagicEnabled(false);

		// hide up to two wrong, still visible choices at random
		final Question q = pkData.mQuestionArrayList.get(nQuestionCount);
		ArrayList<View> ar = new ArrayList<View>();
		View v = findViewById(R.id.choice_a_area);
		if (q.AnswerIdx != 1 && v != null && v.getVisibility() == View.VISIBLE) {
			ar.add(v);
		}
		v = findViewById(R.id.choice_b_area);
		if (q.AnswerIdx != 2 && v != null && v.getVisibility() == View.VISIBLE) {
			ar.add(v);
		}
		v = findViewById(R.id.choice_c_area);
		if (q.AnswerIdx != 3 && v != null && v.getVisibility() == View.VISIBLE) {
			ar.add(v);
		}
		v = findViewById(R.id.choice_d_area);
		if (q.AnswerIdx != 4 && v != null && v.getVisibility() == View.VISIBLE) {
			ar.add(v);
		}
		// A choice is removed only while more than one candidate remains. Three wrong candidates
		// lose two, and two lose one, so at least one wrong choice always stays.
		for (int i = 0; i < 2; ++i) {
			if (ar.size() > 1) {
				int remove = (int) (Math.random() * ar.size());
				final View vDel = ar.remove(remove);
				Animation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				ani.setDuration(300);
				ani.setFillAfter(true);
				ani.setInterpolator(new LinearInterpolator());
				vDel.clearAnimation();
				vDel.startAnimation(ani);
				// The timer restarts only after the 300 ms shrink finishes, and only if the question
				// is still unanswered. When two choices are hidden, the second startTimer cancels the
				// first timer before making its own.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						vDel.setVisibility(View.INVISIBLE);
						if (_mLastAnsweredQuestionIndex < nQuestionCount) {
							startTimer();
							setMagicEnabled(true);
						}
					}
				}, 300);
			}
		}
	}

	/**
	 * Shows a fixed marker instead of the number once the count exceeds 99.
	 */
	private void checkEraser() {
		TextView tvCount = (TextView) findViewById(R.id.tv_eraser_count);
		if (tvCount != null) {
			tvCount.setText(mEraserYouHave > 99 ? "N" : String
					.valueOf(mEraserYouHave));
		}
	}

	private void checkAllMagic() {
		checkEraser();
	}

}
