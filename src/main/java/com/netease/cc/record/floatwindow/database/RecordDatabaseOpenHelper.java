/*
 * Lazily creates and keeps one SQLiteOpenHelper for the database "record-db" at version 1, so the
 * Context from the first getInstance call is the one it holds; onCreate builds the record_info
 * table when the database file is first made.
 */
package com.netease.cc.record.floatwindow.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecordDatabaseOpenHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "record-db";
	private static final int mVersion = 1;
	private static RecordDatabaseOpenHelper mInstance = null;

	private RecordDatabaseOpenHelper(Context context) {
		super(context, DB_NAME, null, mVersion);
	}

	public static RecordDatabaseOpenHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new RecordDatabaseOpenHelper(context);
		}
		
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		RecordInfoTable.createTable(db);
	}

	/**
	 * Runs only if mVersion rises above the stored version, and it does nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
