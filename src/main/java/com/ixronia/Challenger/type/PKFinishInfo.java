/*
 * Aggregates result data as six parts, each created by the constructor, so none is null after
 * construction.
 */
package com.ixronia.Challenger.type;

public class PKFinishInfo {
	/**
	 * These inner classes are non-static, so each instance needs an enclosing PKFinishInfo, e.g.
	 * info.new FinishInfo().
	 */
	public class FinishInfo{
		public int deltaCoin;
		public int deltaExp;
		public int deltaQCard;
		public int myPkScore;
	};
	
	public class PartOfPKDetail{
		public int mGift;
		public int mDeltaCoin;
		public int mDeltaQCard;
		public int mDeltaBud;
	};
	
	public class RankChangeInfo{
		public int deltaOrder;
		public int orderNow;
		/**
		 * Created eagerly with the no-arg Playerinfo, so its strings start null and its ints zero.
		 */
		public Playerinfo playerBeated = new Playerinfo();
	};
	
	
public FinishInfo finishInfo;
public PartOfPKDetail partOfPKDetail;
public RankChangeInfo rankChangeInfo;
public PKFinsihRewardInfo updateRewardInfo;
public PKFinsihRewardInfo next_updateRewardInfo;
public PKFinsihTalentInfo passTalentInfo;

public PKFinishInfo(){
	finishInfo = new FinishInfo();
	partOfPKDetail = new PartOfPKDetail();
	rankChangeInfo = new RankChangeInfo();
	updateRewardInfo = new PKFinsihRewardInfo();
	next_updateRewardInfo = new PKFinsihRewardInfo();
	passTalentInfo = new PKFinsihTalentInfo();
	

}
};
