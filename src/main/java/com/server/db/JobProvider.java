/*
 * Exposes one database table through a ContentProvider, where each query, update and delete
 * targets JobDb.TABLE and a URI ending in an id is narrowed to that one row. insert returns the
 * new row's URI, built by appending the id to the caller's URI.
 */
package com.server.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class JobProvider extends ContentProvider {
	private JobDb db;

	@Override
	public boolean onCreate() {
		db = new JobDb(getContext());
		return true;
	}

	/**
	 * A URI with more than one path segment, such as jobs/5, names a single row, while a bare
	 * collection URI has only one segment.
	 */
	private static boolean isItem(Uri uri) {
		return uri.getPathSegments().size() > 1;
	}

	/**
	 * For a row URI the caller's selection is discarded and replaced by an id match, so a caller's
	 * selection only applies to collection URIs.
	 */
	private static String where(Uri uri, String selection) {
		return isItem(uri) ? JobUtils.Columns.ID + "=?" : selection;
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		// The last path segment becomes the only argument, so jobs/5 gives the filter id=? with
		// the argument 5.
		return isItem(uri) ? new String[] { uri.getLastPathSegment() } : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return db.getReadableDatabase().query(JobDb.TABLE, projection,
				where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.getWritableDatabase().insert(JobDb.TABLE, null, values);
		// A negative id means the insert failed, and it is returned as a null URI rather than a
		// row URI.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return db.getWritableDatabase().update(JobDb.TABLE, values,
				where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.getWritableDatabase().delete(JobDb.TABLE,
				where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
