/*
 * User record whose strings default to empty and whose level defaults to -1.
 */
package com.ixronia.Challenger.type;

public class OnlineUserInfo {
	public String Name;
	public String facename;
	public String Timestamp;
	public String id;
	public int level;
	
	public OnlineUserInfo(){
		Name = "";
		facename = "";
		Timestamp = "";
		id = "";
		level = -1;

	}
	
	/**
	 * Timestamp is always set to empty here; only name, face, id and level come from the
	 * arguments.
	 */
	public OnlineUserInfo(String name, String face, String _id, int level){
		this.Name = name;
		this.facename = face;
		this.Timestamp = "";
		this.id = _id;
		this.level = level;
	}
};
