/*
 * Groups six reward tables, a global one and a friends-only one for each of the score, rich and
 * flower rankings; the constructor allocates every list.
 */
package com.ixronia.Challenger.type;

import java.util.ArrayList;

public class RankConfig{
	
    public ArrayList<RankReward> 	all_score_reward;
	public ArrayList<RankReward> 	friend_score_reward;
   
    public ArrayList<RankReward> 	all_rich_reward;
	public ArrayList<RankReward> 	friend_rich_reward;
	
    public ArrayList<RankReward> 	all_flower_reward;
	public ArrayList<RankReward> 	friend_flower_reward;
	
	public RankConfig()
	{
	    all_score_reward = new ArrayList<RankReward>();
		friend_score_reward = new ArrayList<RankReward>();
	   
	    all_rich_reward = new ArrayList<RankReward>();
		friend_rich_reward = new ArrayList<RankReward>();
		
	    all_flower_reward = new ArrayList<RankReward>();
		friend_flower_reward = new ArrayList<RankReward>();
	}
	
	public void clear()
	{

	    // Empties the lists in place rather than replacing them, so code holding a list reference
	    // sees the cleared contents.
	    all_score_reward.clear();
    	friend_score_reward.clear();
    	
	    all_rich_reward.clear();
    	friend_rich_reward.clear();
    	
	    all_flower_reward.clear();	
    	friend_flower_reward.clear();
	}
}
