/*
 * Holds a list of ActivityInfo entries, created empty by the constructor and emptied in place by
 * clear().
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class ActivityConfig {
	public ArrayList<ActivityInfo> activityList;
	
	public ActivityConfig(){
		activityList = new ArrayList<ActivityInfo>();
	}
	
	public void clear(){
		activityList.clear();
	}
};
