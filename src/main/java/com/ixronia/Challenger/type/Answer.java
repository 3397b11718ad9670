/*
 * Pair of ints, nIndex and nTime, zeroed by default; the copy constructor copies both.
 */
package com.ixronia.Challenger.type;

public class Answer {

	public Answer(){
		nIndex = 0;
		nTime = 0;
	}
	public Answer(Answer ans){
		nIndex = ans.nIndex;
		nTime = ans.nTime;
	}
	public int nIndex;
	public int nTime;
};
