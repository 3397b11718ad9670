/*
 * Settings record: strings start empty, numbers zero and isSpecial false, except choice_count,
 * which defaults to 4.
 */
package com.ixronia.Challenger.type;

public class GameConfig {

	public String id;
	public String name;
	public double character_time;
	public double mini_bonus;
	public double bonus_time;
	public double bonus_base;
	public double bonus_delta;
	public double bonus_ratio;
	public int choice_count;
	public double turn_time;
	public int special_play_time;
	public int special_count1;
	public int special_count2;
	public int special_count3;
	public boolean isSpecial;
	public GameConfig(){
		id = "";
		name = "";
		character_time = 0;
		mini_bonus = 0;
		bonus_time = 0;
		bonus_base = 0;
		bonus_delta = 0;
		bonus_ratio = 0;
		// This is the only non-zero default, so a config that is never filled in still reports 4.
		choice_count = 4;
		turn_time = 0;
		special_play_time = 0;
		special_count1 = 0;
		special_count2 = 0;
		special_count3 = 0;
		isSpecial = false;
	}
	
};
