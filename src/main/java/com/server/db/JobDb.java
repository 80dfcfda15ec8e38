/*
 * A SQLite helper for the "jobdb" database with one "jobs" table. Its columns are the same as the
 * names in JobUtils.Columns. Both onCreate and onUpgrade drop and recreate the table, so any
 * version change discards all stored jobs.
 */
package com.server.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JobDb extends SQLiteOpenHelper{
	public static final String DATABASE = "jobdb";
	public static final String TABLE = "jobs";

	public static final int VERSION = 4;
		
	public JobDb(Context context) {
		super(context, DATABASE, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE);
		// Every INTEGER column defaults to 0, so a row inserted without time starts at 0.
		db.execSQL("CREATE TABLE "+TABLE
				+"(_id INTEGER PRIMARY KEY autoincrement, max_retry INTEGER DEFAULT 0, retry INTEGER DEFAULT 0, mode INTEGER DEFAULT 0, "
			+"net INTEGER DEFAULT 0,action INTEGER DEFAULT 0, time INTEGER DEFAULT 0, url TEXT, body TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS "+TABLE);
		db.execSQL("CREATE TABLE "+TABLE
				+"(_id INTEGER PRIMARY KEY autoincrement, max_retry INTEGER DEFAULT 0, retry INTEGER DEFAULT 0, mode INTEGER DEFAULT 0, "
			+"net INTEGER DEFAULT 0,action INTEGER DEFAULT 0, time INTEGER DEFAULT 0, url TEXT, body TEXT)");
	}

}
