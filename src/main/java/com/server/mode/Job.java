/*
 * Holds one queued request read from a database row: target url and body, action and network
 * codes, a time value, and a retry limit with its retry count.
 */
package com.server.mode;

import android.database.Cursor;

public class Job {

	public int id;
	public int action;
	public int network;
	public long time;
	public int max;
	public int count;

	public String url;
	public String body;

	/**
	 * The cursor must already sit on a row that has every named column; note that column net fills
	 * network and retry fills count.
	 */
	public Job(Cursor cursor) {
		this.id = cursor.getInt(cursor.getColumnIndex("_id"));
		this.action = cursor.getInt(cursor.getColumnIndex("action"));
		this.network = cursor.getInt(cursor.getColumnIndex("net"));
		this.max = cursor.getInt(cursor.getColumnIndex("max_retry"));
		this.count = cursor.getInt(cursor.getColumnIndex("retry"));
		this.time = cursor.getLong(cursor.getColumnIndex("time"));
		this.url = cursor.getString(cursor.getColumnIndex("url"));
		this.body = cursor.getString(cursor.getColumnIndex("body"));
	}
}
