/*
 * Runs one single-player quiz exam as a full-screen dialog. It loads the player's items and the
 * exam settings, fetches and shuffles questions, counts down, then serves questions one at a time
 * until time runs out, the list ends, or a wrong answer is given on a die question. The static
 * self field holds the one running instance: onStart sets it and onStop clears it, and posted
 * runnables check it so late callbacks do nothing. Two countdowns share one pattern: a
 * java.util.Timer thread posts a runnable to the main-thread handler, which subtracts the real
 * elapsed milliseconds from a counter. Answers flow through answer, calcScore and setUserScore,
 * and endGame saves the result through SyncManager, shows a success or failure banner and then
 * opens the next dialog.
 */
package com.ixronia.Challenger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronia.Challenger.Controller.SoundManager;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.ExamData;
import com.ixronia.Challenger.data.PeriodData;
import com.ixronia.Challenger.data.SceneData;
import com.ixronia.Challenger.data.ThemeData;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.dialogs.DlgSingleExamStatus;
import com.ixronia.Challenger.game.GameManager;
import com.ixronia.Challenger.game.LogInfo;
import com.ixronia.Challenger.game.SyncManager;
import com.ixronia.Challenger.game.UsageLog;
import com.ixronia.Challenger.type.GameConfig;
import com.ixronia.Challenger.type.IGetQeustionListener;
import com.ixronia.Challenger.type.Question;
import com.ixronia.Challenger.util.TipManager;
import com.ixronia.ChallengerTX.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SingleGameMain extends Dialog
{
	/**
	 * Distinct powers of two, so each question type owns one bit of mQuestionTypeEverMet; OR-ing a
	 * flag into the mask marks that type's first-time tip as shown.
	 */
	private final static int QUESTION_TYPE_TURN  = 1;
    private final static int QUESTION_TYPE_HISCORE  = 2;
    private final static int QUESTION_TYPE_HISCORE2  = 4;
    private final static int QUESTION_TYPE_PLAY  = 8;
    private final static int QUESTION_TYPE_DIE  = 16;

	/*===========================================================*/
	private Handler handler = new Handler();
	/**
	 * Bit mask of question types whose tip has already been shown, stored per account openid so
	 * each player sees each type's tip once; startOneQuestion reads, updates and saves it.
	 */
	private int mQuestionTypeEverMet = AppUtils.instance().loadSharedInteger("application_persist", "QuestionTypeEverMet_" + AuthManager.instance().GetOpenid(), 0);

	/**
	 * Gold fingers and erasers the player owns, read from synced user data in beginGame. The *Use
	 * fields count those spent this game; owned minus used is shown on the buttons, and the used
	 * counts are sent to SyncManager in endGame.
	 */
	private int mGoldFinger = 0;
	private int mEraser = 0;
	private int mGoldFingerUse = 0;
	private int mEraserUse = 0;
	/**
	 * Set by endGame so the delayed next-question runnable posted in answer stops instead of
	 * advancing.
	 */
	private boolean mGameEnded = false;
	
	private int mPeriodId;
	private int mThemeId;
	private int mExamId;
	/**
	 * Entry cost of this play; endGame records it and subtracts it from the local coin and ticket
	 * totals only when the score reaches star1.
	 */
	private int mPlayCostCoin = 0;
	private int mPlayCostTicket = 0;
	
	private ExamData mExamData = null;
	private PeriodData mPeriodData = null;
	/**
	 * Answer attempts left. Each tap on a choice spends one, a gold finger adds five and sunflower
	 * recovery adds one; at zero a tap only shows the finger tip. mFingerTobeAdd holds a recovered
	 * attempt that is waiting to be collected.
	 */
	private int mFingers = 0;
	private int mFingerTobeAdd = 0;
	private SceneData mSceneData = null;
	private ArrayList<Question> mMyQuestions;
	/**
	 * Zero-based index into mMyQuestions of the question on screen; the displayed number is this
	 * plus one.
	 */
	private int nQuestionCount = 0;
	/**
	 * Current run of right answers and the longest run this game; endGame zeroes the score if the
	 * longest run is below the exam's combo target.
	 */
	private int nComboCount = 0;
	private int nMaxComboCount = 0;
	/**
	 * userScore is the real score and userScoreAni the value the counting animation has reached.
	 * lastUserScore is the last value drawn, used to pop each star only when its threshold is
	 * first crossed.
	 */
	private int userScore = 0;
	private int userScoreAni = 0;
	private int lastUserScore = 0;
	/**
	 * Background timers that type the question text and cycle which choice is uncovered; both are
	 * cancelled once the question is settled.
	 */
	private Timer mShowQuestionTimer = null;
	private Timer mShowChoiceTimer = null;
	private int mShowQuestionTimerCount = 0;
	private int mShowChoiceTimerChoice = 0;
	/**
	 * Shrinks the answer tip image away. showAnswerTip reposts this two seconds after each tip,
	 * and the self check skips it if the dialog has already stopped.
	 */
	private Runnable delayCloseAnswerTip = new Runnable(){
		@Override
		public void run() {
			if (self != null) {
				ImageView ivTip = (ImageView)findViewById(R.id.iv_answer_tip);
			Animation ani = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ani.setDuration(300);
			ani.setFillAfter(true);
			
			ivTip.clearAnimation();
			ivTip.startAnimation(ani);
			}
		}
	};
	/**
	 * Whole-exam countdown in milliseconds. totalLastClock is the wall-clock time of the previous
	 * tick, and the running flag lets pauseTotalTimer ignore ticks that were already queued on the
	 * handler.
	 */
	private long totalTimerCounter = 0;
	private long totalLastClock = 0;
	private boolean totalTimerRunningSignal = true;
	private Runnable totalTimerRunnable  = new Runnable(){
		public void run(){
			if (totalTimerRunningSignal && self != null) {
		        Date date = new Date();
		        long newTime = date.getTime();
		        
		        // Subtracts the real time since the last tick, so the countdown follows the clock
		        // even when ticks arrive late; 60000 left, last tick at 1000 and now 1041 gives
		        // 59959.
		        totalTimerCounter -= newTime;
		        totalTimerCounter += totalLastClock;
		        totalLastClock = newTime;

		        // At zero the timer stops and the exam ends as a timeout; the counter is then
		        // clamped to zero so the display does not go negative.
		        if (totalTimerCounter<=0) {
		        	pauseTotalTimer();
		        	onTotalTimeOut();
		        	totalTimerCounter = 0;
		        }
		       
                // Recovers one attempt every recover seconds. Because lastFingerTime starts at
                // zero, the first tick of the game already passes this test and queues an attempt.
                if(lastFingerTime + mExamData.recover * 1000 < newTime) {
                	lastFingerTime = newTime;
                	addFinger();
                }
		        showTotalTimer();
			}
		}
	};
    private long lastFingerTime  = 0;
	Timer mTotalTimer = null;
	
	/**
	 * Plays the 15-frame sunflower animation at 100 ms per frame on the main-thread handler,
	 * marking that a recovered attempt is waiting to be tapped.
	 */
	private class SunflowerAnimationRunnable implements Runnable {
        int i = 0;

        @Override
        public void run() {
            // The frame index is advanced before drawing, so the first run shows frame 1, and the
            // run that reaches 15 draws the last frame without posting again.
            i++;
            if (i < 15) {
                handler.postDelayed(this, 100);
            }
            ImageView sunflower = (ImageView) findViewById(R.id.iv_sunflower);
            switch (i) {
            
            case 1: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower01);
                break;
            }
            case 2: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower02);
                break;
            }
            case 3: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower03);
                break;
            }
            case 4: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower04);
                break;
            }
            case 5: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower05);
                break;
            }
            case 6: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower06);
                break;
            }
            case 7: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower07);
                break;
            }
            case 8: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower08);
                break;
            }
            case 9: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower09);
                break;
            }
            case 10: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower10);
                break;
            }
            case 11: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower11);
                break;
            }
            case 12: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower12);
                break;
            }
            case 13: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower13);
                break;
            }
            case 14: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower14);
                break;
            }
            case 15: {
                sunflower
                        .setImageResource(R.drawable.single_play_sunflower15);
                break;
            }
            default:
                break;
            }
        }

        /**
         * Restarts from frame 1; stop also removes any pending post, so the sequence halts
         * part-way.
         */
        public void start() {
            i = 0;
            handler.post(this);
        }

        public void stop() {
            i = 0;
            handler.removeCallbacks(this);
        }
    };

    private SunflowerAnimationRunnable mSunflowerAnimationRunnable=  new SunflowerAnimationRunnable();

	/**
	 * Screen size and density, used for every layout calculation and slide distance.
	 */
	private DisplayMetrics dm;

	
	/**
	 * Per-question countdown. timerFull is the starting value for the time-bar ratio, and
	 * timerCounter is the milliseconds left, which also sets the score through getRestTime.
	 */
	private long timerFull = 0;
	private long timerCounter = 0;
	private long lastClock = 0;
	private boolean timerRunningSignal = true;
	private Runnable timerRunnable = new Runnable(){
		public void run(){
			if (timerRunningSignal && self != null) {
		        Date date = new Date();
		        long newTime = date.getTime();
		        
		        // Same elapsed-time subtraction as the total timer. At zero, onTimeOut decides
		        // whether the question ends, and the counter stays at zero so later answers earn
		        // the minimum bonus.
		        timerCounter -= newTime;
		        timerCounter += lastClock;
		        lastClock = newTime;

		        if (timerCounter<=0) {
		        	pauseTimer();
		        	onTimeOut();
		        	timerCounter = 0;
		        }
		       
		        showTimer();
			}
		}
	}; 
	Timer mTimer = null;
	
	/**
	 * Scoring inputs from the current question's GameConfig. A right answer with time left scores
	 * floor(bonusBase + (bonusDelta + seconds)^2 * bonusRatio), and one with no time left scores
	 * bonusMin; bonusMinDec and bonusMinTotal serve the ingot game.
	 */
	private int bonusMin = 0;
	private int bonusMinTotal = 0;
	private int bonusMinDec = 0;
	private double bonusBase = 0;
	private double bonusDelta = 0;
	private double bonusRatio = 0;
	
	/*===========================================================*/
	/*
	 * Singular pattern
	 */
	private static SingleGameMain self = null;
	/**
	 * bTerm silences result and tick sounds; bTermLast keeps its value across pauseMusic so
	 * resumeMusic can put it back.
	 */
	private static boolean bTerm = false;
	private static boolean bTermLast = false;
	public static boolean isRunning(){
		return self!=null;
	}
	
	/**
	 * Only one game can run at a time. This returns false if one is already shown or if show or
	 * beginGame throws, and in that case the dialog is closed and self cleared again.
	 */
	public static boolean start(Context activity, SceneData sceneData, int periodId, int themeId, int examId, int cost_coin, int cost_ticket) {
		boolean ret = false;
		if (self == null) {
			try {
				self = new SingleGameMain(activity);
				self.show();
				self.beginGame(sceneData, periodId, themeId, examId, cost_coin, cost_ticket);
				ret = true;
			} catch (Exception e) {
				// Reached when the constructor, show or beginGame throws; dismissing also runs the
				// dismiss listener, which stops sounds.
				if (self != null)
					self.dismiss();
				self = null;
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**
	 * Called from onStop: it remembers the current bTerm, mutes, and stops all effects.
	 */
	public static void pauseMusic(){
		bTermLast = bTerm;
		bTerm = true;
		stopAllSound();
	}
	
	/**
	 * Restores the mute flag saved by pauseMusic and restarts the tick sound only if
	 * startTickTockSound's conditions hold.
	 */
	public static void resumeMusic(){
		bTerm = bTermLast;
		startTickTockSound();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Registers this dialog as the running game; the delayed runnables throughout the class
		// test self, so they stop once onStop clears it.
		self = this;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		self = null;
		pauseMusic();
	}
	
	/**
	 * Builds the full-screen view, wires the listeners and shows the loading spinner; the game
	 * itself starts later, in beginGame, once the dialog is shown.
	 */
	public SingleGameMain(Context context) {
		super(context, R.style.NobackDialog);
		
		View view = LayoutInflater.from(context).inflate(R.layout.single_play_main, null);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dm = getContext().getResources().getDisplayMetrics();
		ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(dm.widthPixels, dm.heightPixels);
		getWindow().setWindowAnimations(R.style.dlg_left_push_in_out);
		setContentView(view, lay);

		// Set gameHeader width
		View header = view.findViewById(R.id.header_area);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.width = dm.widthPixels;
		// Keeps the header at a 480:78 ratio of the screen width; a 1080-pixel-wide screen gives
		// 1080*78/480 = 175 pixels.
		lp.height = dm.widthPixels * 78 / 480;
		header.setLayoutParams(lp);

		//Button Listeners
		initListeners();
		
		changeToWaitingState();

		initScores();
		
		// Clears any mute left by a previous game, since bTerm is static and shared by every
		// instance.
		bTerm = false;
		setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface dialog) {
				stopAllSound();
			}
		});
	}
	
	/**
	 * Reads owned items and the period, theme and exam settings from the scene data, fills the
	 * header counters, then requests questionCount questions. Play starts only when the
	 * asynchronous callback hands back a non-empty list.
	 */
	private void beginGame(SceneData sceneData, int periodId, int themeId, int examId, int cost_coin, int cost_tiket) {
		mSceneData = sceneData;
		mPeriodId = periodId;
		mThemeId = themeId;
		mExamId = examId;
		mPlayCostCoin = cost_coin;
		mPlayCostTicket = cost_tiket;
		
		DTWData.DTWObject userdata = SyncManager.instance().GetUserData();
		
		mGoldFinger = userdata.getIntValue("p_finger", 0);
		mGoldFingerUse = 0;
		mEraser = userdata.getIntValue("p_eraser", 0);
		mEraserUse = 0;
		
		mPeriodData = mSceneData.getPeriodData(mPeriodId);
		
		ThemeData tData = mPeriodData.getThemeData(mThemeId);
		
		String questionId = tData.questionId;
		mExamData = tData.getExamData(mExamId);
		
		mFingers = mExamData.finger;
		((TextView)findViewById(R.id.tv_finger_count)).setText(String.valueOf(mFingers));
		
		((Button)findViewById(R.id.gold_finger_count_text)).setText(String.valueOf(mGoldFinger - mGoldFingerUse));
		((Button)findViewById(R.id.eraser_count_text)).setText(String.valueOf(mEraser - mEraserUse));
		
		// Item buttons start enabled only if at least one item of that kind is left.
		findViewById(R.id.gold_finger_btn).setEnabled(mGoldFinger > mGoldFingerUse);
		findViewById(R.id.eraser_btn).setEnabled(mEraser > mEraserUse);
		
		setTarget();
		
		// 获得题目
		int nCount = mExamData.getQuestionCount();
		// On success the callback builds mMyQuestions and starts the countdown; on a null or empty
		// list it asks the player to quit instead.
		GameManager.instance().getQuestion(questionId, nCount, new IGetQeustionListener() {
			@Override
			public void doComplete(ArrayList<Question> list) {
				if (list != null && !list.isEmpty()) {
					UsageLog.instance().sendMessage("Single_End_GetQuestionPack", questionId, "OK");
					
					ArrayList<Question> tmpList = new ArrayList<Question>();
					tmpList.addAll(list);
					mMyQuestions = new ArrayList<Question>();
					
					int nCount = mExamData.getQuestionCount();
					// Draws questions without replacement from a working copy and refills the copy
					// from the full list when it runs empty. A pack smaller than the exam
					// therefore repeats a question only after every question has been used: 3
					// questions for 5 slots gives all 3, then 2 of the 3 again.
					for (int i=0; i < nCount; ++i) {
						if (tmpList.size() <= 0)
							tmpList.addAll(list);
						
						int index = (int) (tmpList.size() * Math.random());

						// The choice count comes from the GameConfig named for this slot, so each
						// slot can show a different number of choices.
						String questionConfigString = mExamData.getQuestionId(i);
        				GameConfig gameConfig = sceneData.getGameConfig(questionConfigString);
        				int choiceCount = gameConfig.choice_count;
        				
						// 打乱随机
						Question q = randomedQuestion(tmpList.get(index), choiceCount);
						
						mMyQuestions.add(q);
						tmpList.remove(index);
					}
					
					startWaitingAnimation();
				} else {
					UsageLog.instance().sendMessage("Single_End_GetQuestionPack", questionId, "Fail");
					quitQuery("题目获取失败，请确认并保持网络通畅！即将退回上一页面。");
				}
			}
			
			// Returns a shuffled copy. OptA is treated as the right answer: the other three
			// options are permuted, then OptA is swapped into a random slot from 1 to choiceCount,
			// which becomes AnswerIdx.
			private Question randomedQuestion(Question aCopy, int choiceCount) {
				Question q = new Question(aCopy);
				// A non-positive count falls back to four choices, matching startOneQuestion.
				if (choiceCount <= 0) choiceCount = 4;
				
				// 打乱随机
				String[] randomOpts = {q.OptB, q.OptC, q.OptD};
				int[] result = {0, 1, 2};
				// Swaps each of the three positions with a random one, permuting B, C and D among
				// themselves.
				for (int k=0; k<result.length; ++k) {
					int random = (int) (Math.random() * result.length);
					int temp = result[k];
					result[k] = result[random];
					result[random] = temp;
				}
				
				q.OptB = randomOpts[result[0]];
				q.OptC = randomOpts[result[1]];
				q.OptD = randomOpts[result[2]];
				
				// With three choices AnswerIdx is 1, 2 or 3, so the right text can only land in a
				// visible slot; case 1 leaves OptA in place.
				q.AnswerIdx = (int) (choiceCount * Math.random()) + 1;
				switch (q.AnswerIdx) {
				case 1:
					break;
				case 2:
					{
						String tmp = q.OptB;
						q.OptB = q.OptA;
						q.OptA = tmp;
					}
					break;
				case 3:
					{
						String tmp = q.OptC;
						q.OptC = q.OptA;
						q.OptA = tmp;
					}
					break;
				case 4:
					{
						String tmp = q.OptD;
						q.OptD = q.OptA;
						q.OptA = tmp;
					}
					break;
				}
				
				return q;
			}
		});
	}
	
	/**
	 * Compares the period's star state before and after this game. It walks every exam of every
	 * theme, substituting userScore for the exam just played, and returns comma-joined tags.
	 * 3stars means this exam newly reaches star3, periodpass means every exam is at least star1
	 * and the star total meets passCondition, and allstars means the whole period newly reaches
	 * star3.
	 */
	private String checkRewards() {
		String ret = "";
		boolean bStartHas3Stars = false;
		boolean bFinishHas3Stars = userScore >= mExamData.star3;
		
		boolean bFinishAllPass = true;
		boolean bStartAllStar = true;
		boolean bFinishAllStar = true;
		PeriodData pd = mSceneData.getPeriodData(mPeriodId);
		int nFinishPeriodStarCount = 0;
		for (int i=0; i<pd.getThemeCount(); ++i) {
			ThemeData td = pd.getThemeData(i);
			for (int j=0; j<td.getExamCount(); ++j) {
				ExamData ed = td.getExamData(j);
				int s = ed.getScore();
				
				bStartAllStar = bStartAllStar && s >= ed.star3;

				if (i == mThemeId && j == mExamId) {
					bStartHas3Stars = s >= ed.star3;
					s = userScore;
				}
				
				// Each exam contributes 3, 2, 1 or 0 stars by its score; two exams at star3 and
				// one at star1 give 7 toward passCondition.
				if (s >= ed.star3)
					nFinishPeriodStarCount += 3;
				else if (s >= ed.star2)
					nFinishPeriodStarCount += 2;
				else if (s >= ed.star1)
					nFinishPeriodStarCount += 1;

				bFinishAllStar = bFinishAllStar && s >= ed.star3;
				bFinishAllPass = bFinishAllPass && s >= ed.star1;
			}
		}
		
		if (!bStartHas3Stars && bFinishHas3Stars)
			ret = "3stars";
		
		if (bFinishAllPass && nFinishPeriodStarCount >= pd.passCondition) {
			if (ret.length() > 0)
				ret += ",";
			ret += "periodpass";
		}
		
		if (!bStartAllStar && bFinishAllStar) {
			if (ret.length() > 0)
				ret += ",";
			ret += "allstars";
		}
		
		return ret;
	}
	
	/**
	 * Why the game ended. It only picks the banner image, and wrongWhenDie uses the finish image.
	 */
	private enum EndType {
		timeOut, finishAnswer, wrongWhenDie
	}
	private void endGame(EndType endType) {
		mGameEnded = true;
		pauseTotalTimer();
		pauseTimer();
		
		// Missing the combo target voids the whole score, which also makes the game count as a
		// fail in the reward and banner checks below.
		if (nMaxComboCount < mExamData.combo)
			userScore = 0;
		
		String reward = checkRewards();
		
		// True when the stored score for this exam is still below star3 before this game is saved.
		boolean isFirst3star = mExamData.getScore() < mExamData.star3;
		
		//
		// 做题数+1
		//
		DTWData.DTWObject userdata = SyncManager.instance().GetUserData();
		userdata.put("today_playtimes", userdata.getIntValue("today_playtimes", 0) + 1);
		
		//
		// 发奖设奖
		//
		int award = 0;
		// The award follows the star tier reached, but the three-star tier pays only when the exam
		// already had three stars before this game; the value is negated before being stored as b.
		if (userScore >= mExamData.star3) {
			if (!isFirst3star)
				award = mPeriodData.award_3star;
		} else if (userScore >= mExamData.star2) {
			award = mPeriodData.award_2star;
		} else if (userScore >= mExamData.star1) {
			award = mPeriodData.award_1star;
		}
		award = 0 - award;
		
		// Result record for SyncManager: period id, exam id, score, items used and reward tags;
		// the cost and award fields are added only on a pass.
		DTWData.DTWObject obj = DTWData.instance().newDataObject();
		obj.put("pid", mSceneData.getPeriodData(mPeriodId).id);
		obj.put("cid", mExamData.id);
		obj.put("s", userScore);
		if (userScore >= mExamData.star1) {
			obj.put("c", mPlayCostCoin);
			obj.put("t", mPlayCostTicket);
			if (!(isFirst3star && userScore>=mExamData.star3))
				obj.put("b", award);
		}
		obj.put("p_finger", mGoldFingerUse);
		obj.put("p_eraser", mEraserUse);
		if (reward.length() > 0)
			obj.put("reward", reward);
		SyncManager.instance().SaveExamData(obj);
		// Local coin and ticket totals are reduced only on a pass, matching the c and t fields
		// above.
		if (userScore >= mExamData.star1) {
			UserData.instance().SetUserInfo("c", UserData.instance().GetUserInfo().getIntValue("c")-mPlayCostCoin);
			UserData.instance().SetUserInfo("t", UserData.instance().GetUserInfo().getIntValue("t")-mPlayCostTicket);
			UserData.instance().RefreshUserDataChange();
		}
		
		
		///
		/// Shows result
		///
		SingleStages.refresh();
		
		// Shows the end-reason banner over the game; the empty click listener stops taps from
		// reaching the views below.
		findViewById(R.id.game_notice_layer).setVisibility(View.VISIBLE);
		ImageView ivbg = (ImageView)findViewById(R.id.iv_game_notice_bg);
		ivbg.setImageResource(0);
		ImageView iv = (ImageView) findViewById(R.id.iv_game_notice);
		iv.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	}
		});
		if (endType == EndType.timeOut)
			iv.setImageResource(R.drawable.single_play_timeout);
		else if (endType == EndType.finishAnswer)
			iv.setImageResource(R.drawable.single_play_finish_answer);
		else if (endType == EndType.wrongWhenDie)
			iv.setImageResource(R.drawable.single_play_finish_answer);
		iv.setVisibility(View.VISIBLE);
		
		final boolean z = isFirst3star;
		// Runs in two steps: after 1 s the banner changes to success or failure over a slowly
		// rotating background, and 2 s later the dialog closes and the next screen opens.
		handler.postDelayed(new Runnable(){
			int x = 0;
			public void run() {
				if (x == 0) {
					ImageView ivbg = (ImageView)findViewById(R.id.iv_game_notice_bg);
					ImageView iv = (ImageView) findViewById(R.id.iv_game_notice);
					// Success needs both star1 and the combo target, the same test that decided
					// whether the score was zeroed.
					if (userScore >= mExamData.star1 && nMaxComboCount >= mExamData.combo) {
						ivbg.setImageResource(R.drawable.single_play_success_bg);
						iv.setImageResource(R.drawable.single_play_success);
					}
					else {
						ivbg.setImageResource(R.drawable.single_play_fail_bg);
						iv.setImageResource(R.drawable.single_play_fail);
					}
					
					ivbg.setVisibility(View.VISIBLE);
					Animation aniRotating = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					aniRotating.setInterpolator(new LinearInterpolator());
					aniRotating.setRepeatCount(Animation.INFINITE);
					aniRotating.setDuration(30*1000);
					ivbg.clearAnimation();
					ivbg.startAnimation(aniRotating);
					
					x++;
					handler.postDelayed(this, 2000);
				} else {
					getWindow().setWindowAnimations(R.style.dlg_left_push_in_right_out);
					dismiss();
					// Offers the next school when this is not the last period and the next
					// period's first exam has score -1; any exception from those lookups falls
					// back to the exam status dialog.
					try {
						if (mPeriodId < (mSceneData.getPeriodCount()-1) &&
						    mSceneData.getPeriodData(mPeriodId + 1).getThemeCount() > 0 &&
							mSceneData.getPeriodData(mPeriodId + 1).getThemeData(0).getExamCount() > 0 &&
							mSceneData.getPeriodData(mPeriodId + 1).getThemeData(0).getExamData(0).getScore() == -1)
						{
							SingleStages.showUpgradeSchool(getContext());
						} else
							DlgSingleExamStatus.show(getContext(), mSceneData, mPeriodId, mThemeId, mExamId, userScore, z);
					}catch (Exception e) {
						DlgSingleExamStatus.show(getContext(), mSceneData, mPeriodId, mThemeId, mExamId, userScore, z);
					}
				}
			}
		}, 1000);
	}
	
	/*
	 * Returns is successful
	 */
	private boolean removeMoreWrongAnswer() {
		// Applies one eraser. It collects the wrong choices that fall within choiceCount and are
		// still enabled, then disables and shrinks random ones until one wrong choice is left. It
		// returns true only if at least two were found: with four choices and answer 2 it removes
		// two of A, C and D, while a question already down to one wrong choice returns false and
		// removes nothing.
		if (mMyQuestions == null)
			return false;
		String questionConfigString = mExamData.getQuestionId(nQuestionCount);
		GameConfig gameConfig = mSceneData .getGameConfig(questionConfigString);
		int choiceCount = gameConfig.choice_count;
		
		Question q = mMyQuestions.get(nQuestionCount);
		
		ArrayList<Integer> wrongs = new ArrayList<Integer>();
		if (choiceCount >= 1 && q.AnswerIdx != 1 && findViewById(R.id.btn_choice1).isEnabled())
			wrongs.add(R.id.choice_a_area);
		if (choiceCount >= 2 && q.AnswerIdx != 2 && findViewById(R.id.btn_choice2).isEnabled())
			wrongs.add(R.id.choice_b_area);
		if (choiceCount >= 3 && q.AnswerIdx != 3 && findViewById(R.id.btn_choice3).isEnabled())
			wrongs.add(R.id.choice_c_area);
		if (choiceCount >= 4 && q.AnswerIdx != 4 && findViewById(R.id.btn_choice4).isEnabled())
			wrongs.add(R.id.choice_d_area);
		
		boolean ret = wrongs.size() > 1;
		while (wrongs.size() > 1) {
			int toBeRemove = wrongs.remove((int) (Math.random() * wrongs.size()));
			
			Animation ani = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			ani.setInterpolator(new LinearInterpolator());
			ani.setFillAfter(true);
			ani.setDuration(500);
			
			if (toBeRemove == R.id.choice_a_area)
				findViewById(R.id.btn_choice1).setEnabled(false);
			else if (toBeRemove == R.id.choice_b_area)
				findViewById(R.id.btn_choice2).setEnabled(false);
			else if (toBeRemove == R.id.choice_c_area)
				findViewById(R.id.btn_choice3).setEnabled(false);
			else if (toBeRemove == R.id.choice_d_area)
				findViewById(R.id.btn_choice4).setEnabled(false);
			
			View v = findViewById(toBeRemove);
			v.clearAnimation();
			v.startAnimation(ani);
		}
		
		return ret;
	}
	
	private void initListeners() {
		//Void all clicks
		findViewById(R.id.game_layer).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { }
		});
		
		findViewById(R.id.iv_sunflower).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logs only when a recovered attempt was actually waiting.
						if (addFingerImmediately())
							UsageLog.instance().sendMessage("Diploma_Ans_Sunshine");
					}
				});
		
		findViewById(R.id.gold_finger_btn).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each use adds five attempts after the 500 ms icon animation and disables
						// the button for 10 s; the button stays disabled once no gold fingers are
						// left.
						v.setEnabled(false);
						Animation aniScale = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
						aniScale.setDuration(500);
						aniScale.setInterpolator(new AccelerateInterpolator());
						
						findViewById(R.id.iv_finger_icon).startAnimation(aniScale);

						handler.postDelayed(new Runnable(){
							public void run() {
								mFingers += 5;
								TextView finger = (TextView)findViewById(R.id.tv_finger_count);
								finger.setText(String.valueOf(mFingers));
							}
						}, 500);
						
						mGoldFingerUse++;
						((Button)findViewById(R.id.gold_finger_count_text)).setText(String.valueOf(mGoldFinger - mGoldFingerUse));
						if (mGoldFinger > mGoldFingerUse)
							handler.postDelayed(new Runnable(){
								public void run() {
									findViewById(R.id.gold_finger_btn).setEnabled(true);
								}
							}, 10*1000);
						
						UsageLog.instance().sendMessage("Diploma_Ans_Finger");
					}
				});
		findViewById(R.id.eraser_btn).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// An eraser is spent only when removeMoreWrongAnswer removed something; otherwise
				// a tip is shown and the count is unchanged.
				if (removeMoreWrongAnswer()) {
					v.setEnabled(false);
					mEraserUse++;
					((Button)findViewById(R.id.eraser_count_text)).setText(String.valueOf(mEraser - mEraserUse));
					if (mEraser > mEraserUse)
						handler.postDelayed(new Runnable(){
							public void run() {
								findViewById(R.id.eraser_btn).setEnabled(true);
							}
						}, 10*1000);
						
					UsageLog.instance().sendMessage("Diploma_Ans_Eraser");
				} else {
					TipManager.instance().ShowRelease("不能再去掉错误答案啦！");
				}
			}
		});

		setOnKeyListener(new DialogInterface.OnKeyListener(){
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
				// Consumes the back key, so pressing back does not leave the exam.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
					return true;
				
				return false;
			}
		});
		
		Button btnA = (Button)findViewById(R.id.btn_choice1);
		Button btnB = (Button)findViewById(R.id.btn_choice2);
		Button btnC = (Button)findViewById(R.id.btn_choice3);
		Button btnD = (Button)findViewById(R.id.btn_choice4);
		// The buttons pass 1 to 4 to answer; 0 is reserved for a timeout on the high-score types.
		btnA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(1);
			}
		});
		btnB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(2);
			}
		});
		btnC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(3);
			}
		});
		btnD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				answer(4);
			}
		});
	}
	
	/**
	 * Ends the game from the quit prompt. It marks the game terminated so no more result sounds
	 * play, closes the prompt, stops the question timer, and dismisses the game dialog, which runs
	 * onStop.
	 */
	private void _doterm(DialogInterface dialog) {
		bTerm = true;
		dialog.dismiss();
		
		// 结束计时器
		pauseTimer();
		
		// 关闭游戏音乐
		stopAllSound();

		dismiss();
	}

	private void quitQuery(String msg) {
		// A null message uses the generic error string. The prompt is built on the activity
		// returned by Challenger.getChallenger and only while a game is running.
		if(null == msg) msg = getContext().getString(R.string.game_exception_will_back);

		if(isRunning()) if(null != Challenger.getChallenger()) {
		AlertDialog.Builder b = new AlertDialog.Builder(Challenger.getChallenger());
		b.setTitle(R.string.app_name);
		b.setMessage(msg);
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						_doterm(dialog);
					}
				});

		b.setOnCancelListener(new OnCancelListener(){
			public void onCancel(DialogInterface dialog){
				_doterm(dialog);
			}
		});

		b.show();
		}
	}
	
	/**
	 * Hides everything before the quit prompt when the question list is unusable.
	 */
	private void changeToErrorState() {
		View loadingLayer = findViewById(R.id.loading_layer);
		View questionArea = findViewById(R.id.question_area);
		View answerArea = findViewById(R.id.answer_area);

		loadingLayer.setVisibility(View.INVISIBLE);
		questionArea.setVisibility(View.INVISIBLE);
		answerArea.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Sets the initial look: the spinner turns once per second, the question and time areas are
	 * hidden, and the counter is preset to 3 but kept hidden until the questions arrive.
	 */
	private void changeToWaitingState() {
		View loadingLayer = findViewById(R.id.loading_layer);
		View questionArea = findViewById(R.id.question_area);
		View answerArea = findViewById(R.id.answer_area);

		View questionTimeArea = findViewById(R.id.question_time_area);
		
		loadingLayer.setVisibility(View.VISIBLE);
		questionArea.setVisibility(View.INVISIBLE);
		answerArea.setVisibility(View.INVISIBLE);
		questionTimeArea.setVisibility(View.INVISIBLE);
		
		TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
		tvCounter.setText("3");
		tvCounter.setVisibility(View.INVISIBLE);
		
		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading_circle);
		ivLoading.clearAnimation();
		Animation aniRotating = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		aniRotating.setInterpolator(new LinearInterpolator());
		aniRotating.setRepeatCount(Animation.INFINITE);
		aniRotating.setDuration(1000);
		ivLoading.startAnimation(aniRotating);
	}
	
	/**
	 * Counts 3, 2, 1, 0 in 500 ms steps, and each step checks self so a closed dialog does not
	 * enter play; at 0 it switches to the answering state.
	 */
	private void startWaitingAnimation() {
		TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
		tvCounter.setText("3");
		tvCounter.setVisibility(View.VISIBLE);
		
		handler.postDelayed(new Runnable(){
			public void run() {
				if (self != null) {
					TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
					tvCounter.setText("2");
					handler.postDelayed(new Runnable(){
						public void run() {
							if (self != null) {
								TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
								tvCounter.setText("1");
								handler.postDelayed(new Runnable(){
									public void run() {
										if (self != null) {
											TextView tvCounter = (TextView) findViewById(R.id.tv_loading_counter);
											tvCounter.setText("0");
	
											// Change to answer state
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
	
	private void changeToPKState() {
		View loadingLayer = findViewById(R.id.loading_layer);
		View questionArea = findViewById(R.id.question_area);
		View answerArea = findViewById(R.id.answer_area);

		View questionTimeArea = findViewById(R.id.question_time_area);

		loadingLayer.setVisibility(View.INVISIBLE);
		questionArea.setVisibility(View.VISIBLE);
		answerArea.setVisibility(View.VISIBLE);
		questionTimeArea.setVisibility(View.VISIBLE);
		
		ImageView ivLoading = (ImageView) findViewById(R.id.iv_loading_circle);
		ivLoading.clearAnimation();

		startQuestions();
	}
	
	/**
	 * Sets up the question at nQuestionCount: it reads the GameConfig scoring values, fills in the
	 * text and choices, and resets the question timer to bonus_time seconds, then either shows a
	 * first-time type tip or starts play directly. It requires the list to hold exactly
	 * questionCount entries with the index in range; otherwise the game shows the quit prompt.
	 */
	private void startOneQuestion() {
		if (mMyQuestions != null &&
				mMyQuestions.size() > nQuestionCount &&
				mExamData != null &&
				mExamData.getQuestionCount() == mMyQuestions.size()) {
			Question q = mMyQuestions.get(nQuestionCount);
			String configName = mExamData.getQuestionId(nQuestionCount);
			GameConfig presentQuestionConfig = mSceneData.getGameConfig(configName);
			
			 bonusBase = presentQuestionConfig.bonus_base;
			 bonusDelta = presentQuestionConfig.bonus_delta;
			 bonusRatio = presentQuestionConfig.bonus_ratio;
			 bonusMin = (int) presentQuestionConfig.mini_bonus;
			 bonusMinDec = 0;
			 bonusMinTotal = bonusMin;
			 
			int choiceCount = presentQuestionConfig.choice_count;
			if (choiceCount <= 0) choiceCount = 4;
			
			setQuestionAndAnswers(nQuestionCount + 1, presentQuestionConfig.name,
					q.Title, choiceCount,
					q.OptA, q.OptB, q.OptC, q.OptD,
					presentQuestionConfig.character_time, presentQuestionConfig.turn_time);
			
			// Only the high-score types show the seconds text and only die shows the skull; those
			// visibilities also widen the minimum time bar in showTimer.
			setTimerShowTime(configName.equalsIgnoreCase("hi_score") || configName.equalsIgnoreCase("hi_score2"));
			setTimerShowDieSkull(configName.equalsIgnoreCase("die"));
			resetTimer((long) (presentQuestionConfig.bonus_time * 1000));
			resetAnswers();
			
			int qtype = 0;
			String tip = "";
			if (configName.equalsIgnoreCase("turn")) {
		        qtype = QUESTION_TYPE_TURN;
		        tip = "单答题：每次显示1个答案，4个答案轮流显示，答案显示与隐藏时都可以点击选择，答对为止。";
			} else if (configName.equalsIgnoreCase("hi_score")) {
		        qtype = QUESTION_TYPE_HISCORE;
		        tip = "高分题1：一共3个选项，仅10秒答题时间，时间到即切换到下一题。若未作答不扣分也不影响连对，10秒内答对为止。";
		    } else if (configName.equalsIgnoreCase("hi_score2")) {
		        qtype = QUESTION_TYPE_HISCORE2;
		        tip = "高分题2：一共2个选项，仅5秒答题时间，时间到即切换到下一题。若未作答不扣分也不影响连对，5秒内答对为止。";
		    } else if (configName.equalsIgnoreCase("die")) {
		        qtype = QUESTION_TYPE_DIE;
		        tip = "死亡题：请慎重选择答案！仅1次作答机会，若回答错误，本次挑战立即结束。";
		    } else if (configName.equalsIgnoreCase("play")) {
                qtype = QUESTION_TYPE_PLAY;
                tip = "游戏题：即将出现满屏的元宝！请在20秒内尽可能多的捡元宝，获得的分数将作为本题的初始值，答错将扣除一部分分数，答对为止。";
            }
			
			// The first time a player meets a known type, the exam clock is paused, the type is
			// recorded, and the tip is typed out before play continues.
			if (qtype != 0 && (mQuestionTypeEverMet & qtype) == 0 && tip.length() > 0) {
				// 显示提示，并停止题目
				pauseTotalTimer();
				mQuestionTypeEverMet |= qtype;
				AppUtils.instance().saveSharedInteger("application_persist", "QuestionTypeEverMet_" + AuthManager.instance().GetOpenid(), mQuestionTypeEverMet);
				
				findViewById(R.id.tv_question_type_tip_close).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.tv_question_type_tip)).setText("");
				findViewById(R.id.question_type_tip_area).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {}});
				findViewById(R.id.question_type_tip_area).setVisibility(View.VISIBLE);

				setAnswersEnabled(false);
				
				final String s = tip;
				// Types the tip one character every 150 ms and waits one more second. It then
				// shows the close marker and installs the listener that resumes the exam clock,
				// starts the ingot game if needed, enables the answers and starts the question
				// timer.
				handler.post(new Runnable(){
					private int i=-1, c=-1;
					private boolean finished = false;
					public void run() {
						if (i < 0) {
							c = s.length();
							i = 0;
						}
						i++;
						if (i <= c) {
							((TextView)findViewById(R.id.tv_question_type_tip)).setText(s.substring(0, i));
							handler.postDelayed(this, 150);
						} else if (!finished) {
							finished = true;
							handler.postDelayed(this, 1000);
						} else {
							findViewById(R.id.tv_question_type_tip_close).setVisibility(View.VISIBLE);
							findViewById(R.id.question_type_tip_area).setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									findViewById(R.id.question_type_tip_area).setVisibility(View.INVISIBLE);
									
									startTotalTimer();
									
									String configName = mExamData.getQuestionId(nQuestionCount);
									GameConfig presentQuestionConfig = mSceneData.getGameConfig(configName);
									if (presentQuestionConfig.isSpecial)
				    					playGame();
									
									setAnswersEnabled(true);
									
									startTimer();
								}
							});
						}
					}
				});
			} else {

				// 开始游戏
				if (presentQuestionConfig.isSpecial)
					playGame();

				setAnswersEnabled(true);

				// 开始计时器
				startTimer();
			}
		} else {
			// The quit prompt runs _doterm, which dismisses this dialog.
			changeToErrorState();
			quitQuery(null);
		}
	}
	
	/**
	 * Starts the exam clock at time seconds and the score at zero before showing the first
	 * question.
	 */
	private void startQuestions() {
		nQuestionCount = 0;

		resetTotalTimer(mExamData.time * 1000);
		startTotalTimer();
		
		startScores();
		
		startOneQuestion();
	}
	
	/**
	 * Handles a tap on choice 1 to 4, or a timeout as 0. A tap spends one attempt; when none are
	 * left it only shows the finger tip. The question is settled by a right answer, any answer on
	 * a die question, or a high-score timeout. A settled question is scored from the time left,
	 * and, unless a wrong die answer ends the game, the next question starts 500 ms later.
	 */
	private void answer(int choice) {
		if (choice>0 && mFingers <= 0) {
			showAnswerTip(-1, true);
		} else {
			if (choice>0) {
				mFingers--;
				((TextView)findViewById(R.id.tv_finger_count)).setText(String.valueOf(mFingers));
			}
			
			View choiceBtn = null;
			View choiceArea = null;
			View cover = null;
			switch (choice) {
			case 1:
				choiceBtn = findViewById(R.id.btn_choice1);
				choiceArea = findViewById(R.id.choice_a_area);
				cover = findViewById(R.id.choice_cover1);
				break;
			case 2:
				choiceBtn = findViewById(R.id.btn_choice2);
				choiceArea = findViewById(R.id.choice_b_area);
				cover = findViewById(R.id.choice_cover2);
				break;
			case 3:
				choiceBtn = findViewById(R.id.btn_choice3);
				choiceArea = findViewById(R.id.choice_c_area);
				cover = findViewById(R.id.choice_cover3);
				break;
			case 4:
				choiceBtn = findViewById(R.id.btn_choice4);
				choiceArea = findViewById(R.id.choice_d_area);
				cover = findViewById(R.id.choice_cover4);
				break;
			default:
				break;
			}
			if (choiceBtn != null)
				choiceBtn.setEnabled(false);
			if (cover != null)
				cover.setVisibility(View.INVISIBLE);
				
			// Ignores taps once the list index is out of range.
			if (mMyQuestions != null && nQuestionCount < mMyQuestions.size()) {
				Question q = mMyQuestions.get(nQuestionCount);

				showAnswerRightOrWrong(q.AnswerIdx, choice);
				
				String configName = mExamData.getQuestionId(nQuestionCount);
				GameConfig presentQuestionConfig = mSceneData.getGameConfig(configName);
				
				if (q.AnswerIdx == choice || configName.equalsIgnoreCase("die") || ((configName.equalsIgnoreCase("hi_score") || configName.equalsIgnoreCase("hi_score2"))&& choice==0)  ) {
					if (mShowQuestionTimer != null) {
						mShowQuestionTimer.cancel();
						mShowQuestionTimer = null;
					}
					if (mShowChoiceTimer != null) {
						mShowChoiceTimer.cancel();
						mShowChoiceTimer = null;
					}
					
					// 结束计时器
					pauseTimer();
					
					setAnswersEnabled(false);
					
					// Time left in tenths of a second; 3570 ms gives 35, which calcScore reads as
					// 3.5 s.
					int restTime = (int) Math.abs(getRestTime() / 100);
					calcScore(q.AnswerIdx == choice, restTime,
							configName.equalsIgnoreCase("hi_score") || configName.equalsIgnoreCase("hi_score2"));
					playAddScoreAnimation();

					// A wrong die answer is still scored, which resets the combo, and then ends
					// the game.
					if (q.AnswerIdx != choice && configName.equalsIgnoreCase("die")) {
						endGame(EndType.wrongWhenDie);
					} else {
						// 准备进入下一个问题
						handler.postDelayed(new Runnable() {
									public void run() {
										// Stops the advance if the game ended in the meantime, for
										// example because the total clock ran out.
										if (self != null && !mGameEnded) {
											LogInfo.instance().uilogInfo("postDelayed_endgame");
											
											nQuestionCount++;
											if (nQuestionCount < mMyQuestions.size())
												startOneQuestion();
											else
												endGame(EndType.finishAnswer);
										}
									}
								}, 500);
						
					}
				} else {
					// A wrong tap breaks the combo. On the ingot question it also costs a quarter
					// of the ingot points collected, and the new value is shown in the time bar.
					nComboCount = 0;

					if (configName.equalsIgnoreCase("play")) {
						bonusMin -= bonusMinDec;
						showTimer();
					}

					// Without a turning reveal, the wrong choice slides off screen to the left and
					// stays there, because of fillAfter, until resetAnswers puts it back.
					if (presentQuestionConfig.turn_time <= 0) {
						Animation ani = new TranslateAnimation(0, -dm.widthPixels, 0, 0);
						ani.setInterpolator(new AccelerateInterpolator());
						ani.setFillAfter(true);
						ani.setDuration(500);
						ani.setStartOffset(200);
						
						choiceArea.clearAnimation();
						choiceArea.startAnimation(ani);
					}
				}
				
				// A timeout (choice 0) shows the x tip instead of a combo image.
				showAnswerTip(nComboCount, (choice != 0));
			} 
		}
	}
	
	private void playAddScoreAnimation() {
	}

	private void resetAddScoreAnimation() {
	}
	
	private void startScores() {
		userScore = 0;
		userScoreAni = 0;
		
		setUserScore(userScoreAni);
	}
	
	/**
	 * For a right answer it extends the combo, adds the time-based bonus to userScore, updates the
	 * target text and, after 500 ms, counts the displayed score up in steps. A wrong answer resets
	 * the combo unless forceCombo is set, which answer passes for the high-score types, so a
	 * timeout there keeps the run.
	 */
	private void calcScore(boolean isRight, int restTime, boolean forceCombo) {
		if (isRight) {
			nComboCount++;
			if (nMaxComboCount < nComboCount)
				nMaxComboCount = nComboCount;
			
			userScoreAni = userScore;
			int addScore = bonusMin;
			if (restTime > 0) {
				double ftime = restTime / 10.0;
				// With base 10, delta 1, ratio 2 and restTime 35: floor(10 + 4.5^2 * 2) =
				// floor(50.5) = 50.
				addScore = (int) Math.floor(bonusBase + Math.pow(bonusDelta + ftime, 2) * bonusRatio);
			}
			userScore += addScore;
			setTarget();

			// Counts up in 28 equal steps 27 ms apart, then adds the remainder, so the total
			// matches addScore; 50 gives steps of 1 up to +28, then +22. Below 29 the step is
			// zero, lastAdd equals the start, and the whole amount is added at once.
			final int addScorePart = addScore / 29;
			final int addScoreFinalPart = addScore - addScorePart * 28;
			final int lastAdd = userScoreAni + addScore - addScoreFinalPart;
			Runnable rAddScore = new Runnable(){
				public void run() {
					if (userScoreAni < lastAdd) {
						userScoreAni += addScorePart;
						setUserScore(userScoreAni);

						handler.postDelayed(this, 27);
					} else {
						userScoreAni += addScoreFinalPart;
						setUserScore(userScoreAni);
					}
				}
			};

			handler.postDelayed(rAddScore, 500);
		} else {
			if (!forceCombo)
				nComboCount = 0;
		}
		
	}
	
	private void showStar(View star) {
		Animation aniScale = new ScaleAnimation(3.0f, 1.0f, 3.0f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
		aniScale.setDuration(500);
		aniScale.setInterpolator(new AccelerateInterpolator());

		star.setVisibility(View.VISIBLE);
		star.clearAnimation();
		star.startAnimation(aniScale);
	}
	
	/**
	 * Posted to the handler so it runs on the main thread; -1 clears the text. The progress bar
	 * grows in three bands, about 30 dp up to star1, 30 more to star2 and 28 more to star3, then
	 * fills its parent with width -1; each bottom star pops the first time the score passes its
	 * threshold.
	 */
	private void setUserScore(final int score) {
		handler.post(new Runnable() {
			public void run() {
				TextView tvScore = (TextView) findViewById(R.id.tv_score_self);
				if (score >= 0) {
					tvScore.setText(String.valueOf(score));
		
					View score_progress = findViewById(R.id.iv_score_progress);
					if (score_progress != null) {
						ViewGroup.LayoutParams lp = score_progress.getLayoutParams();
						// Below star1 the bar is at least 7 dp wide, so it stays visible at zero.
						if (score < mExamData.star1) { 
							lp.width = Math.max((int) (dm.density * 30 * score / mExamData.star1), 
									(int) (dm.density * 7));
						} else if (score < mExamData.star2) {
							if (lastUserScore < mExamData.star1)
								showStar(findViewById(R.id.iv_bottom_star1)); 
							// With star1 100, star2 200 and score 150: 30 + 30*50/100 = 45, times
							// density.
							lp.width = (int) (dm.density * (30 + 30 * (score - mExamData.star1) / (mExamData.star2 - mExamData.star1)));
						} else if (score < mExamData.star3) {
							if (lastUserScore < mExamData.star1)
								showStar(findViewById(R.id.iv_bottom_star1)); 
							if (lastUserScore < mExamData.star2)
								showStar(findViewById(R.id.iv_bottom_star2)); 
							lp.width = (int) (dm.density * (60 + 28 * (score - mExamData.star2) / (mExamData.star3 - mExamData.star2)));
						} else {
							if (lastUserScore < mExamData.star1)
								showStar(findViewById(R.id.iv_bottom_star1)); 
							if (lastUserScore < mExamData.star2)
								showStar(findViewById(R.id.iv_bottom_star2)); 
							if (lastUserScore < mExamData.star3)
								showStar(findViewById(R.id.iv_bottom_star3)); 
							lp.width = -1;
						}
						score_progress.setLayoutParams(lp);		        		        	
					}
				} else {
					tvScore.setText("");
				}
				lastUserScore = score;
			}
		});
	}
	
	/**
	 * Shows the next goal: the combo target while it is unmet, otherwise the next star threshold,
	 * otherwise the stored score when it is above star3. If none applies, the previous text stays.
	 */
	private void setTarget() {
		if (mExamData.combo > 0 && nMaxComboCount < mExamData.combo) {
			((TextView)findViewById(R.id.tv_score_target)).setText(String.valueOf(mExamData.combo)+"连对");
		} else if (userScore < mExamData.star1) {
			((TextView)findViewById(R.id.tv_score_target)).setText(String.valueOf(mExamData.star1)+"分");
		} else if (userScore < mExamData.star2) {
			((TextView)findViewById(R.id.tv_score_target)).setText(String.valueOf(mExamData.star2)+"分");
		} else if (userScore < mExamData.star3) {
			((TextView)findViewById(R.id.tv_score_target)).setText(String.valueOf(mExamData.star3)+"分");
		} else if (mExamData.getScore() > mExamData.star3) {
			((TextView)findViewById(R.id.tv_score_target)).setText(String.valueOf(mExamData.getScore())+"分");
		}
	}
	private void clearTarget() {
		((TextView)findViewById(R.id.tv_score_target)).setText("");
	}

	private void initScores() {
		setUserScore(-1);
		clearTarget();
	}
	
	/**
	 * Fills the question screen and shows qnumber as n/total. A positive charTime types the
	 * question one character per charTime seconds; a positive choiceTime covers every choice and
	 * uncovers them one at a time in turn.
	 */
	private void setQuestionAndAnswers(int qnumber, String qType, final String question, final int choiceCount,
			String answer1, String answer2, String answer3, String answer4,
			double charTime, double choiceTime) {
		TextView tvT = (TextView) findViewById(R.id.tv_question_type);
		TextView tvC = (TextView) findViewById(R.id.tv_question_count);
		TextView tvQ = (TextView) findViewById(R.id.tv_question_content);
		TextView btn1 = (TextView) findViewById(R.id.tv_choice_answer1);
		TextView btn2 = (TextView) findViewById(R.id.tv_choice_answer2);
		TextView btn3 = (TextView) findViewById(R.id.tv_choice_answer3);
		TextView btn4 = (TextView) findViewById(R.id.tv_choice_answer4);
		
		tvT.setText(qType);
		tvC.setText(String.valueOf(qnumber)+"/"+String.valueOf(mMyQuestions.size()));
		
		if (charTime > 0) {
			final String qq = question;
			
			if (mShowQuestionTimer != null) {
				mShowQuestionTimer.cancel();
				mShowQuestionTimer = null;
			}
			mShowQuestionTimer = new Timer();
			mShowQuestionTimerCount = 0;
			mShowQuestionTimer.schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable(){
						public void run() {
							// Runs on the main thread through the handler; once the count reaches
							// the full length, the whole text is set and the timer cancels itself.
							mShowQuestionTimerCount ++;
							TextView tvQ = (TextView) findViewById(R.id.tv_question_content);
							if (mShowQuestionTimerCount < qq.length()) {
								tvQ.setText(qq.substring(0, mShowQuestionTimerCount));
							} else {
								tvQ.setText(qq);
								
								if (mShowQuestionTimer != null) {
									mShowQuestionTimer.cancel();
									mShowQuestionTimer = null;
								}
							}
						}
					});
				}
			}, 0, (long)(1000 * charTime));
		} else {
			tvQ.setText(question);
		}
		
		btn1.setText(answer1);
		btn2.setText(answer2);
		btn3.setText(answer3);
		btn4.setText(answer4);
		
		// Only the first choiceCount answer slots are visible.
		findViewById(R.id.answer_a_area).setVisibility(choiceCount >= 1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.answer_b_area).setVisibility(choiceCount >= 2 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.answer_c_area).setVisibility(choiceCount >= 3 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.answer_d_area).setVisibility(choiceCount >= 4 ? View.VISIBLE : View.INVISIBLE);
		
		if (choiceTime > 0) {
			findViewById(R.id.choice_cover1).setVisibility(View.VISIBLE);
			findViewById(R.id.choice_cover2).setVisibility(View.VISIBLE);
			findViewById(R.id.choice_cover3).setVisibility(View.VISIBLE);
			findViewById(R.id.choice_cover4).setVisibility(View.VISIBLE);
			
			if (mShowChoiceTimer != null) {
				mShowChoiceTimer.cancel();
				mShowChoiceTimer = null;
			}
			mShowChoiceTimer = new Timer();
			// Starts with choice 1, and the first tick runs at once, so choice 1 is uncovered
			// first.
			mShowChoiceTimerChoice = 1;
			final int mCnt = choiceCount;
			mShowChoiceTimer.schedule(new TimerTask() {
				public void run() {
					handler.post(new Runnable(){
						public void run() {
							findViewById(R.id.btn_choice1).setPressed(false);
							findViewById(R.id.btn_choice2).setPressed(false);
							findViewById(R.id.btn_choice3).setPressed(false);
							findViewById(R.id.btn_choice4).setPressed(false);
							
							// The cover is hidden for the current choice and for any choice
							// already marked right or wrong.
							findViewById(R.id.choice_cover1).setVisibility(mShowChoiceTimerChoice != 1 && 
									findViewById(R.id.wrong_choice1).getVisibility() != View.VISIBLE && 
									findViewById(R.id.right_choice1).getVisibility() != View.VISIBLE ? 
									View.VISIBLE : View.INVISIBLE);
							findViewById(R.id.choice_cover2).setVisibility(mShowChoiceTimerChoice != 2 && 
									findViewById(R.id.wrong_choice2).getVisibility() != View.VISIBLE && 
									findViewById(R.id.right_choice2).getVisibility() != View.VISIBLE ? 
									View.VISIBLE : View.INVISIBLE);
							findViewById(R.id.choice_cover3).setVisibility(mShowChoiceTimerChoice != 3 &&
									findViewById(R.id.wrong_choice3).getVisibility() != View.VISIBLE &&
									findViewById(R.id.right_choice3).getVisibility() != View.VISIBLE ? 
									View.VISIBLE : View.INVISIBLE);
							findViewById(R.id.choice_cover4).setVisibility(mShowChoiceTimerChoice != 4 && 
									findViewById(R.id.wrong_choice4).getVisibility() != View.VISIBLE &&
									findViewById(R.id.right_choice4).getVisibility() != View.VISIBLE ? 
									View.VISIBLE : View.INVISIBLE);
							
							View btnView = null;
							// Moves to the next choice, wrapping from choiceCount back to 1, and
							// skips disabled buttons; if all four are disabled it returns, so the
							// loop cannot spin forever.
							do {
								if (mShowChoiceTimerChoice < mCnt)
									mShowChoiceTimerChoice++;
								else
									mShowChoiceTimerChoice = 1;

								View btn1 = findViewById(R.id.btn_choice1);
								View btn2 = findViewById(R.id.btn_choice2);
								View btn3 = findViewById(R.id.btn_choice3);
								View btn4 = findViewById(R.id.btn_choice4);
								if (!btn1.isEnabled() && !btn2.isEnabled() && !btn3.isEnabled() && !btn4.isEnabled())
									return;
								
								if (mShowChoiceTimerChoice == 1)
									btnView = btn1;
								else if (mShowChoiceTimerChoice == 2)
									btnView = btn2;
								else if (mShowChoiceTimerChoice == 3)
									btnView = btn3;
								else if (mShowChoiceTimerChoice == 4)
									btnView = btn4;
							} while (btnView != null && !btnView.isEnabled());
						}
					});
				}
			}, 0, (long)(1000 * choiceTime));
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
	 * Clears presses, right and wrong marks and covers, and undoes the slide or shrink animations
	 * left by the previous question.
	 */
	private void resetAnswers() {
		findViewById(R.id.btn_choice1).setPressed(false);
		findViewById(R.id.btn_choice2).setPressed(false);
		findViewById(R.id.btn_choice3).setPressed(false);
		findViewById(R.id.btn_choice4).setPressed(false);
		
		View btn1_select2 = findViewById(R.id.right_choice1);
		View btn2_select2 = findViewById(R.id.right_choice2);
		View btn3_select2 = findViewById(R.id.right_choice3);
		View btn4_select2 = findViewById(R.id.right_choice4);

		View btn1_select3 = findViewById(R.id.wrong_choice1);
		View btn2_select3 = findViewById(R.id.wrong_choice2);
		View btn3_select3 = findViewById(R.id.wrong_choice3);
		View btn4_select3 = findViewById(R.id.wrong_choice4);

		btn1_select2.setVisibility(View.INVISIBLE);
		btn2_select2.setVisibility(View.INVISIBLE);
		btn3_select2.setVisibility(View.INVISIBLE);
		btn4_select2.setVisibility(View.INVISIBLE);

		btn1_select3.setVisibility(View.INVISIBLE);
		btn2_select3.setVisibility(View.INVISIBLE);
		btn3_select3.setVisibility(View.INVISIBLE);
		btn4_select3.setVisibility(View.INVISIBLE);

		findViewById(R.id.choice_cover1).setVisibility(View.INVISIBLE);
		findViewById(R.id.choice_cover2).setVisibility(View.INVISIBLE);
		findViewById(R.id.choice_cover3).setVisibility(View.INVISIBLE);
		findViewById(R.id.choice_cover4).setVisibility(View.INVISIBLE);

		resetChoiceButton(findViewById(R.id.choice_a_area));
		resetChoiceButton(findViewById(R.id.choice_b_area));
		resetChoiceButton(findViewById(R.id.choice_c_area));
		resetChoiceButton(findViewById(R.id.choice_d_area));
	}
	
	/**
	 * An identity translate and scale with fillAfter replace any held transform, putting the
	 * choice back in place.
	 */
	private void resetChoiceButton(View v) {
		Animation ani = new TranslateAnimation(0, 0, 0, 0);
		ani.setFillAfter(true);
		
		Animation ani2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani2.setFillAfter(true);
		
		AnimationSet as = new AnimationSet(false);
		as.addAnimation(ani);
		as.addAnimation(ani2);
		
		v.setVisibility(View.VISIBLE);
		v.clearAnimation();
		v.startAnimation(as);
	}
	
	private void showAnswerRightOrWrong(int right, int choice) {
		if (right != choice) {
			// Show wrong answer
			View btnWrong = null;
			switch (choice) {
				case 1: btnWrong = findViewById(R.id.wrong_choice1); break;
				case 2: btnWrong = findViewById(R.id.wrong_choice2); break;
				case 3: btnWrong = findViewById(R.id.wrong_choice3); break;
				case 4: btnWrong = findViewById(R.id.wrong_choice4); break;
			}
			if (btnWrong != null)
				btnWrong.setVisibility(View.VISIBLE);
		} else {
			// Show right answer
			View btnRight = null;
			switch (right) {
				case 1: btnRight = findViewById(R.id.right_choice1); break;
				case 2: btnRight = findViewById(R.id.right_choice2); break;
				case 3: btnRight = findViewById(R.id.right_choice3); break;
				case 4: btnRight = findViewById(R.id.right_choice4); break;
			}
			if (btnRight != null)
				btnRight.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Pops in a tip image for the combo just reached, capped at 10 with -1 meaning no attempts
	 * left, or an x for a timeout, and hides it 2 s later; removing the pending close first
	 * restarts that window for each tip. Combos of 2 or more play the double sound. Otherwise only
	 * a combo of exactly 1 from a tap plays the right sound, and every other case plays the off
	 * sound.
	 */
	private void showAnswerTip(int combo, boolean hasAnswered) {
		ImageView ivTip = (ImageView)findViewById(R.id.iv_answer_tip);
		if (hasAnswered) {
			switch (combo) {
			case -1: ivTip.setImageResource(R.drawable.answer_tip_finger); break; 
			case 0: ivTip.setImageResource(R.drawable.answer_tip_0); break; 
			case 1: ivTip.setImageResource(R.drawable.answer_tip_1); break; 
			case 2: ivTip.setImageResource(R.drawable.answer_tip_2); break; 
			case 3: ivTip.setImageResource(R.drawable.answer_tip_3); break; 
			case 4: ivTip.setImageResource(R.drawable.answer_tip_4); break; 
			case 5: ivTip.setImageResource(R.drawable.answer_tip_5); break; 
			case 6: ivTip.setImageResource(R.drawable.answer_tip_6); break; 
			case 7: ivTip.setImageResource(R.drawable.answer_tip_7); break; 
			case 8: ivTip.setImageResource(R.drawable.answer_tip_8); break; 
			case 9: ivTip.setImageResource(R.drawable.answer_tip_9); break; 
			case 10: ivTip.setImageResource(R.drawable.answer_tip_10); break; 
			default: 
				if (combo > 10)
					ivTip.setImageResource(R.drawable.answer_tip_10);
				else
					ivTip.setImageResource(R.drawable.answer_tip_0); 
				break;
			}
		} else {
			ivTip.setImageResource(R.drawable.answer_tip_x);
		}

		Animation ani = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(300);
		
		ivTip.setVisibility(View.VISIBLE);
		ivTip.clearAnimation();
		ivTip.startAnimation(ani);

		handler.removeCallbacks(delayCloseAnswerTip);
		handler.postDelayed(delayCloseAnswerTip, 2000);
		
		if (combo >= 2) {
		    SoundManager.instance().playEffect("double.mp3", false);
		} else {
		    playResultSound(hasAnswered && combo == 1);
		}
	}
	
	/**
	 * Runs the ingot mini-game for a special question. A notice shows, and after 2 s a countdown
	 * of special_play_time seconds starts; tapped ingots add their points to bonusMin, which
	 * becomes the question's minimum score. The game ends when time runs out or every ingot is
	 * gone.
	 */
	private void playGame() {
		findViewById(R.id.game_layer).setVisibility(View.VISIBLE);
		findViewById(R.id.game_layer).setBackgroundResource(R.drawable.single_play_game_bg);
		
		TextView tvIngotTotal = (TextView) findViewById(R.id.tv_ingots_total);
		tvIngotTotal.setText("0分");
		tvIngotTotal.setTextColor(0xff4fdffe);
		
		ImageView notice = (ImageView) findViewById(R.id.iv_ingots_notice);
		notice.setImageResource(R.drawable.single_play_gametype);
		findViewById(R.id.ingots_notice_area).setVisibility(View.VISIBLE);
		findViewById(R.id.ingots_notice_area).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	}
		});
		
		Animation ani = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ani.setDuration(300);
		
		notice.clearAnimation();
		notice.startAnimation(ani);
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.game_ingots_area);
		layout.removeAllViews();
		
		final GameConfig config;
		String configId = mExamData.getQuestionId(nQuestionCount);
		config = mSceneData.getGameConfig(configId);
		
		// Closes the overlay: it refreshes the time bar, drops the total toward the score area and
		// hides the layer after 1 s.
		final Runnable gamefinish = new Runnable(){
			public void run() {
				showTimer();
				findViewById(R.id.game_layer).setBackgroundColor(0);
				findViewById(R.id.ingots_notice_area).setVisibility(View.INVISIBLE);
				
				Animation ani = new TranslateAnimation(0, 0, 0, dm.heightPixels - 330*dm.density);
				ani.setDuration(1000);
				final TextView tView = (TextView) findViewById(R.id.tv_ingots_total);

				tView.setTextColor(0xFFFF0000);
				
				tView.clearAnimation();
				tView.startAnimation(ani);
				
                handler.postDelayed(new Runnable() {
                    public void run() {
                        findViewById(R.id.game_layer).setVisibility(View.GONE);
                    }
                }, 1000);
			}
		};
		// The first run, 2 s after the game starts, loads the play time and hides the notice, and
		// each later run takes off one second. At zero it shows the timeout notice, fixes
		// bonusMinDec and bonusMinTotal from the points collected, and finishes the game a second
		// later.
		final Runnable gametimer = new Runnable(){
			private boolean timeset = false;
			private int timeleft = 0;
			public void run() {
				if (!timeset) {
					timeleft = config.special_play_time;
					timeset = true;
					findViewById(R.id.ingots_notice_area).setVisibility(View.GONE);
				} else {
					timeleft--;
				}

				if (timeleft >=0 ) {
					((TextView)findViewById(R.id.tv_ingots_timer)).setText(timeleft+"s");
				}
				if (timeleft<=0) {
					((ImageView) findViewById(R.id.iv_ingots_notice)).setImageResource( R.drawable.single_play_timeout);
					findViewById(R.id.ingots_notice_area).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tv_rest_score)).setText(bonusMin+"分");
					bonusMinDec = bonusMin / 4;
					bonusMinTotal = bonusMin;
					handler.removeCallbacks(this);
					handler.postDelayed(gamefinish, 1000);
				} else {
					handler.postDelayed(this, 1000);
				}
			}
		};
		handler.postDelayed(gametimer, 2000);
		
		// Three sizes of ingot, with each tag holding its point value: 20 for large, 10 for medium
		// and 4 for small.
		ArrayList<ImageView> ingots = new ArrayList<ImageView>();
		for (int i=0; i<config.special_count1; ++i) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(R.drawable.gold_ingot);
			int size = (int) (100 * dm.density);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
			img.setLayoutParams(lp);
			img.setTag(20);
			ingots.add(img);
			layout.addView(img);
		}
		for (int i=0; i<config.special_count2; ++i) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(R.drawable.gold_ingot);
			int size = (int) (80 * dm.density);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
			img.setLayoutParams(lp);
			img.setTag(10);
			ingots.add(img);
			layout.addView(img);
		}
		for (int i=0; i<config.special_count3; ++i) {
			ImageView img = new ImageView(getContext());
			img.setImageResource(R.drawable.gold_ingot);
			int size = (int) (50 * dm.density);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(size, size);
			img.setLayoutParams(lp);
			img.setTag(4);
			ingots.add(img);
			layout.addView(img);
		}
		
		// GameLogics
		ArrayList<Integer> seeds = new ArrayList<Integer>();
		for (int i=0; i<60; ++i)
			seeds.add(i);
		// Ingot points start from zero and replace the config's mini_bonus for this question.
		bonusMin = 0;
		bonusMinTotal =  bonusMin;
		
		final View.OnClickListener clickGold = new View.OnClickListener(){
			private int lastVal = 0;
			public void onClick(final View v) {
				v.setVisibility(View.GONE);
				final int thisVal = (Integer)v.getTag();
				int add = 0;
				add += thisVal;
				if (thisVal == lastVal)
					add += (thisVal == 20) ? 6 : (thisVal == 10 ? 4 : 2);
				lastVal = thisVal;
				bonusMin += add;
				bonusMinTotal =  bonusMin;
				final TextView ingotAdd = (TextView) findViewById(R.id.tv_ingot_add);
				ingotAdd.setText("+"+String.valueOf(add));
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)ingotAdd.getLayoutParams();
				RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)v.getLayoutParams();
				lp.width = lp2.width;
				lp.height = lp2.height;
				lp.leftMargin = lp2.leftMargin;
				lp.topMargin = lp2.topMargin;
				ingotAdd.setTag(v);
				ingotAdd.setLayoutParams(lp);

				ingotAdd.setVisibility(View.VISIBLE);
				Animation aniMove = new TranslateAnimation(0, 0, 0, dm.density * (-50));
				aniMove.setDuration(700);
				aniMove.setFillAfter(true);
				
				ingotAdd.clearAnimation();
				ingotAdd.startAnimation(aniMove);

				((TextView)findViewById(R.id.tv_ingots_total)).setText(bonusMin + "分");
				((TextView)findViewById(R.id.tv_rest_score)).setText(bonusMin + "分");
				// Each wrong answer on this question later subtracts a quarter of the points
				// collected so far.
				bonusMinDec = bonusMin / 4;
				// Removes the ingot after the 700 ms rise animation. The +n label is hidden only
				// if it still belongs to this ingot, since a later tap may have moved it. When no
				// ingots are left, the countdown is cancelled and the game finishes early.
				handler.postDelayed(new Runnable(){
					public void run() {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.game_ingots_area);
						layout.removeView(v);
						
						View ingotAdd = findViewById(R.id.tv_ingot_add);
						if (ingotAdd.getTag().equals(v)) {
							ingotAdd.clearAnimation();
							ingotAdd.setVisibility(View.INVISIBLE);
						}	
						
						if (layout.getChildCount() <= 0) {
							handler.removeCallbacks(gametimer);
							((ImageView) findViewById(R.id.iv_ingots_notice)).setImageResource( R.drawable.single_play_ingots_finish);
							findViewById(R.id.ingots_notice_area).setVisibility(View.VISIBLE);
							handler.postDelayed(gamefinish, 1000);
						}
					}
				}, 1000);
			}
		};

		
		// Places each ingot in a different cell of a 6 by 10 grid, chosen at random without
		// repeats, with up to 5 pixels of jitter and clamped inside the play area; only the first
		// 60 ingots are placed and made tappable. On a screen 1080 pixels wide, seed 14 gives
		// column 2, row 2 and a left margin near 360.
		for (ImageView img : ingots) {
			if (seeds.isEmpty()) break;
			
			int p = (int) (Math.random() * seeds.size());
			int seed = seeds.get(p);
			seeds.remove(p);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
			lp.leftMargin = Math.min(dm.widthPixels - lp.width,
					(int)(seed % 6 * (dm.widthPixels / 6) + Math.random() * 10.0 - 5.0)); 
			lp.topMargin = Math.min(dm.heightPixels - (int)(52*dm.density) - lp.height,
					(int) (seed / 6 * ((dm.heightPixels - 52 * dm.density) / 10f) + Math.random() * 10.0 - 5.0));
			img.setLayoutParams(lp);

			img.setOnClickListener(clickGold);
		}
	}
	/**
	 * Whole seconds, truncated.
	 */
	private void showTotalTimer() {
		TextView tvTotalTimer = (TextView) findViewById(R.id.tv_total_timer);
		tvTotalTimer.setText((((int)totalTimerCounter / 1000)) + "s");
	}
	/**
	 * Loops the tick sound only when sound is not muted, a game is running and question time is
	 * left.
	 */
	private static void startTickTockSound() {
		if (!bTerm && self != null && self.getRestTime() > 0)
		    SoundManager.instance().playEffect("timer.mp3", true);
	}
	
	private static void stopAllSound() {
	    SoundManager.instance().stopAllEffects();
	}
	
	private static void playResultSound(boolean bRight) {
		if (!bTerm) {
			if (bRight)
			    SoundManager.instance().playEffect("right.mp3", false);
			else
			    SoundManager.instance().playEffect("turnOff.mp3", false);
		}
	}
	
	/**
	 * Collects a waiting recovered attempt: it stops the sunflower, adds the attempt, and flies
	 * the sun icon to the counter before refreshing it with a scale pop. It returns false and does
	 * nothing when no attempt is waiting.
	 */
	private boolean addFingerImmediately() {
        boolean ret = false;
        if (mFingerTobeAdd > 0) {
            ret = true;
            mSunflowerAnimationRunnable.stop();
            mFingers += mFingerTobeAdd;
            mFingerTobeAdd = 0;
            ImageView sunflower = (ImageView) findViewById(R.id.iv_sunflower);
            sunflower.setImageResource(R.drawable.single_play_sunflower01);

            Animation aniMoveSun = new TranslateAnimation(0, dm.widthPixels - 233*dm.density, 0, 0);
            aniMoveSun.setDuration(500);
            aniMoveSun.setFillAfter(true);
            
            View sun = findViewById(R.id.iv_sun);
            sun.setVisibility(View.VISIBLE);
            sun.clearAnimation();
            sun.startAnimation(aniMoveSun);

            handler.postDelayed(new Runnable(){
            	public void run() {
                	View sun = findViewById(R.id.iv_sun);
                	sun.clearAnimation();
                	sun.setVisibility(View.INVISIBLE);

                    Animation aniScale = new ScaleAnimation(5.0f, 1.0f, 5.0f, 1.f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
                    aniScale.setDuration(500);
                    aniScale.setInterpolator(new AccelerateInterpolator());

                    TextView finger = (TextView)findViewById(R.id.tv_finger_count);
                	finger.setText(String.valueOf(mFingers));
                	finger.clearAnimation();
                	finger.startAnimation(aniScale);
            	}
            }, 500);
            
        }
        return ret;
    }

    /**
     * Called each recover interval. Any attempt still waiting is collected automatically first,
     * then a new one is queued and the sunflower plays, so at most one attempt waits at a time.
     */
    private void addFinger() {
        addFingerImmediately();
        mFingerTobeAdd++;
        mSunflowerAnimationRunnable.start();
	}

	/**
	 * Sets the reference time before the first tick so paused time is not subtracted, and cancels
	 * any running timer so only one ticks; ticks every 41 ms.
	 */
	private void startTotalTimer() {
		Date date = new Date();
		totalLastClock = date.getTime();
		
		totalTimerRunningSignal = true;
		if (mTotalTimer!=null) {
			mTotalTimer.cancel();
			mTotalTimer = null;
		}
		mTotalTimer = new Timer();
		mTotalTimer.schedule(new TimerTask(){
			public void run() {
				handler.post(totalTimerRunnable);
			}
		}, 0, 41);
		
		startTickTockSound();
	}
	
	/**
	 * Clearing the flag makes ticks already posted to the handler do nothing; this also stops all
	 * sounds.
	 */
	private void pauseTotalTimer() {
		totalTimerRunningSignal = false;
		if (mTotalTimer!=null) {
			mTotalTimer.cancel();
			mTotalTimer = null;
		}
		showTotalTimer();
		stopAllSound();		
	}
	
	private void resetTotalTimer(long resetTo) {
		pauseTotalTimer(); 
		
		totalTimerCounter = resetTo;
		showTotalTimer();
	}
	
	private void onTotalTimeOut() {
		endGame(EndType.timeOut);
	}

	
	/**
	 * Shows the whole seconds left and the score a right answer would earn now, using calcScore's
	 * formula. The bar shrinks from full width toward minWidth dp as timerCounter falls; when
	 * timerFull is zero it instead tracks bonusMin against bonusMinTotal as wrong answers eat into
	 * the ingot points.
	 */
	private void showTimer() {
		int ntime = (int) Math.abs(timerCounter / 100);
		
		int addScore = bonusMin;
		if (ntime > 0) {
			double ftime = ntime / 10.0;
			addScore = (int) Math.floor(bonusBase + Math.pow(bonusDelta + ftime, 2) * bonusRatio);
		}
			
		TextView tvRestTime = (TextView) findViewById(R.id.tv_rest_time);
		tvRestTime.setText((ntime / 10) + "s");
		TextView tvRestScore = (TextView) findViewById(R.id.tv_rest_score);
		tvRestScore.setText(addScore + "分");
		
		View tp = findViewById(R.id.question_time_area);
		if (tp != null) {
			ViewGroup.LayoutParams lp = tp.getLayoutParams();
			
			// 89 dp leaves room for the seconds text or the skull; otherwise 53 dp is used.
			float minWidth = 53;
			if (findViewById(R.id.tv_rest_time).getVisibility() == View.VISIBLE || 
				findViewById(R.id.iv_die_skull).getVisibility() == View.VISIBLE	) {
				minWidth = 89;
			} 
			
			if (timerFull > 0)
				lp.width = (int) (dm.density * minWidth + (dm.widthPixels - (20 + minWidth) * dm.density) * timerCounter / timerFull);
			else 
				lp.width = (int) (dm.density * minWidth + (dm.widthPixels - (20 + minWidth) * dm.density) * bonusMin / bonusMinTotal);
			tp.setLayoutParams(lp);
		}
	}
	
	/**
	 * Same pattern as startTotalTimer, ticking every 17 ms.
	 */
	private void startTimer() {
		Date date = new Date();
		lastClock = date.getTime();
		
		timerRunningSignal = true;
		if (mTimer!=null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask(){
			public void run() {
				handler.post(timerRunnable);
			}
		}, 0, 17);
	}
     
	
	private void pauseTimer() {
		timerRunningSignal = false;
		if (mTimer!=null) {
			mTimer.cancel();
			mTimer = null;
		}
		showTimer();
	}
	
	/**
	 * Stops ticking and loads a new duration; startTimer must be called to run it.
	 */
	private void resetTimer(long resetTo) {
		pauseTimer(); 
		
		timerFull = resetTo;
		timerCounter = resetTo;
		showTimer();
	}
	
	private void setTimerShowTime(boolean isShowTime) {
		findViewById(R.id.tv_rest_time).setVisibility(isShowTime ? View.VISIBLE : View.INVISIBLE);
	}
	
	private void setTimerShowDieSkull(boolean isShowSkull) {
		findViewById(R.id.iv_die_skull).setVisibility(isShowSkull ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Only the high-score types end on timeout, as an answer of 0; other types wait for a right
	 * tap, which then scores bonusMin because no time is left.
	 */
	private void onTimeOut() {
		String configName = mExamData.getQuestionId(nQuestionCount);
		if (configName.equalsIgnoreCase("hi_score") || configName.equalsIgnoreCase("hi_score2") ) {
			answer(0);
		}
	}
	
	/**
	 * Milliseconds left on the question timer, 0 once it has run out.
	 */
	private long getRestTime() {
		return timerCounter;
	}
}
