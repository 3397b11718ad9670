package com.ixronia.Challenger.type;

import java.util.ArrayList;

/**
 * Ranking lists plus the player's own standing in the score, flower and rich rankings.
 */
public class RankInfo{
   
	public ArrayList<Playerinfo> 	mAll_score;
	public ArrayList<Playerinfo>	mFriend_score;
	
	public ArrayList<Playerinfo>	mAll_flower;
	public ArrayList<Playerinfo>	mFriend_flower;

	
	public ArrayList<Playerinfo>	mAll_rich;
	public ArrayList<Playerinfo>	mFriend_rich;
	

	
	public int	All_rich_OwnPos;
	public int	Friend_rich_OwnPos;
	public int	All_rich_OwnScore;
	public int	Friend_rich_OwnScore;
	
	public int	All_rich_Need_Score;
	public int	All_Flower_Need_Score;
	public int 	All_Flower_OwnPos;
	public int  Friend_Flower_OwnPos;    
	public int	All_Flower_OwnScore;
	public int	Friend_Flower_OwnScore;
	public int	All_Flower_BestPosition; //the best position that the flower can go to.
	public int	All_Rich_BestPosition;  //the best position that the rich can go to
	/**
	 * The lists stay null until a result is filled in, so readers must check them. Every int
	 * starts at -1, meaning not yet known.
	 */
	public RankInfo()
	{
		mAll_score = null;
		mFriend_score = null;
		
		mAll_flower = null;
		mFriend_flower = null;
		
		mAll_rich = null;
		mFriend_rich = null;
	
		All_rich_OwnPos =  -1;		
		Friend_rich_OwnPos =  -1;	
		All_rich_OwnScore =  -1;		
		Friend_rich_OwnScore =  -1;	

		All_rich_Need_Score = -1;
		All_Flower_Need_Score = -1;

		All_Flower_OwnPos = -1;
		Friend_Flower_OwnPos = -1;
		All_Flower_OwnScore = -1;
		Friend_Flower_OwnScore = -1;
		All_Flower_BestPosition = -1; //the best position that the flower can go to.
		All_Rich_BestPosition = -1;	
	}	
}
