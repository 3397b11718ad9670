package com.ixronia.Challenger.type;

import java.util.ArrayList;

/**
 * Question, own-answer and opponent-answer lists are all created empty, both scores default to -1
 * and the three delta counts to 0.
 */
public class PKDetail {
	public ArrayList<Question> mQuestionArrayList;
	public ArrayList<Answer> mMyAnswerArrayList;
	public ArrayList<Answer> mOpponentAnswerArrayList;
	public int mUserScore;
	public int mOpponentScore;
	public int mDeltaCoin;
	public int mDeltaGiftCoin;
	public int mDeltaQCard;
	public PKDetail(){
		mQuestionArrayList = new ArrayList<Question>();
		mMyAnswerArrayList = new ArrayList<Answer>();
		mOpponentAnswerArrayList = new ArrayList<Answer>();
		// -1 rather than 0 keeps an unset score apart from a real score of zero.
		mUserScore = -1;
		mOpponentScore = -1;
		mDeltaCoin = 0;
		mDeltaGiftCoin = 0;
		mDeltaQCard = 0;
	}
};
