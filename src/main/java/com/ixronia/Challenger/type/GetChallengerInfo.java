/*
 * Holds three PKinfo lists: myturnlist, theirturnlist and donelist.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class GetChallengerInfo {
	public ArrayList<PKinfo> myturnlist;
	public ArrayList<PKinfo> theirturnlist;
	public ArrayList<PKinfo> donelist;
	
	public GetChallengerInfo(){
		myturnlist = new ArrayList<PKinfo>();
		theirturnlist = new ArrayList<PKinfo>();
		donelist = new ArrayList<PKinfo>();
	}
	
	/**
	 * Stores the given lists by reference without copying, and null arguments pass straight
	 * through, whereas the no-arg form creates empty lists.
	 */
	public GetChallengerInfo(ArrayList<PKinfo> myturnlist, ArrayList<PKinfo> theirturnlist, ArrayList<PKinfo> donelist){
		this.myturnlist = myturnlist;
		this.theirturnlist = theirturnlist;
		this.donelist = donelist;
	}
}
