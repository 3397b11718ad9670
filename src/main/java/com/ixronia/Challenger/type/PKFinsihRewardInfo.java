/*
 * Record of reward counts; the constructor zeroes every int and sets tip to an empty string, so an
 * instance that is never filled in reads as all zeros.
 */
package com.ixronia.Challenger.type;

public class PKFinsihRewardInfo {

	public int coin;
	public int bud;
	public int reanswer;
	public int addtime;
	public int showa;
	public int showb;
	public int showc;
	public int showd;
	public int eraser;
	public int golden_finger;
	public int hp;
	public int hpMax;
	public String tip;
	public int q_card;
	
	public PKFinsihRewardInfo(){
		coin = 0;
		bud = 0;
		reanswer = 0;
		addtime = 0;
		showa = 0;
		showb = 0;
		showc = 0;
		showd = 0;
		eraser = 0;
		golden_finger = 0;
		hp = 0;
		hpMax = 0;
		tip = "";
		q_card = 0;
	}
};
