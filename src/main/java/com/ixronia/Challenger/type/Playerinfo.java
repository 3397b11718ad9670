/*
 * Player record with four constructors; the no-arg one leaves strings null and ints 0.
 */
package com.ixronia.Challenger.type;

public class Playerinfo {
	public String openid;
	public String username;
	public String facename;
	public int score;
	public int friendType;
	public int winme;
	public int loseme;
	public int level;
	
	public Playerinfo(){
		
	}
	/**
	 * Sets five fields, so loseme, winme and level stay 0.
	 */
	public Playerinfo(String username, String openid, String facename, int frindType, int score){
		this.username = username;
		this.facename = facename;
		this.score = score;
		this.openid = openid;
		this.friendType = frindType;
	}
	
	public Playerinfo(String username, String openid, String facename, int frindType, int score, int loseme, int winme, int level){
		this.username = username;
		this.facename = facename;
		this.score = score;
		this.openid = openid;
		this.friendType = frindType;
		this.loseme = loseme;
		this.winme = winme;
		this.level = level;
	}
	
	/**
	 * Copies the same five fields as the short constructor; loseme, winme and level are not
	 * carried over and stay 0.
	 */
	public Playerinfo(Playerinfo mySelf){
		this.username = mySelf.username;
		this.facename = mySelf.facename;
		this.score = mySelf.score;
		this.openid = mySelf.openid;
		this.friendType = mySelf.friendType;
	}
};
