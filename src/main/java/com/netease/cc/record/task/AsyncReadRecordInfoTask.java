/*
 * Loads every saved recording row from the local database on a background thread and hands each
 * one to the float window's record list on the UI thread. doInBackground walks the cursor, builds
 * a RecordInfo per row and publishes it. onProgressUpdate runs on the main thread and passes each
 * published record to RecordFloatWindowService.updater. The progress channel carries records, not
 * percentages, so the list fills in row by row while reading continues.
 */
package com.netease.cc.record.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.netease.cc.record.floatwindow.database.RecordDatabaseOpenHelper;
import com.netease.cc.record.floatwindow.database.RecordInfoTable;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;

import java.io.File;

/**
 * 异步读取数据库中的记录信息，并逐条交给RecordFloatWindowService的updater
 */
@SuppressLint("NewApi")
public class AsyncReadRecordInfoTask extends AsyncTask<Void, RecordInfo, Void> {

	private Context mContext = null;

	public AsyncReadRecordInfoTask(Context context) {
		mContext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {

		SQLiteDatabase db = RecordDatabaseOpenHelper.getInstance(mContext).getReadableDatabase();
		Cursor cursor = RecordInfoTable.getAllRecordInfo(db);

		// Column positions are looked up once before the loop, so each row is read by index rather
		// than by name.
		int idIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_ID);
		int ridIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_RECORD_ID);
		int titleIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_TITLE);
		int descIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_DESC);
		int stateIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_STATE);
		int dateIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_DATE);
		int capturePathIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_THUMBNAIL_PATH);
		int progressIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_UPLOAD_PROGRESS);
		int urlIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_URL);
		int flvIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_FLV);
		int m3u8Index = cursor.getColumnIndex(RecordInfoTable.COLUMN_M3U8);
		int savePathIndex = cursor.getColumnIndex(RecordInfoTable.COLUMN_SAVE_PATH);

		while (cursor.moveToNext()) {
			RecordInfo info = new RecordInfo();
			info.id = cursor.getInt(idIndex);
			info.recordId = cursor.getString(ridIndex);
			info.title = cursor.getString(titleIndex);
			info.desc = cursor.getString(descIndex);
			info.state = cursor.getInt(stateIndex);
			info.date = cursor.getString(dateIndex);
			info.captruePath = cursor.getString(capturePathIndex);
			info.progress = cursor.getFloat(progressIndex);
			info.url = cursor.getString(urlIndex);
			info.flv = cursor.getString(flvIndex);
			info.m3u8 = cursor.getString(m3u8Index);
			info.savePath = cursor.getString(savePathIndex);

			// Size is not stored in the table; it is taken from the file on disk. It stays at
			// RecordInfo's default when the path is empty or does not name a regular file.
			if (!info.savePath.isEmpty()) {
				File file = new File(info.savePath);
				if (file != null && file.isFile()) {
					info.size = file.length();
				}
			}

			// Each row gets its own RecordInfo, so the object handed to the UI thread is not
			// touched again by this loop.
			publishProgress(info);
		}

		cursor.close();

		return null;
	}

	@Override
	protected void onProgressUpdate(RecordInfo... info) {
		RecordFloatWindowService.updater(mContext).addRecordFromDB(mContext, info[0]);
	}

}
