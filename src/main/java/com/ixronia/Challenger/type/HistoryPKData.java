/*
 * Bundles a PKinfo, its PKDetail and an int id, all set through the one constructor.
 */
package com.ixronia.Challenger.type;

public class HistoryPKData {
	public PKinfo info;
	public PKDetail detail;	
	public int id;
	
	public HistoryPKData(PKinfo info, PKDetail detail, int id){
		this.info = info;
		this.detail = detail;
		this.id = id;
	}
};
