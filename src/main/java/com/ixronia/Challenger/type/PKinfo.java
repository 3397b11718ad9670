/*
 * The no-arg constructor sets strings empty, ints zero and pkleadboard false, while the copy
 * constructor copies all fifteen fields.
 */
package com.ixronia.Challenger.type;

public class PKinfo {
	public String openid;
	public String name;
	public String facename;
	public String pkid;
	public String timestamp;	
	public String state;
	public String packageName;
	public int loseme;
	public int winme;
	public int friendtype;
	public int level;
	public int messagecount;
	public int gift;
	public int questioncardstate;
	public boolean pkleadboard;
	
	public PKinfo(){
		openid = "";
		name = "";
		facename = "";
		pkid = "";
		timestamp = "";
		state = "";
		packageName = "";
		loseme = 0;
		winme = 0;
		friendtype = 0;
		level = 0;
		messagecount = 0;
		gift = 0;
		questioncardstate = 0;
		pkleadboard = false;
		
	}
	
	/**
	 * The copy shares the same immutable String objects, so reassigning the copy's fields later
	 * leaves info unchanged.
	 */
	public PKinfo(PKinfo info){
		this.openid = info.openid;
		this.name = info.name;
		this.facename = info.facename;
		this.pkid = info.pkid;
		this.timestamp = info.timestamp;
		this.state = info.state;
		this.packageName = info.packageName;
		this.loseme = info.loseme;
		this.winme = info.winme;
		this.friendtype = info.friendtype;
		this.level= info.level;
		this.messagecount = info.messagecount;
		this.gift = info.gift;
		this.questioncardstate = info.questioncardstate;
		this.pkleadboard = info.pkleadboard;
	}
};
