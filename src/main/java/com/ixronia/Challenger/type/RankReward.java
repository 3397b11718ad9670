/*
 * Describes the reward for one ranking position and renders it as one text line: a rank label,
 * then padding, then each positive reward count with its unit label.
 */
package com.ixronia.Challenger.type;

public class RankReward{
		public String 	pos;
		public int coin;
		public int bud;
		public int showa;
		public int showb;
		public int showc;
		public int showd;
		public int eraser;
		public int golden_finger;
		public int hp;
		public int hpMax;
		public RankReward() {
			pos = "";
			coin = 0;
			bud = 0;
			showa = 0;
			showb = 0;
			showc = 0;
			showd = 0;
			eraser = 0;
			golden_finger = 0;
			hp = 0;
			hpMax = 0;
		}
		public String getString(){
	    	StringBuilder strBuilder = new StringBuilder();
	    	if (pos.length() > 0)
	    	{
	    		strBuilder.append("第").append(pos).append("名：");
	    		// Padding shrinks by two spaces per extra character of pos, plus one for a range:
	    		// "3" gets 12, and "4-10" gets 12-6+1=7; a pos of eight or more characters gets
	    		// none.
	    		int spaceNum = 12 - (pos.length() - 1) * 2;
	    		if (pos.contains("-"))
	    			spaceNum += 1;
	    		if (spaceNum < 0)
	    			spaceNum = 0;
	    		for (int i = 0; i < spaceNum; i++)
	    			strBuilder.append(" ");
	    		strBuilder.append(coin > 0?coin+"金币、":"")
	    			.append(bud > 0?bud+"礼币、":"")
	    			.append(hp > 0?hp+"体力、":"")
	    			.append(eraser > 0?eraser+"个橡皮擦、":"")
	    			.append(golden_finger > 0?golden_finger+"个金手指、":"")
	    			.append(showa > 0?showa+"个神奇的A、":"")
	    			.append(showb > 0?showb+"个神奇的B、":"")
	    			.append(showc > 0?showc+"个神奇的C、":"")
	    			.append(showd > 0?showd+"个神奇的D、":"");
	    		// Drops the trailing separator after the last reward; with no positive counts it
	    		// drops the last padding space instead.
	    		return strBuilder.substring(0, strBuilder.length()-1);
	    	}
	    	else return "";
	    }
}
