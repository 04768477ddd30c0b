/*
 * Static helpers that move RecordInfo objects in and out of the record_info table through the
 * shared RecordDatabaseOpenHelper instance and the SQL in RecordInfoTable. Insert, delete and
 * query run on the caller's thread, while an update can instead be posted to TaskWorker's handler.
 * Rows are found and deleted by their date string but updated by their numeric id, so a caller
 * needs both values. A query rebuilds a RecordInfo from the row and also loads its thumbnail
 * bitmap from disk.
 */
package com.netease.cc.record.floatwindow.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.task.TaskWorker;
import com.netease.cc.record.util.LogUtils;

import java.io.File;

public class DBUtil {

    /**
     * 添加记录到数据库
     */
	public static final long addRecordInfoToDB(Context context, RecordInfo info) {
		SQLiteDatabase db = RecordDatabaseOpenHelper.getInstance(context).getWritableDatabase();
		// Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; info.id is
		// not set here, so the caller must store the returned id before updating.
		return RecordInfoTable.insert(db, info);
	}

	/**
	 * 从数据库中删除记录
	 * @param time 唯一标示
	 */
	public static final void deleteRecordInfoFromDB(Context context, String time) {
		SQLiteDatabase db = RecordDatabaseOpenHelper.getInstance(context).getWritableDatabase();
		RecordInfoTable.delete(db, time);
	}

	/**
	 * 异步更新数据库
	 */
	public static final void updateRecordInfoToDBAsync(final Context context, final RecordInfo info) {
	    // The Runnable keeps a reference to info, so the fields are read when the task runs, not
	    // when it is posted.
	    TaskWorker.getHandler().post(new Runnable() {
	        public void run() {
	            DBUtil.updateRecordInfoToDB(context, info);
	        }
	    });
	}

	/**
	 * 更新数据库
	 */
	public static final void updateRecordInfoToDB(Context context, RecordInfo info) {
	    RecordDatabaseOpenHelper helper = RecordDatabaseOpenHelper.getInstance(context);
	    SQLiteDatabase db = helper.getWritableDatabase();

	    // Only these eight columns are written; date, thumbnail path and save path keep their
	    // stored values.
	    ContentValues values = new ContentValues();
	    values.put(RecordInfoTable.COLUMN_RECORD_ID, info.recordId);
	    values.put(RecordInfoTable.COLUMN_TITLE, info.title);
	    values.put(RecordInfoTable.COLUMN_DESC, info.desc);
	    values.put(RecordInfoTable.COLUMN_STATE, info.state);
	    values.put(RecordInfoTable.COLUMN_UPLOAD_PROGRESS, info.progress);
        values.put(RecordInfoTable.COLUMN_URL, info.url);
        values.put(RecordInfoTable.COLUMN_FLV, info.flv);
        values.put(RecordInfoTable.COLUMN_M3U8, info.m3u8);

	    // Matches on info.id, so info must come from a query or carry the id returned by insert;
	    // with the default id 0 no AUTOINCREMENT row matches (they start at 1), rc is 0 and the
	    // failure is logged.
	    long rc = RecordInfoTable.update(db, info.id, values);
	    if (rc <= 0) {
	        LogUtils.fastLog("update recordInfo to db failed.");
	    } else {
	        LogUtils.fastLog("update recordInfo to db succeeded.");
	    }
	}

	/**
	 * 根据时间获取录制信息
	 */
	public static final RecordInfo queryRecordInfoByTime(Context context, String time) {
		RecordInfo recordInfo = null;
		SQLiteDatabase db = RecordDatabaseOpenHelper.getInstance(context).getReadableDatabase();
		// The time is compared with the date column as text; if several rows share that date, only
		// the first one is read below.
		Cursor cursor = RecordInfoTable.queryByTime(db, time);
		recordInfo = new RecordInfo();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			recordInfo.id = cursor.getInt(cursor.getColumnIndex(RecordInfoTable.COLUMN_ID));
			recordInfo.recordId = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_RECORD_ID));
			recordInfo.title = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_TITLE));
			recordInfo.desc = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_DESC));
			recordInfo.date = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_DATE));
			recordInfo.state = cursor.getInt(cursor.getColumnIndex(RecordInfoTable.COLUMN_STATE));
			recordInfo.captruePath = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_THUMBNAIL_PATH));
			recordInfo.progress = cursor.getFloat(cursor.getColumnIndex(RecordInfoTable.COLUMN_UPLOAD_PROGRESS));
			recordInfo.url = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_URL));
			recordInfo.flv = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_FLV));
			recordInfo.m3u8 = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_M3U8));
			recordInfo.savePath = cursor.getString(cursor.getColumnIndex(RecordInfoTable.COLUMN_SAVE_PATH));

			// A thumbnail is decoded only when the stored path is non-empty and names an existing
			// regular file; otherwise thumbnail stays null.
			File bmpFile = new File(recordInfo.captruePath);
			if (!recordInfo.captruePath.isEmpty() && bmpFile != null && bmpFile.isFile()) {
				recordInfo.thumbnail = BitmapFactory.decodeFile(recordInfo.captruePath);
			}

			// The cursor is closed in both branches, and the method returns null when no row
			// matches.
			cursor.close();
		} else {
		    cursor.close();
		    recordInfo = null;
		}
		
		return recordInfo;
	}
}
