/*
 * Runs the first-time tutorial as a one-way state machine. On creation it subscribes to user-info
 * changes, and each change reruns _checkInfo. That check moves mStep out of notReady to welcome
 * for a never-guided user matching fixed level, progress and coin values, and to finish for anyone
 * else. Screens then report finished steps through setGuideStepFinished, which logs each one and
 * advances along a fixed chain, notifying listeners. The class also supplies canned JSON for a
 * scripted tutorial match and a shared bobbing animation.
 */
package com.ixronia.Challenger.game;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixronia.Challenger.data.DTWData;
import com.ixronia.Challenger.data.UserData;
import com.ixronia.Challenger.type.OnlineUserInfo;

import java.util.ArrayList;
import java.util.Date;

public class GuideManager implements UserData.IUserInfoChangeListener
{
	public static enum GuideStep
	{
		notReady,								// 新手指导尚未准备好
		welcome,								// 欢迎
		acceptPK,								// 接受PK
		clickPKAgain,							// 再次点击Lv1的PK按钮
		chooseQuestionPack,						// 选择题目
		chooseGift,								// 选择礼物
		startPK,								// 开始 PK
		clickCallHim,							// 点击 CallHim
		getNewUserReward,						// 领取新手礼包
		finish									// 完成指导
	};	
	
	private static GuideManager instance = null;
	
	private GuideStep mStep = GuideStep.notReady;	// 当前的指导阶段
	
	/**
	 * Holds each listener at most once, since registration skips nulls and duplicates; entries are
	 * also dropped when their callback throws.
	 */
	private ArrayList<IGuideStepChangedListener> mListeners = null;
	
	public static interface IGuideStepChangedListener
	{
		public void onGuideStepChanged(GuideStep newStep);
	};
	
	protected GuideManager()
	{
		mListeners = new ArrayList<IGuideStepChangedListener>();
		// Registering here means every user-info change reaches onChange and so _checkInfo for the
		// life of the singleton.
		UserData.instance().RegUserInfoChangeListener(this);
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		UserData.instance().UnRegUserInfoChangeListener(this);
		super.finalize();
	}
	
	public static GuideManager instance()
	{
		if (instance == null)
		{
			instance = new GuideManager();
		}
		return instance;
	}
	
	/**
	 * Drops all listeners and forces mStep back to notReady before rechecking, so listeners must
	 * register again after init and the check can pick welcome or finish anew.
	 */
	public void init()
	{
		mListeners.clear();
		mStep = GuideStep.notReady;
		_checkInfo();
	}
	
	public static void playJumpAnimation(View v, boolean bPlay)
	{
		// Clearing first lets a call with bPlay false stop a running bob; with true the view moves
		// from 5% of its height below its place to 5% above, 250 ms each way, reversing forever.
		v.clearAnimation();
		if(bPlay)
		{
			float fromYDelta = 0.05f;  
			float toYDelta = -0.05f;  
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,  
			            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
			            Animation.RELATIVE_TO_SELF, fromYDelta,  
			            Animation.RELATIVE_TO_SELF, toYDelta);  
			animation.setDuration(250);  
			animation.setRepeatCount(Animation.INFINITE);  
			animation.setRepeatMode(Animation.REVERSE);  
			v.startAnimation(animation);
		}
	}
	
	public void regGuideStepChangedListener(IGuideStepChangedListener listener) 
	{
		if ((null != listener) && (!mListeners.contains(listener)))
		{
			mListeners.add(listener);
		}
	}

	public void unregGuideStepChangedListener(IGuideStepChangedListener listener) 
	{

		mListeners.remove(listener);
	}
	
	public boolean isReady()
	{
		return (mStep != GuideStep.notReady);
	}
	
	public boolean needGuide()
	{
		return (mStep != GuideStep.finish);
	}
	
	public GuideStep getGuideStep()
	{
		return mStep;
	}
	
	/**
	 * Logs the step as ordinal:name, then advances from the given step rather than from mStep:
	 * passing startPK sets clickCallHim and notifies, while passing notReady or finish changes
	 * nothing.
	 */
	public void setGuideStepFinished(GuideStep step)
	{
		UsageLog.instance().sendMessage("GuideStepFinish", _getStepName(step));
		_gotoNextStep(step);
	}
	
/////////////////////////////////////////////////////////////////////////////////////////////////
// Callback interface
/////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onChange(DTWData.DTWObject info) 
	{
		_checkInfo();
	}

	public String getEmptyPKListJson()
	{
		return "{\"d\":[]}";
	}
	
	public String getPKListJson(OnlineUserInfo info)
	{
		// Builds a one-entry list from the user's name, facename, level (written with a .0 suffix)
		// and id, with t set to the current time in whole seconds since the epoch.
		return "{" +
    		"\"d\":[" +
		        "{" +
				    "\"u\":{" +
				    	"\"n\":\"" + info.Name + "\"," +
				    	"\"f\":\"" + info.facename + "\"," +
				    	"\"e\":\"" + info.level + ".0\"," +
				    	"\"id\":\"" + info.id + "\"" +
				    "}," +
				    "\"ms\":0," +
				    "\"os\":0," +
				    "\"id\":0," +
				    "\"t\":"+ String.valueOf(new Date().getTime() / 1000)+"," +
				    "\"s\":\"o-n\"," +
		            "\"p_n\":\"新手过招\"," +
		            "\"fl\":1" +
				"}" +
			"]" +
    	"}";
	}
	
	public String getPKStartJson()
	{
		// Returns a fixed payload of nine question entries, each with a t text, four o options and
		// an a value, plus fixed a, score, pkid and p_n fields; nothing varies between calls.
		return "{" +
					"\"t\":0," +
					"\"seed\":0," +
					"\"qs\":[" +
				"{" +
					"\"t\":\"海豚靠什么呼吸？\"," +
					"\"o\":[\"皮肤\",\"肺\",\"头\",\"腮\"]," +
					"\"a\":2" +
				"}," +
				"{" +
					"\"t\":\"热干面是我国哪个城市的传统美食？\"," +
					"\"o\":[\"成都\",\"武汉\",\"长沙\",\"南宁\"]," +
					"\"a\":2" +
				"}," +
				"{" +
					"\"t\":\"被称为沙漠之舟的动物是？\"," +
					"\"o\":[\"兔子\",\"珊瑚\",\"海豚\",\"骆驼\"]," +
					"\"a\":4" +
				"}," +
				"{" +
					"\"t\":\"Jaychou 是哪位台湾歌坛小天王的英文名？\"," +
					"\"o\":[\"周华健\",\"周传雄\",\"周杰伦 \",\"周杰\"]," +
					"\"a\":3" +
				"}," +
				"{" +
					"\"t\":\"中国浙江省省会城市是以下哪个？\"," +
					"\"o\":[\"武汉\",\"南京\",\"南昌\",\"杭州\"]," +
					"\"a\":4" +
				"}," +
				"{" +
					"\"t\":\"电流的度量单位是？\"," +
					"\"o\":[\"瓦特\",\"安培\",\"毫克\",\"公斤\"]," +
					"\"a\":2" +
				"}," +
				"{" +
					"\"t\":\"彩虹的顶部是？\"," +
					"\"o\":[\"兰色\",\"黄色\",\"红色\",\"紫色\"]," +
					"\"a\":3" +
				"}," +
				"{" +
					"\"t\":\"在哪个国家，每个男子至少要当一次和尚，不然很难取到老婆？\"," +
					"\"o\":[\"泰国\",\"巴西\",\"美国\",\"加拿大\"]," +
					"\"a\":1" +
				"}," +
				"{" +
					"\"t\":\"日本动漫《哆啦\uff41梦》中，哆啦\uff41梦最怕的是什么动物？\"," +
					"\"o\":[\"老鼠\",\"猫\",\"天狗\",\"蟑螂\"]," +
					"\"a\":1" +
				"}" +
				"]," +
					"\"a\":\"2,15.4,2,15.7,4,16.0,2,16.0,4,13.6,1,14.0,3,14.3,2,13.8,4,15.8\"," +
					"\"score\":2296," + 
					"\"pkid\":1000," + 
					"\"p_n\":\"新手过招\"" + 
				"}";
	}
	
	public String getPKFinishJson(int userScore)
	{
		// Only ds varies: userScore 300 yields a string starting {"ds":300, followed by the fixed
		// a_d and w_d objects.
		return "{\"ds\":" + String.valueOf(userScore) + ",\"a_d\":{\"c\":110,\"e\":20},\"w_d\":{\"c\":100,\"fl\":1}}";
	}

	
/////////////////////////////////////////////////////////////////////////////////////////////////
// Implement
/////////////////////////////////////////////////////////////////////////////////////////////////	
	
	private void _notifyChanged()
	{
		// Walks from the end so that removing a throwing listener at index i leaves the unvisited
		// lower indices in place; any listener that throws an Exception is unregistered.
		for (int i = mListeners.size() - 1; i >= 0; --i)
		{
			final IGuideStepChangedListener iter = mListeners.get(i);
			
			try {
				iter.onGuideStepChanged(mStep);
			} catch (Exception e) {
				mListeners.remove(iter);
			}
		}
	}
	
	private void _checkInfo()
	{
		// Does nothing until the user info holds all three keys c, level and level_progress, so
		// mStep stays notReady until then.
		DTWData.DTWObject user = UserData.instance().GetUserInfo();
		if (user.hasKey("c") && user.hasKey("level") && user.hasKey("level_progress")) 
		{
			int level = user.getIntValue("level");
			int level_progress = user.getIntValue("level_progress");
			int coin = user.getIntValue("c");
			boolean firstGuide = true;
			if(DTWData.instance().GetStrValue(DTWData.StorageType.UserData, "hasGuided", "false").equalsIgnoreCase("true"))
				firstGuide = false;
			// Both branches require notReady and the second is the exact complement of the first's
			// other conditions, so with all keys present mStep always leaves notReady once.
			// Example: level 1, progress 40, coin 5210 and no hasGuided flag gives welcome; coin
			// 5000 gives finish.
			if (mStep == GuideStep.notReady && firstGuide && level == 1 && level_progress == 40 && coin == 5210)
			{
				// 新用户符合要求, 开始新手指导
				mStep = GuideStep.welcome;
				UsageLog.instance().sendMessage("Guide_Need", level + "+" + level_progress + "%");
				// The flag is stored as soon as the tutorial starts, so a later check goes
				// straight to finish even if this run is abandoned midway.
				DTWData.instance().Set(DTWData.StorageType.UserData, "hasGuided", "true");
				_notifyChanged();
			}
			else if (mStep == GuideStep.notReady && (!firstGuide || level != 1 || level_progress != 40 || coin != 5210))
			{
				// 新手持币不符合要求, 不应该进行新手指导
				mStep = GuideStep.finish;
				UsageLog.instance().sendMessage("Guide_NoNeed", level + "+" + level_progress + "%");
				_notifyChanged();
			}
		}
	}
	
	private void _gotoNextStep(GuideStep currentStep)
	{
		// Keeps the prior step so listeners hear only of real changes.
		GuideStep _old = mStep;
		
		if (currentStep == GuideStep.welcome)
		{
			mStep = GuideStep.acceptPK;
		}
		else if (currentStep == GuideStep.acceptPK)
		{
			mStep = GuideStep.clickPKAgain;
		}
		else if (currentStep == GuideStep.clickPKAgain)
		{
			mStep = GuideStep.chooseQuestionPack;
		}
		else if (currentStep == GuideStep.chooseQuestionPack)
		{
			mStep = GuideStep.chooseGift;
		}
		else if (currentStep == GuideStep.chooseGift)
		{
			mStep = GuideStep.startPK;
		}
		else if (currentStep == GuideStep.startPK)
		{
			mStep = GuideStep.clickCallHim;
		}
		else if (currentStep == GuideStep.clickCallHim)
		{
			mStep = GuideStep.getNewUserReward;
		}
		else if (currentStep == GuideStep.getNewUserReward)
		{
			mStep = GuideStep.finish;
		}	
		
		if (mStep != _old)
		{
			_notifyChanged();
		}
	}
	
	private static String _getStepName(GuideStep step)
	{
		// Yields ordinal:name, e.g. clickPKAgain gives 3:clickPKAgain; every constant has a case,
		// so the empty string is not returned for a non-null step.
		String ret = "";
		switch (step)
		{
		case notReady:
			ret = "" + step.ordinal() + ":notReady";
			break;
		case welcome:
			ret = "" + step.ordinal() + ":welcome";
			break;
		case acceptPK:
			ret = "" + step.ordinal() + ":acceptPK";
			break;
		case clickPKAgain:
			ret = "" + step.ordinal() + ":clickPKAgain";
			break;
		case chooseQuestionPack:
			ret = "" + step.ordinal() + ":chooseQuestionPack";
			break;
		case chooseGift:
			ret = "" + step.ordinal() + ":chooseGift";
			break;
		case startPK:
			ret = "" + step.ordinal() + ":startPK";
			break;
		case clickCallHim:
			ret = "" + step.ordinal() + ":clickCallHim";
			break;
		case getNewUserReward:
			ret = "" + step.ordinal() + ":getNewUserReward";
			break;
		case finish:
			ret = "" + step.ordinal() + ":finish";
			break;
		}		
		return ret;
	}
}
