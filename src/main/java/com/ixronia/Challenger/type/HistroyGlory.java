/*
 * Record of a date string and three rank ints, defaulting to an empty string and zero.
 */
package com.ixronia.Challenger.type;

public class HistroyGlory {
	public String date;
	public int rank_all_flower;
	public int rank_all_score;
	public int rank_all_richmen;
	
	public HistroyGlory(){
		date = "";
		rank_all_flower = 0;
		rank_all_score = 0;
		rank_all_richmen = 0;
	}
};
