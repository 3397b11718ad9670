/*
 * Multiple-choice question with a title, four options and an answer index, plus a parser that
 * builds a list of questions from a JSON string through DTWData. IndexOf maps the indexes 0 to 3
 * onto the four options.
 */
package com.ixronia.Challenger.type;

import com.ixronia.Challenger.data.DTWData;

import java.util.ArrayList;

public class Question{
	public String Title;
	public String OptA;
	public String OptB;
	public String OptC;
	public String OptD;
	public int AnswerIdx;
	
	/**
	 * Returns the option text for 0 to 3, e.g. 2 gives OptC; any other index yields an empty
	 * string rather than throwing.
	 */
	public String IndexOf(int nIdx){
		String sRet;
		switch(nIdx){
		case 0:
			sRet = OptA;
			break;
		case 1:
			sRet = OptB;
			break;
		case 2:
			sRet = OptC;
			break;
		case 3:
			sRet = OptD;
			break;
		default:
			sRet = "";
		}
		return sRet;
	}
	
	public Question(){
		Title = "";
		OptA = "";
		OptB = "";
		OptC = "";
		OptD = "";
		AnswerIdx = 0;
	}
	
	/**
	 * Copies each string into a new String, so question's strings must be non-null.
	 */
	public Question(Question question){
		this.Title = new String(question.Title);
		this.OptA = new String(question.OptA);
		this.OptB = new String(question.OptB);
		this.OptC = new String(question.OptC);
		this.OptD = new String(question.OptD);
		this.AnswerIdx = question.AnswerIdx;
	}
	
	
	/**
	 * Returns null, never an empty list, when the JSON is empty or yields no questions.
	 */
	public static ArrayList<Question> getQuestions(String data) {
		DTWData.DTWObject json = DTWData.instance().newDataObject();
		json.fromJSONString(data);
		if(!json.empty()){
			ArrayList<Question> questionlist = new ArrayList<Question>();
			for(DTWData.DTWObject it : json.get("qs").toArray()){
				Question q = new Question();
				q.Title = it.getStrValue("t");
				// Every parsed question gets AnswerIdx 0; the data is not read for it.
				q.AnswerIdx = 0;
				ArrayList<DTWData.DTWObject> al = it.getArrayListValue("o");
				// Options are taken only when exactly four are present; otherwise all four stay
				// empty strings.
				if(al.size() == 4){
					q.OptA = al.get(0).toString();
					q.OptB = al.get(1).toString();
					q.OptC = al.get(2).toString();
					q.OptD = al.get(3).toString();
				}
				questionlist.add(q);
			}
			return questionlist.size() > 0 ? questionlist : null;
		}
		return null;
	}
};
