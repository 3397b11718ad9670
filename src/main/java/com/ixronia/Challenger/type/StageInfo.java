/*
 * Plain holder for a stage's level, id, version and pack URL.
 */
package com.ixronia.Challenger.type;

public class StageInfo {
	
    public int		Level;
    public String	Id;
    public String	Ver;
	public String	QPackurl;
}
