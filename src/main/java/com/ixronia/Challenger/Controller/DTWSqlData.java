/*
 * Opens the local history database through SQLiteOpenHelper. The helper calls onCreate the first
 * time the file is opened and onUpgrade when DATABASE_VERSION is higher than the stored version.
 */
package com.ixronia.Challenger.Controller;

import static com.ixronia.Challenger.Controller.DBConstants.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DTWSqlData extends SQLiteOpenHelper {
	
	public DTWSqlData(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every TEXT column here is NOT NULL, so inserts must supply each of them; the INTEGER
		// columns may be left null.
		db.execSQL("CREATE TABLE " + TABLE_NAME_PKINFO +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				myopenid + " TEXT NOT NULL," + 
				openid + " TEXT NOT NULL," + 
				name + " TEXT NOT NULL," + 
				facename + " TEXT NOT NULL," + 
				pkid + " TEXT NOT NULL," + 
				state + " TEXT NOT NULL," + 
				loseme + " INTEGER," + 
				winme + " INTEGER," + 
				friendtype + " INTEGER," +
				level + " INTEGER," + 
				question + " TEXT NOT NULL," + 
				myanswer + " TEXT NOT NULL," + 
				otheranswer + " TEXT NOT NULL," + 
				myscore + " INTEGER," + 
				otherscore + " INTEGER," + 
				deltacoin + " INTEGER," + 
				messagecount + " INTEGER," + 
				flower + " INTEGER," +
				bud + " INTEGER," +
				packagename + " TEXT NOT NULL," + 
				timestamp + " INTEGER);");
		// In this table timestamp is TEXT NOT NULL, whereas pkinfo stores it as a nullable
		// INTEGER.
		db.execSQL("CREATE TABLE " + TABLE_NAME_MSG +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + 
				myopenid + " TEXT NOT NULL," + 
				openid + " TEXT NOT NULL," + 
				message + " TEXT NOT NULL," + 
				tome + " INTEGER," +
				timestamp + " TEXT NOT NULL);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// There is no migration: both tables are dropped and rebuilt empty, whatever the old and
		// new versions are.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PKINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MSG);
        onCreate(db);
	}
}
