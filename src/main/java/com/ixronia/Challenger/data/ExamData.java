/*
 * Holds one exam's settings and its ordered question ids. It reads and saves the exam's best score
 * through SyncManager, keyed by id.
 */
package com.ixronia.Challenger.data;

import com.ixronia.Challenger.game.SyncManager;

import java.util.ArrayList;

public class ExamData {
	public static final int LOCKED = -2;
	public static final int UNLOCKED = -1;
	
	public int getScore() {
		DTWData.DTWObject data = SyncManager.instance().GetExamData(id);

		return data.getIntValue("s", LOCKED);
	}

	/**
	 * Saves only a strictly higher score: with 80 stored, 75 and 80 are ignored and 81 is saved.
	 * With nothing stored, getScore returns LOCKED (-2), so any score of -1 or more is saved.
	 */
	public void saveScore(int s){
		if (s > getScore()) {
			DTWData.DTWObject data = DTWData.instance().newDataObject();
			data.put("cid", id);
			data.put("s", s);
			SyncManager.instance().SaveExamData(data);
		}
	}
	
	public void clearQuestions(){
		if(listQuestion != null){
			listQuestion.clear();
		}
	}
	public void addQuestion(String questionId){
		if(listQuestion != null){
			listQuestion.add(questionId);
		}
	}
	public int getQuestionCount(){
		if(listQuestion != null){
			return listQuestion.size();
		}
		return 0;
	}
	public String getQuestionId(int nIndex){
		if(listQuestion != null){
			return listQuestion.get(nIndex);
		}
		return "";
	}
	
	private ArrayList<String> listQuestion = new ArrayList<String>();
	
	public String id;
	public String name;
	public String tip;
	public int combo;
	public int finger;
	public int time;
	public int recover;
	public int star1; // star 1
	public int star2; // star 2
	public int star3; // star 3
}
