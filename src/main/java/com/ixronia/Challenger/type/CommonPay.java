/*
 * Record of eight int fields, all set to zero by the constructor, so an instance that is never
 * filled in reads as all zeros.
 */
package com.ixronia.Challenger.type;

public class CommonPay {
	public int pid;
	public int count;
	public int QPoint;
	public int Coin;
	public int Diamond;
	public int gift_coin;
	public int gift_bud;
	public int gift_diamond;
	
	public CommonPay(){
		pid = 0;
		count = 0;
		QPoint = 0;
		Coin = 0;
		Diamond = 0;
		gift_coin = 0;
		gift_bud = 0;
		gift_diamond = 0;
	}
}
