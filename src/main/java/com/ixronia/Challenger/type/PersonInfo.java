/*
 * Profile record with identity strings, resource and gift counters, history values and rank
 * values. The constructor sets strings to empty, creates empty photo and histroyGlories lists,
 * sets gender to Constant.Gender_default and ticket_max to 120, and leaves every other int at 0.
 * Nothing here keeps the paired counters consistent with each other.
 */
package com.ixronia.Challenger.type;

import com.ixronia.Challenger.game.Constant;

import java.util.ArrayList;

//花名册信息类
public class PersonInfo {
	public String name;	//花名
	public ArrayList<String> photo;
	public String sign;
	public String facename;		//头像
	public String openid;	//openid
	public int gender;	//性别
	public int flower;	//鲜花
	public int score;	//积分
	public int  ticket;	//门票
	public int  ticket_max;	//门票
	
	public int  coin;	//金币
	public int  pkgcoin;//卡包里面的coin
	public int goldenfinger;	//金手指
	public int  win;	//胜场
	public int  lost;	//败场
	public int  level;	//等级
	public int  level_progress; //等级进度
	public int  bud;	//花苞
	public int reanswer;
	public int addtime;
	public int eraser;	//橡皮
	public int talent;	//拥有多少才艺
	public int car;
	public int lollipop;
	public int thumb;
	public int wine;
	public int kingcard;
	public int milktea;
	public int ring;
	public int cellphone;
	public int heart;
	public int flower_gift;
	public int car_w;
	public int lollipop_w;
	public int thumb_w;
	public int wine_w;
	public int kingcard_w;
	public int milktea_w;
	public int ring_w;
	public int cellphone_w;
	public int heart_w;
	public int flower_gift_w;
	public int history_score;
	public int history_pkscore;
	public int history_flower;
	
	public int week_score;
	public int rank_all_score;
	public int rank_all_flower;
	public int rank_all_richmen;
	
	/**
	 * The constructor replaces this null with an empty list, so the list is non-null after
	 * construction.
	 */
	public ArrayList<HistroyGlory> histroyGlories = null;

	public PersonInfo(){
		name = "";
		facename = "";
		openid = "";
		// Gender starts at the shared Constant.Gender_default rather than 0.
		gender = Constant.Gender_default;
		score = 0;
		ticket = 0;
		// The only non-zero count default; ticket itself starts at 0.
		ticket_max = 120;
		coin = 0;
		pkgcoin = 0;
		goldenfinger = 0;
		win = 0;
		lost = 0;
		level = 0;
		level_progress = 0;	//默认0
		
		reanswer = 0;
		addtime = 0;
		eraser = 0;	
		talent = 0;	
		car = 0;	
		lollipop = 0;	
		thumb = 0;
		wine = 0;	
		kingcard = 0;	
		milktea = 0;	
		ring = 0;	
		cellphone = 0;	
		heart = 0;
		flower_gift = 0;
		car_w = 0;	
		lollipop_w = 0;	
		thumb_w = 0;
		wine_w = 0;	
		kingcard_w = 0;	
		milktea_w = 0;
		ring_w = 0;	
		cellphone_w = 0;
		heart_w = 0;
		
		flower_gift_w = 0;
		history_score = 0;
		history_pkscore = 0;
		history_flower = 0;
		
		flower = 0;
		week_score = 0;
		rank_all_score = 0;
		rank_all_flower = 0;
		rank_all_richmen = 0;
		sign = "";
		photo = new ArrayList<String>();
		
		histroyGlories = new ArrayList<HistroyGlory>();
	}
};
