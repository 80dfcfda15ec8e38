package com.server.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.server.mode.Job;
import com.server.mode.Mode;

import java.util.ArrayList;
import java.util.List;

import org.android.volley.VolleyLog;

public class JobUtils {
	@SuppressWarnings("hiding")
	public static final String TABLE = "jobs";

	public static class Columns {
		public static final String ID = "_id";
		public static final String MAXRETRY = "max_retry";
		public static final String RETRY = "retry";
		public static final String BODY = "body";
		public static final String MODE = "mode";
		public static final String NETWORK = "net";//允许的网络
		public static final String URL = "url";
		public static final String ACTION = "action";
		public static final String TIME = "time";//执行时间
	}
	
	public static Uri CONTENT_URI = null;
	
	private static final String WHERE_URL_AND_MODE = Columns.URL + "=? AND "
			+ Columns.MODE + "=?";

	private static Context mContext = null;

	public static void init(Context context) {
		mContext = context;
		CONTENT_URI = Uri.parse("content://"+context.getPackageName()+".job/job");
	}
	/**
	 * 插入一条事务
	 * 
	 * @param mode 是否合并的接口地址
	 * @param network 允许的网络
	 * @param max 最大重试次数
	 * @param action 请求方式
	 * @param url 地址
	 */
	public static long insertJob(int mode, int network, int max, int action,
			String url, String body) {
		try {
			ContentResolver cr = mContext.getContentResolver();
			// For UPDATE mode, earlier UPDATE rows with the same URL are deleted first, so only
			// the newest stays queued.
			if (mode == Mode.UPDATE) {
				cr.delete(CONTENT_URI, WHERE_URL_AND_MODE, new String[] { url,
						String.valueOf(Mode.UPDATE) });
			}
			ContentValues values = new ContentValues();
			values.put(Columns.MODE, mode);
			values.put(Columns.NETWORK, network);
			values.put(Columns.MAXRETRY, max);
			values.put(Columns.ACTION, action);
			values.put(Columns.URL, url);
			values.put(Columns.BODY, body);
			Uri uri = cr.insert(CONTENT_URI, values);
			if (uri == null) {
				return -1;
			}
			return Long.parseLong(uri.getPathSegments().get(1));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The in-memory count is raised first. With max 5, the first four failures store the new count
	 * and the current time, which delays the next run, and the fifth deletes the row.
	 */
	public static void incRetryCount(Job job) {
		job.count++;
		try {
			ContentResolver cr = mContext.getContentResolver();
			if (job.count >= job.max) {
				VolleyLog.d("the job retry max, url=" + job.url);
				cr.delete(ContentUris.withAppendedId(CONTENT_URI, job.id), null,
						null);
				return;
			}
			ContentValues values = new ContentValues();
			values.put(Columns.RETRY, job.count);
			values.put(Columns.TIME, System.currentTimeMillis());
			cr.update(ContentUris.withAppendedId(CONTENT_URI, job.id), values,
					null, null);
		} catch (Exception e) {
		}
	}

	public static void deleteJob(int id) {
		try {
			ContentResolver cr = mContext.getContentResolver();
			cr.delete(ContentUris.withAppendedId(CONTENT_URI, id), null, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns null when no row has this id or the query fails.
	 */
	public static Job find(int id) {
		try {
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(ContentUris.withAppendedId(CONTENT_URI, id),
					null, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return new Job(c);
					}
				} finally {
					c.close();
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns an empty list, never null, when nothing is stored or the query fails.
	 */
	public static List<Job> getJobs() {
		List<Job> jobs = new ArrayList<Job>();
		try {
			ContentResolver cr = mContext.getContentResolver();
			Cursor c = cr.query(CONTENT_URI, null, null, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						jobs.add(new Job(c));
					}
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
		}
		return jobs;
	}
}
