/*
 * Holds one theme's id, name and question id plus its exams in document order; SceneData clears
 * and refills the exam list, and getExamData throws for an index outside 0 to getExamCount()-1.
 */
package com.ixronia.Challenger.data;

import java.util.ArrayList;

public class ThemeData
{
	public String id;
	public String name;
    public String questionId;
    private ArrayList<ExamData> listExam = new ArrayList<ExamData>();

    public int getExamCount(){ return listExam != null ? listExam.size() : 0; }
    public ExamData getExamData(int nIndex){ return listExam != null ? listExam.get(nIndex) : null; }

	public void clearExams(){ if(listExam != null) listExam.clear(); }
	public void addExam(ExamData exam){ if(listExam != null) listExam.add(exam); }
}
