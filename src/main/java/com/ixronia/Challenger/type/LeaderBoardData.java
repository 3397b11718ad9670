/*
 * Every int position and score defaults to -1 rather than 0, and both Playerinfo lists stay null
 * until assigned, so readers must check for both.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class LeaderBoardData {
	public int mAllMyPos = -1;
	public int mFriendMyPos = -1;
	public int mOldAllMyPos = -1;
	public int mOldFriendMyPos = -1;
	public int mFriendMyScore = -1;
	public int mAllMyScore = -1;
	public int mAllNeedScore = -1;
	public int mAllBestPosition = -1;
	public int mFriendBestPostion = -1;
	public ArrayList<Playerinfo> mAllRankList = null;
	public ArrayList<Playerinfo> mFriendRankList = null;
};
