/*
 * Stores and reads the signed-in user's match history in the local pkinfo SQLite table, keyed by
 * the openid from AuthManager. SetRoot must first run with a non-null Activity, since it creates
 * the database helper that the other methods use. AppendPkData keeps one row per opponent, carries
 * that opponent's running winme and loseme counts forward, and overwrites the row on each later
 * match. GetHistroyPKData reads back the ten newest rows. Questions and answers are kept as JSON
 * text columns, written by AppendPkData in the shape GetHistroyPKData parses.
 */
package com.ixronia.Challenger.data;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixronia.Challenger.Challenger;
import com.ixronia.Challenger.Controller.DTWSqlData;
import com.ixronia.Challenger.auth.AuthManager;
import com.ixronia.Challenger.type.Answer;
import com.ixronia.Challenger.type.HistoryPKData;
import com.ixronia.Challenger.type.PKDetail;
import com.ixronia.Challenger.type.PKinfo;
import com.ixronia.Challenger.type.Question;
import com.ixronia.Challenger.util.JSONUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPKDataManager {
	/**
	 * One shared instance whose state lives in the fields that SetRoot sets.
	 */
	private static final HistoryPKDataManager manager = new HistoryPKDataManager();
	public static HistoryPKDataManager instance(){return manager;}
	/**
	 * While this is null, GetHistroyPKData returns an empty list and AppendPkData writes nothing.
	 */
	private DTWSqlData m_data=null;
	private Activity mrootActivity=null;
	private HistoryPKDataManager()
	{
		m_data=null;
	}
	
	/**
	 * Passing null clears the activity but keeps any helper made by an earlier call.
	 */
	public void SetRoot(Activity activity)
	{
		mrootActivity=activity;
		if(mrootActivity!=null)m_data=new DTWSqlData(mrootActivity);
	}
	
	/**
	 * Deletes the row whose _id is nid, the id carried in each HistoryPKData; any database error
	 * is swallowed, so the caller gets no sign of failure.
	 */
	public void RemoveHistroyPkData(int nid)
	{
		SQLiteDatabase db=m_data.getWritableDatabase();
		try
		{
			db.delete("pkinfo", "_id="+String.valueOf(nid),null);
		}
		catch (Exception e) {
		}
	}
	public ArrayList<HistoryPKData> GetHistroyPKData()
	{
		ArrayList<HistoryPKData> mpkdatas=new ArrayList<HistoryPKData>();
		if(m_data!=null)
		{
			HistoryPKData pkdata=null;
			SQLiteDatabase db=m_data.getReadableDatabase();
			// Only the signed-in user's rows, newest timestamp first, at most ten.
			Cursor cursor = db.query("pkinfo", null, "myopenid=?", new String[]{String.valueOf(AuthManager.instance().GetOpenid())}, null, null, "timestamp desc","10");
			// Ties the cursor's lifecycle to the root activity, so SetRoot must have been given a
			// non-null activity.
			mrootActivity.startManagingCursor(cursor);
			if(cursor.getCount()>0)
			{
				// If any column is missing, getColumnIndexOrThrow throws before the loop starts,
				// and the method returns an empty list.
				try {
					int idIndex=cursor.getColumnIndexOrThrow("_id");
					int openidIndex=cursor.getColumnIndexOrThrow("openid");
					int nameIndex=cursor.getColumnIndexOrThrow("name");
					int pkidIndex=cursor.getColumnIndexOrThrow("pkid");
					int facenameIndex=cursor.getColumnIndexOrThrow("facename");
					int stateIndex=cursor.getColumnIndexOrThrow("state");
					int losemeIndex=cursor.getColumnIndexOrThrow("loseme");
					int winmeIndex=cursor.getColumnIndexOrThrow("winme");
					int friendtypeIndex=cursor.getColumnIndexOrThrow("friendtype");
					int levelIndex=cursor.getColumnIndexOrThrow("level");
					int timestampIndex=cursor.getColumnIndexOrThrow("timestamp");
					int MyanswerIndex=cursor.getColumnIndexOrThrow("myanswer");
					int QuestinIndex=cursor.getColumnIndexOrThrow("question");
					int otheranswerIndex=cursor.getColumnIndexOrThrow("otheranswer");
					int myscoreIndex=cursor.getColumnIndexOrThrow("myscore");
					int otherscoreIndex=cursor.getColumnIndexOrThrow("otherscore");
					int deltacoinIndex=cursor.getColumnIndexOrThrow("deltacoin");
					int messagecountIndex=cursor.getColumnIndexOrThrow("messagecount");
					int flowerIndex=cursor.getColumnIndexOrThrow("flower");
					int budIndex=cursor.getColumnIndexOrThrow("bud");
					int packagenameIndex=cursor.getColumnIndexOrThrow("packagename");
					
					while(cursor.moveToNext())
					{
						PKinfo pk=new PKinfo();
						pk.facename=cursor.getString(facenameIndex);
						pk.friendtype=cursor.getInt(friendtypeIndex);
						pk.level=cursor.getInt(levelIndex);
						pk.name=cursor.getString(nameIndex);
						pk.packageName=cursor.getString(packagenameIndex);
						pk.openid=cursor.getString(openidIndex);
						pk.pkid=cursor.getString(pkidIndex);
						pk.state=cursor.getString(stateIndex);
						pk.winme=cursor.getInt(winmeIndex);
						pk.loseme=cursor.getInt(losemeIndex);
						// The timestamp column is read as an int and passed on as its decimal
						// string.
						pk.timestamp=String.valueOf(cursor.getInt(timestampIndex));
						pk.messagecount=cursor.getInt(messagecountIndex);
						// The flower column fills gift, and bud further down fills mDeltaGiftCoin,
						// mirroring how AppendPkData writes them.
						pk.gift=cursor.getInt(flowerIndex);
						
						
						PKDetail pkDetail=new PKDetail();
						String questinsString=cursor.getString(QuestinIndex);
						// Each element is an object with title t, correct answer index a (0 when
						// absent) and option array o, whose first four entries become OptA to
						// OptD; a parse error keeps the questions read so far.
						try {
							JSONArray arr=new JSONArray(questinsString);
							for(int i=0;i<arr.length();i++)
							{
								JSONObject jsonObject=arr.getJSONObject(i);
								Question question=new Question();
								question.Title=JSONUtil.GetJSONString(jsonObject, "t");
								question.AnswerIdx=JSONUtil.GetJSONInt(jsonObject, "a", 0);
								JSONArray arroption=JSONUtil.GetJSONArray(jsonObject, "o");
								question.OptA=JSONUtil.JSONArray_String_IndexOf(arroption, 0);
								question.OptB=JSONUtil.JSONArray_String_IndexOf(arroption, 1);
								question.OptC=JSONUtil.JSONArray_String_IndexOf(arroption, 2);
								question.OptD=JSONUtil.JSONArray_String_IndexOf(arroption, 3);
								pkDetail.mQuestionArrayList.add(question);
							}
							
							
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// answers are stored as flat pairs: index, time
						String myanswerString=cursor.getString(MyanswerIndex);
						try {
							JSONArray arranswer=new JSONArray(myanswerString);
							Answer answer=null;
							// For example [2,15,0,8] yields answers (2,15) and (0,8); a trailing
							// unpaired index is dropped, because an answer is only added at odd
							// positions.
							for(int i=0;i<arranswer.length();i++)
							{
								if(i%2==0)
								{
									answer=new Answer();
									answer.nIndex=JSONUtil.JSONArray_int_IndexOf(arranswer, i, 0);
								}
								else
								{
									answer.nTime=JSONUtil.JSONArray_int_IndexOf(arranswer, i, 0);
									pkDetail.mMyAnswerArrayList.add(answer);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Same pairing for the opponent's answers, but parse errors here are
						// ignored without a trace.
						try 
						{
							String otheranswerString=cursor.getString(otheranswerIndex);
							JSONArray arranswer=new JSONArray(otheranswerString);
							Answer answer=null;
							for(int i=0;i<arranswer.length();i++)
							{
								if(i%2==0)
								{
									answer=new Answer();
									answer.nIndex=JSONUtil.JSONArray_int_IndexOf(arranswer, i, 0);
								}
								else
								{
									answer.nTime=JSONUtil.JSONArray_int_IndexOf(arranswer, i, 0);
									pkDetail.mOpponentAnswerArrayList.add(answer);
								}
							}
						} catch (JSONException e) {
							
						}
						
						pkDetail.mUserScore=cursor.getInt(myscoreIndex);
						pkDetail.mOpponentScore=cursor.getInt(otherscoreIndex);
						pkDetail.mDeltaCoin=cursor.getInt(deltacoinIndex);
						pkDetail.mDeltaGiftCoin=cursor.getInt(budIndex);
						int nid=cursor.getInt(idIndex);
						// nid is the row _id that RemoveHistroyPkData later takes.
						pkdata=new HistoryPKData(pk, pkDetail,nid);
						mpkdatas.add(pkdata);
					}
				} catch (IllegalArgumentException e) 
				{
					e.printStackTrace();
				}
			}
		}
		return mpkdatas;
	}
	public void AppendPkData(PKinfo pk,PKDetail pkDetail)
	{
		if(m_data!=null &&pk!=null)
		{
			SQLiteDatabase db=m_data.getWritableDatabase();
			boolean hasfriend=false;
			try
			{
				
				// Looks for an earlier row against this opponent; when one is found, its win and
				// lose counts are kept and that row is updated below rather than a second row
				// being inserted. Any failure here returns before anything is written.
				Cursor cur = db.query("pkinfo", null, "myopenid=? and openid=?", new String[]{String.valueOf(AuthManager.instance().GetOpenid()), String.valueOf(pk.openid)}, null, null, null);
				if(cur.getCount()>0)
				{
					cur.moveToFirst();
					int winmeIndex=cur.getColumnIndexOrThrow("winme");
					int losemeIndex=cur.getColumnIndexOrThrow("loseme");
					pk.winme=cur.getInt(winmeIndex);
					pk.loseme=cur.getInt(losemeIndex);
					hasfriend=true;
					
				}
				else {
					pk.winme=0;
					pk.loseme=0;
				}
			}
			catch (Exception e) 
			{
			
				return;
			}
			// Counts are bumped from the scores: 80 to 60 raises loseme, 60 to 80 raises winme,
			// and a 60 to 60 tie raises both.
			if(pkDetail.mUserScore>=pkDetail.mOpponentScore)pk.loseme++;
			if(pkDetail.mUserScore<=pkDetail.mOpponentScore)pk.winme++;
			ContentValues initialValues = new ContentValues();
			initialValues.put("myopenid", AuthManager.instance().GetOpenid());
			initialValues.put("facename", pk.facename);
			initialValues.put("openid", pk.openid);
			initialValues.put("name",  pk.name);
			initialValues.put("pkid",  pk.pkid);
			// The state column always gets this fixed value, whatever pk.state holds.
			initialValues.put("state",  "m-g");
			initialValues.put("loseme", pk.loseme);
			initialValues.put("winme",  pk.winme);
			initialValues.put("friendtype",  pk.friendtype);
			initialValues.put("level",  pk.level);
			// The timestamp drives the newest-first order and the ten-row limit in
			// GetHistroyPKData.
			initialValues.put("timestamp",  Challenger.getRemoteDateTime());
			initialValues.put("messagecount",  pk.messagecount);
			initialValues.put("flower",  pk.gift);
			// A null package name is replaced on pk itself, so the caller sees the empty string
			// afterwards.
			if(pk.packageName==null)pk.packageName="";
			initialValues.put("packagename",  pk.packageName);
			
			ArrayList<JSONObject> arrjsonObjects = new ArrayList<JSONObject>();
			// Serializes the questions into the t/a/o shape that GetHistroyPKData parses; if a put
			// fails, the partly filled object is still added.
			for(int j=0;j<pkDetail.mQuestionArrayList.size();j++)
			{
				Question question=pkDetail.mQuestionArrayList.get(j);
				ArrayList<String> CompareString = new ArrayList<String>();
				CompareString.add(question.OptA);
				CompareString.add(question.OptB);
				CompareString.add(question.OptC);
				CompareString.add(question.OptD);
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("o", new JSONArray(CompareString));
					jsonObject.put("t", question.Title);
					jsonObject.put("a", question.AnswerIdx);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				arrjsonObjects.add(jsonObject);
			}
			
			final  JSONArray arrQuestinon = new JSONArray(arrjsonObjects);
			
			ArrayList<Integer> arranswerMy=new ArrayList<Integer>();
			// Flattens each answer into its index and then its time, so answers (2,15) and (0,8)
			// become [2,15,0,8].
			for (int i = 0; i < pkDetail.mMyAnswerArrayList.size(); i++) 
			{
				Answer answer=pkDetail.mMyAnswerArrayList.get(i);

				arranswerMy.add(answer.nIndex);
				arranswerMy.add(answer.nTime);
			}
			JSONArray arrMyAnswer=new JSONArray(arranswerMy);
			
			
			ArrayList<Integer> arranswerOther=new ArrayList<Integer>();
			for (int i = 0; i < pkDetail.mOpponentAnswerArrayList.size(); i++) 
			{
				Answer answer=pkDetail.mOpponentAnswerArrayList.get(i);

				arranswerOther.add(answer.nIndex);
				arranswerOther.add(answer.nTime);
			}
			JSONArray arrOtherAnswer=new JSONArray(arranswerOther);
			
			
			
			initialValues.put("question",  arrQuestinon.toString());
			initialValues.put("myanswer",  arrMyAnswer.toString());
			initialValues.put("otheranswer",  arrOtherAnswer.toString());
			initialValues.put("myscore",  pkDetail.mUserScore);
			initialValues.put("otherscore",  pkDetail.mOpponentScore);
			initialValues.put("deltacoin",  pkDetail.mDeltaCoin);
			initialValues.put("bud",  pkDetail.mDeltaGiftCoin);
			
			
			try {
				// The update rewrites every column of the opponent's existing row, so only the
				// latest match's details survive, alongside the accumulated counts; errors are
				// printed, not rethrown.
				if(hasfriend)
				{
					db.update("pkinfo", initialValues, "myopenid=? and openid=?", new String[]{String.valueOf(AuthManager.instance().GetOpenid()), String.valueOf(pk.openid)});
				}
				else
				{
					db.insertOrThrow("pkinfo", null, initialValues);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
}
