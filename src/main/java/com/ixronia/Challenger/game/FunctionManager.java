/*
 * Turns a single stored player level into on/off answers for app features. One shared instance
 * holds the level given to setLevel, and each Enable method compares that level against its own
 * fixed minimum. The level starts at 0, so every check returns false until setLevel is called.
 */
package com.ixronia.Challenger.game;

public class FunctionManager {

	private int mLevel;
	
	/**
	 * Created eagerly when the class loads, so instance() never returns null and needs no lazy
	 * check.
	 */
	private static FunctionManager mFunctionManager = new FunctionManager();
	public static FunctionManager instance()
	{
		return mFunctionManager;
	}
	
	public void setLevel(int level)
	{
		mLevel = level;
	}
	
	/**
	 * Every threshold is inclusive. At level 5, EnableFunctionArea (5) is true but
	 * EnableTalkToOther (6) is false.
	 */
	public boolean EnableRewardYellow() { return mLevel >= 2; }
	public boolean EnableOnlineReward() { return mLevel >= 2; }
	public boolean EnableEraser() { return mLevel >= 3; }
	public boolean EnableFunctionArea() { return mLevel >= 5; }
	public boolean EnableRewardButton() { return mLevel >= 5; }
	public boolean EnableShopButton () { return mLevel >= 5; }
	public boolean EnableTask() { return mLevel >= 5; }
	public boolean EnableSetting() { return mLevel >= 5; }
	public boolean EnableNotice() { return mLevel >= 5; }
	public boolean EnableSelfProperty() { return mLevel >= 5; }
	public boolean EnableTalkToOther() { return mLevel >= 6; }
	public boolean EnableGiftMiddle() { return mLevel >= 6; }
	public boolean EnableGiftBest() { return mLevel >= 9; }
	
	public boolean EnableMsgCenter() { return mLevel >= 7; }
	public boolean EnableLeaderBoard() { return mLevel >= 7; }
	public boolean EnableHistoryGlory() { return mLevel >= 7; }
	public boolean EnableSelfLeaderboard() { return mLevel >= 7; }
	
	public boolean EnableQuestionPackMiddle() { return mLevel >= 4; }
	public boolean EnableQuestionPackLast() { return mLevel >= 8; }
	public boolean EnableCurweekFlower() { return mLevel >= 9; }
	public boolean EnableDailyReward() { return mLevel >= 10; }
	
	public boolean EnableHeadPhoto() { return mLevel >= 10; }
	
	public boolean EnableDoyenMsg() { return mLevel >= 11; }
	
	/**
	 * The two activity checks differ: levels 4 to 10 pass EnableActivityShow but fail
	 * EnableActivity.
	 */
	public boolean EnableActivityShow() { return mLevel >= 4; }
	public boolean EnableActivity() { return mLevel >= 11; }

}
