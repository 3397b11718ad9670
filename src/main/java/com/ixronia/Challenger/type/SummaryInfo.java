/*
 * Holds a player's total score, last-week score, win, loss and match counts, and a competitor
 * list; the constructor zeroes the counts and starts an empty list.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class SummaryInfo  {
	public boolean 						isFirst;
	public int 							totalScore;
	public int 							lastweekScore;
	public int 							lastweekWin;
	public int 							lastweekLose;
	public int 							lastweekPkCount;
	public ArrayList<Playerinfo> 		competitors;
	
	public SummaryInfo()
	{
			isFirst = false;
			totalScore = 0;
			lastweekScore = 0;
			lastweekWin = 0;
			lastweekLose = 0;
			lastweekPkCount = 0;
			competitors = new ArrayList<Playerinfo> ();
	}
}
