/*
 * Name and description pair; both fields start as empty strings.
 */
package com.ixronia.Challenger.type;

public class ActivityInfo {
	public String name;
	public String desc;
	
	public ActivityInfo(){
		name = "";
		desc = "";
	}
	
};
