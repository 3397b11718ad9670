package com.ixronia.Challenger.type;

import java.util.ArrayList;

/**
 * The questions list starts empty, OpponentScore and jsonCode start at -1, and
 * mOpponentAnswerArrayList stays null until assigned, so callers must check it.
 */
public class PKData {
	public ArrayList<Question> mQuestionArrayList;
	public int QuestionType;
	public String QuestionName;
	public String Seed;
	public String pkid;
	public Playerinfo Opponentplayer;
	public int OpponentScore;
	public ArrayList<Answer> mOpponentAnswerArrayList;
	public int jsonCode;
	

	public PKData(){
		mQuestionArrayList = new ArrayList<Question>();
		OpponentScore = -1;
		mOpponentAnswerArrayList = null;
		jsonCode = -1;
	}
}
