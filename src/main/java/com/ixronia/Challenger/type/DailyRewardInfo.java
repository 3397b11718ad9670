/*
 * Two RewardInfo lists plus step and timestamp ints; both lists start null.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class DailyRewardInfo {
	public ArrayList<RewardInfo> list;
	public ArrayList<RewardInfo> tomorowlist;
	public int step;
	public int timestamp;
};
