/*
 * Five-field record with no constructor, so its strings start null and degree starts at 0.
 */
package com.ixronia.Challenger.type;

public class PKFinsihTalentInfo{
	public String name;
	public String id;
	public int degree;
	public String type;
	public String pic_url;
};
