/*
 * Holds a list of PKActivityInfo entries, each carrying either an absolute start and end time or
 * daily start and end offsets. The two-argument copy constructor turns daily offsets into absolute
 * times for one day when no absolute window is set. clear() empties the list in place.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class PKActivityConfig {


	public ArrayList<PKActivityInfo> pkActivityList;
	


	public PKActivityConfig()
	{
		pkActivityList = new ArrayList<PKActivityInfo>();
	}
	
	public static class PKActivityInfo{
		public String type;
		public String name;
		public String rule;
		public int startTime;
		public int endTime;
		public int dailyStartTime;
		public int dailyEndTime;
		
		public PKActivityInfo(){
			type = "";
			name = "";
			rule = "";
			startTime = 0;
			endTime = 0;
			dailyStartTime = 0;
			dailyEndTime = 0;
		}
		
		/**
		 * Copies the strings into new String objects, so info's type, name and rule must be
		 * non-null or this throws.
		 */
		public PKActivityInfo(PKActivityInfo info){
			type = new String(info.type);
			name = new String(info.name);
			rule = new String(info.rule);
			startTime = info.startTime;
			endTime = info.endTime;
			dailyStartTime = info.dailyStartTime;
			dailyEndTime = info.dailyEndTime;
		}
	
		public PKActivityInfo(PKActivityInfo info, int timeBeginOfToday){
			type = new String(info.type);
			name = new String(info.name);
			rule = new String(info.rule);
			// Both absolute times being 0 selects the daily form: offsets are added to
			// timeBeginOfToday, e.g. dailyStartTime 3600 with timeBeginOfToday 86400 gives
			// startTime 90000; otherwise the absolute times are kept unchanged.
			if(info.startTime == 0 && info.endTime == 0){
				startTime = info.dailyStartTime + timeBeginOfToday;
				endTime = info.dailyEndTime + timeBeginOfToday;
			} else{
				startTime = info.startTime;
				endTime = info.endTime;
			}
			dailyStartTime = info.dailyStartTime;
			dailyEndTime = info.dailyEndTime;
		}
	}
	
	public void clear(){
		pkActivityList.clear();
	}
	
}
