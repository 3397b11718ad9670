/*
 * Notification callback taking name, openid and facename strings and an int parameter.
 */
package com.ixronia.Challenger.type;

public interface IMessageNotify {
	public void onReceived(String name,String openid,String facename,int msgparam);
}
