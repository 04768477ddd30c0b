/*
 * Holds the record_info schema and the raw SQL for it as static methods that take an open
 * SQLiteDatabase and return what the Android call returns. The date string is the key for delete
 * and queryByTime, while update matches the numeric id. The column-name constants are shared with
 * DBUtil, which maps them to and from RecordInfo fields, so renaming one changes both sides.
 */
package com.netease.cc.record.floatwindow.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.netease.cc.record.floatwindow.model.RecordInfo;

public class RecordInfoTable {

	public static final String TABLE_NAME = "record_info";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_RECORD_ID = "rid";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DESC = "desc";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_THUMBNAIL_PATH = "thumbnail";
	public static final String COLUMN_UPLOAD_PROGRESS = "progress";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_FLV = "flv";
	public static final String COLUMN_M3U8 = "m3u8";
	public static final String COLUMN_SAVE_PATH = "save_path";

	/**
	 * id is AUTOINCREMENT, so ids start at 1 and are not reused; columns left out of an insert get
	 * '' or 0.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( "
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
			+ COLUMN_RECORD_ID + " TEXT DEFAULT '', "
			+ COLUMN_TITLE + " TEXT DEFAULT '', " 
			+ COLUMN_DESC + " TEXT DEFAULT '', "
			+ COLUMN_STATE + " INTEGER DEFAULT 0, "
			+ COLUMN_THUMBNAIL_PATH + " TEXT DEFAULT '', " 
			+ COLUMN_DATE + " TEXT DEFAULT '', "
			+ COLUMN_UPLOAD_PROGRESS + " REAL DEFAULT 0, " 
			+ COLUMN_URL + " TEXT DEFAULT '', " 
			+ COLUMN_FLV + " TEXT DEFAULT '', " 
			+ COLUMN_M3U8 + " TEXT DEFAULT '', " 
			+ COLUMN_SAVE_PATH + " TEXT DEFAULT '');";

	/**
	 * date is TEXT, so "newest first" holds only if the date strings sort lexically in time order.
	 */
	private static final String QUERY_ALL = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + COLUMN_DATE + " DESC";

	
	public static void createTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SQL);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public static Cursor getAllRecordInfo(SQLiteDatabase db) {
		return db.rawQuery(QUERY_ALL, null);
	}

	public static int update(SQLiteDatabase db, long id, ContentValues values) {
		int rc = 0;

		// id is passed as a parameter of the clause. Returns the number of rows changed, 0 when
		// none match.
		rc = db.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });

		return rc;
	}

	/**
	 * id is not put, so SQLite assigns it; returns that row id, or -1 on failure.
	 */
	public static long insert(SQLiteDatabase db, RecordInfo info) {
		long rc = 0;
		ContentValues values = new ContentValues();

		values.put(COLUMN_RECORD_ID, info.recordId);
		values.put(COLUMN_TITLE, info.title);
		values.put(COLUMN_DESC, info.desc);
		values.put(COLUMN_STATE, info.state);
		values.put(COLUMN_THUMBNAIL_PATH, info.captruePath);
		values.put(COLUMN_DATE, info.date);
		values.put(COLUMN_UPLOAD_PROGRESS, info.progress);
		values.put(COLUMN_URL, info.url);
		values.put(COLUMN_FLV, info.flv);
		values.put(COLUMN_M3U8, info.m3u8);
		values.put(COLUMN_SAVE_PATH, info.savePath);

		rc = db.insert(TABLE_NAME, null, values);

		return rc;
	}

	public static int delete(SQLiteDatabase db, String time) {
		int rc = 0;

		// Returns the number of rows removed; every row with an equal date is deleted.
		rc = db.delete(TABLE_NAME, COLUMN_DATE + "=? ", new String[] { time });

		return rc;
	}

	public static Cursor queryByTime(SQLiteDatabase db, String time) {
		Cursor cursor = null;
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_DATE + " = ?;";

		// String.valueOf turns a null time into the text "null", which is matched as a literal
		// date rather than raising an error; the caller must close the cursor.
		cursor = db.rawQuery(sql, new String[] { String.valueOf(time) });

		return cursor;
	}
}
