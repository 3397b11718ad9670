package com.ixronia.Challenger.type;

import com.ixronia.Challenger.game.Constant;

/**
 * Gift record whose strings start empty, bsend false and type at Constant.Gift_HP.
 */
public class QQGiftInfo { 
	public boolean bsend;	//true,表示是一个待发送的消息;false表示是一个待接受的消息
	public String send_openid;
	public String receive_openid;
	public int type;
	public String name;
	public QQGiftInfo(){
		send_openid = "";
		receive_openid = "";
		bsend = false;
		name = "";
		type = Constant.Gift_HP;
	}
};
