/*
 * Holds one reward entry: done flags, text fields, a step value and item counts that default to
 * zero, with type defaulting to Constant.Reward_Daily.
 */
package com.ixronia.Challenger.type;

import com.ixronia.Challenger.game.Constant;

public class RewardInfo {
	public boolean 	bCantDone = false;
	public boolean	bDone = false;
	public String 	id;
	public String	title;
	public String 	desc;
	public int 		step;
	public int 		coin = 0;
	public int 		flowerseed = 0;
	public int 		reanswer = 0;
	public int 		addtime = 0;
	public int		showa = 0;
	public int		showb = 0;
	public int		showc = 0;
	public int		showd = 0;
	public int		hp = 0;
	public int		hpMax = 0;
	public int		q_card = 0;
	public int 		type = Constant.Reward_Daily;
}
