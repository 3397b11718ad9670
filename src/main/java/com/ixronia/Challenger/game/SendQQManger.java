/*
 * Builds and sends social share posts for game events. Each public method reads its texts and
 * image from one remote-config group (qzone_param1 to qzone_param9) through getUMQZoneParams, with
 * built-in fallback texts, and passes them to AuthManager. Before a Qzone post, _updateReceiver
 * refills the shared arrreceiver array, and the send call reads its three slots right after, so
 * the two must run in that order. When Challenger.IsFriend says the target is a friend, the wait
 * and win methods send a direct message to that openid instead.
 */
package com.ixronia.Challenger.game;

import com.tencent.tauth.IUiListener;
import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.util.UmengUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SendQQManger {
	/**
	 * One shared instance, so every send call through instance() reuses the same arrreceiver
	 * array.
	 */
	private static final SendQQManger manager = new SendQQManger();
	public static SendQQManger instance(){
		return manager;
	}
	
	/**
	 * Receiver openids for the next SendQzone call; _updateReceiver rewrites all three slots each
	 * time, and unused slots stay null.
	 */
	private String[] arrreceiver = new String[3];
	
	/**
	 * Returns the string under key from the JSON object held in the remote parameter ParamName, or
	 * __default when the parameter is absent, is not valid JSON or lacks the key, since every
	 * exception is swallowed. For example, if qzone_param2 holds only a t entry, asking for c1
	 * yields the fallback.
	 */
	private String getUMQZoneParams(String ParamName,String key,String __default){
		String ret=__default;
		try{
		String content=UmengUtils.instance().getWebParamStringForKey(ParamName);
		JSONObject json = new JSONObject(content);
		ret=json.getString(key);
		}catch(Exception e){}
		return ret;
	}
	
	
	/**
	 * Copies the first three friends' openids of the logged-in user into slots 0 to 2, and if
	 * sOpenid is not among them it overwrites slot 0. Example: friends [A,B,C,D] with target X
	 * gives [X,B,C], and target B gives [A,B,C].
	 */
	private void _updateReceiver(String sOpenid){
		arrreceiver[0]=null;
		arrreceiver[1]=null;
		arrreceiver[2]=null;
		ArrayList<PKinfo> pkInQQFriend=
				Challenger.getFriendList(AuthManager.instance().GetOpenid());
		boolean include=false;
		// A null or empty friend list sets include to true, so the target is not added and all
		// three slots stay null.
		if ((pkInQQFriend==null)||(pkInQQFriend.size()<=0))
			include=true;
		else{
			if (pkInQQFriend.size()>0){
				arrreceiver[0]=pkInQQFriend.get(0).openid;
				if (sOpenid.equals(arrreceiver[0])) include=true;
			}
			if (pkInQQFriend.size()>1){
				arrreceiver[1]=pkInQQFriend.get(1).openid;
				if (sOpenid.equals(arrreceiver[1])) include=true;
			}
			if (pkInQQFriend.size()>2){
				arrreceiver[2]=pkInQQFriend.get(2).openid;
				if (sOpenid.equals(arrreceiver[2])) include=true;
			}
		}
		if (!include) {
			arrreceiver[0]=sOpenid;
		}
	}
	
	/**
	 * 去PK
	 */
	public void SendQzone_WaitOppoent(String sOpenid,String name,IUiListener listener){
		// A non-friend gets a Qzone post with " @name " placed between the c1 and c2 texts; a
		// friend gets a direct challenge, and arrreceiver is left untouched on that path.
		if (Challenger.IsFriend(sOpenid)==false){
			_updateReceiver(sOpenid);
			// After the four config values come a fixed string, the three receiver slots filled
			// just above, null and the listener.
			AuthManager.instance().SendQzone(
					getUMQZoneParams("qzone_param1","t","《答题王》,与人斗，其乐无穷"), 
					getUMQZoneParams("qzone_param1","c1","") + 
					" @"+name+" "+
					getUMQZoneParams("qzone_param1","c2","不用东张西望了，挑的就是你，是骡子是马拉出来溜溜~"), 
					getUMQZoneParams("qzone_param1","url","http://share.example/image/icon.png"), 
					getUMQZoneParams("qzone_param1","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
					arrreceiver[0],
					arrreceiver[1],
					arrreceiver[2],
					null,
					listener);
		}else{
			// The challenge carries only the composed text and the url entry; the t and s entries
			// are not read on this path.
			AuthManager.instance().SendChallenge(
					getUMQZoneParams("qzone_param1","c1","") + 
					" @"+name+" "+
					getUMQZoneParams("qzone_param1","c2","不用东张西望了，挑的就是你，是骡子是马拉出来溜溜~"),
					getUMQZoneParams("qzone_param1","url","http://share.example/image/icon.png"),
					sOpenid,
					listener);
		}
	}
	
	/**
	 * 显示自己的战绩
	 */
	public void SendQzone_ShowMyScore(String sOpenid,String name,IUiListener listener){
		// Posts the qzone_param1 c text as it is, and name does not appear in the content.
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param1","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param1","c","领奖一定要分享，对得起人民对得起党~"), 
				getUMQZoneParams("qzone_param1","url","http://share.example/image/icon.png"), 
				getUMQZoneParams("qzone_param1","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	/**
	 * 赢了一个人
	 */
	public void SendQzone_WinOppoent(String sOpenid,String name,IUiListener listener){
		// Same friend/non-friend split as SendQzone_WaitOppoent, reading the qzone_param2 group.
		if (Challenger.IsFriend(sOpenid)==false){
			_updateReceiver(sOpenid);
			AuthManager.instance().SendQzone(
					getUMQZoneParams("qzone_param2","t","《答题王》,与人斗，其乐无穷"), 
					getUMQZoneParams("qzone_param2","c1","唉，") + 
					" @"+name+" "+
					getUMQZoneParams("qzone_param2","c2","，一不小心就把你赢了，其实俺赢的不是实力，是信仰，哈哈~"), 
					getUMQZoneParams("qzone_param2","url","http://share.example/image/icon.png"), 
					getUMQZoneParams("qzone_param2","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
					arrreceiver[0],
					arrreceiver[1],
					arrreceiver[2],
					null,
					listener);
		}else{
			// The image here is the literal default address, not the configured url entry, so
			// changing qzone_param2 url does not affect this path.
			AuthManager.instance().SendBrag(
					getUMQZoneParams("qzone_param2","c1","唉，") + 
					" @"+name+" "+
					getUMQZoneParams("qzone_param2","c2","，一不小心就把你赢了，其实俺赢的不是实力，是信仰，哈哈~"),
					"http://share.example/image/icon.png", 
					sOpenid,
					listener);
		}
	}
	
	/**
	 * 被人打败
	 */
	public void SendQzone_LoseOppoent(String sOpenid,String name,IUiListener listener){
		// Always posts to Qzone, friend or not, and uses 帮助TA instead of 进入应用 as the fixed string.
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param3","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param3","c1","亲们，我被") + 
				" @"+name+" "+
				getUMQZoneParams("qzone_param3","c2","欺负了，快来帮忙~"), 
				getUMQZoneParams("qzone_param3","url","http://share.example/image/icon.png"), 
				getUMQZoneParams("qzone_param3","s","上知天文，下知地理，智慧挑战，答题为王!"), "帮助TA",
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	/**
	 * 升级
	 */
	public void SendQzone_Update(String sOpenid,IUiListener listener){
		// Takes no name, so the content is the single c entry of qzone_param4; SendQzone_Reward
		// has the same shape with qzone_param5.
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param4","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param4","c","突然发现了一个惊天秘密，原来等级和智商是同步上升的~"), 
				getUMQZoneParams("qzone_param4","url","http://share.example/image/icon.png"), 
				getUMQZoneParams("qzone_param4","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	/**
	 * 领奖
	 */
	public void SendQzone_Reward(String sOpenid,IUiListener listener){
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param5","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param5","c","领奖一定要分享，对得起人民对得起党~"), 
				getUMQZoneParams("qzone_param5","url","http://share.example/image/icon.png"), 
				getUMQZoneParams("qzone_param5","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	/**
	 * 排名超过好友
	 */
	public void SendQzone_Rank(String sOpenid,String name,IUiListener listener){
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param6","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param6","c1","亲爱的") + 
				" @"+name+" "+
				getUMQZoneParams("qzone_param6","c2","同学，每次排名超过你，一种人品上的优越感便油然而生，哈哈~"), 
				getUMQZoneParams("qzone_param6","url","http://share.example/image/icon.png"), 
				getUMQZoneParams("qzone_param6","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用",
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	/**
	 * 赠送道具
	 */
	public void SendQzone_gift(String sOpenid,String name,IUiListener listener){
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param7","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param7","c1","送礼是美德，收礼是公德，为了体现您的美德，我愿意维护我们的公德，来者不拒，多多益善，请") + 
				" @"+name+" "+
				getUMQZoneParams("qzone_param7","c2","同学再接再厉，谢谢合作^_^"), 
				getUMQZoneParams("qzone_param7","url","http://share.example/image/icon.png"), 
				getUMQZoneParams("qzone_param7","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	
	/**
	 * 学神
	 */
	public void SendQzone_Master(String sOpenid,String name,IUiListener listener){
		// The content falls back to an empty string when qzone_param8 has no c entry, and name is
		// not used.
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param8","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param8","c",""), 
				getUMQZoneParams("qzone_param8","url","http://share.example/image/icon.png"),
				getUMQZoneParams("qzone_param8","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用",
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
	
	/**
	 * 天才
	 */
	public void SendQzone_Talent(String sOpenid,String name,IUiListener listener){
		_updateReceiver(sOpenid);
		AuthManager.instance().SendQzone(
				getUMQZoneParams("qzone_param9","t","《答题王》,与人斗，其乐无穷"), 
				getUMQZoneParams("qzone_param9","c1","") + 
				name+" "+
				getUMQZoneParams("qzone_param9","c2",""),
				getUMQZoneParams("qzone_param9","url","http://share.example/image/icon.png"),
				getUMQZoneParams("qzone_param9","s","上知天文，下知地理，智慧挑战，答题为王!"), "进入应用", 
				arrreceiver[0],
				arrreceiver[1],
				arrreceiver[2],
				null,
				listener);
	}
}
