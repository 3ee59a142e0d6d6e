/*
 * Creates and upgrades the local SQLite database, which holds one table, video_study_record_table,
 * with userId and url text columns and an integer studyState.
 */
package com.melvalix.qyteacher.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	public static String DBNAME = "qystudent.db";
	public static int VERSION = 1;
	public static final String VIDEO_STUDY_RECORD_TABLE = "video_study_record_table";

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version increase drops the table, so all stored study records are lost before
		// onCreate rebuilds it empty.
		if (newVersion>oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+VIDEO_STUDY_RECORD_TABLE);
			onCreate(db);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createVideoStudyRecordTable(db);
	}
	
	private void createVideoStudyRecordTable(SQLiteDatabase db) {
		db.execSQL("create table if not exists "+VIDEO_STUDY_RECORD_TABLE+" (userId varchar(255) NOT NULL, url varchar(255) NOT NULL, studyState int(10) )");
	}

}
