/*
 * Message record, filled either through the five-argument constructor or field by field after the
 * no-arg one.
 */
package com.ixronia.Challenger.type;

public class MessageInfo {
	public String time;
	public String message;
	public int msgtome;
	public String openid;
	public int type;
	
	public MessageInfo(String atime,String amessage,int amsgtome,String aopenid,int atype){
		this.time = atime;
		this.message = amessage;
		this.msgtome = amsgtome;
		this.openid = aopenid;
		this.type = atype;
	}
	
	/**
	 * Leaves every field at its Java default: null strings and zero ints.
	 */
	public MessageInfo(){
	}
}
