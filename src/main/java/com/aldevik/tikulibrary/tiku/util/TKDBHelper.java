/*
 * Opens the library's SQLite database under a fixed name and version and defines its eight tables.
 * Two hold time records and saved answers per user and paper. Three are collection tables for
 * exam, resolution and error items with identical columns. The last three hold answer,
 * correct-answer and exam-point rows keyed by question id. onUpgrade drops every table and runs
 * onCreate again, so any version increase discards all stored rows.
 */
package com.aldevik.tikulibrary.tiku.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TKDBHelper extends SQLiteOpenHelper
{
	private static String dbName = "tk_database";     //数据库名字
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database, which
     * wipes and rebuilds every table.
     */
    private static int dbVersion = 13;
    
	public TKDBHelper(Context _context)
	{
		super(_context, dbName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// time_record and user_answers have no key, so the schema does not stop duplicate rows for
		// one user and paper.
		String sql = "create table if not exists time_record(user_id varchar(255), paper_id varchar(255), time long)";
        db.execSQL(sql);
        sql = "create table if not exists user_answers(user_id varchar(255), paper_id varchar(255), question_id varchar(255), user_answers longtext)";
        db.execSQL(sql);
        // exam_collect, resolution_collect and error_collect share one column list; user_id ties
        // each row to a user.
        sql = "create table if not exists exam_collect(_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_name varchar(255), paper_id varchar(255), question_id varchar(255), question_type int, question_index int, question_num int, question_sum int, topic longtext, explanation longtext, difficulty varchar(255), comment longtext, is_complex int, complex_topic longtext, user_id varchar(255), image_path longtext)";
        db.execSQL(sql);
        sql = "create table if not exists resolution_collect(_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_name varchar(255), paper_id varchar(255), question_id varchar(255), question_type int, question_index int, question_num int, question_sum int, topic longtext, explanation longtext, difficulty varchar(255), comment longtext, is_complex int, complex_topic longtext, user_id varchar(255), image_path longtext)";
        db.execSQL(sql);
        sql = "create table if not exists error_collect(_id INTEGER PRIMARY KEY AUTOINCREMENT, paper_name varchar(255), paper_id varchar(255), question_id varchar(255), question_type int, question_index int, question_num int, question_sum int, topic longtext, explanation longtext, difficulty varchar(255), comment longtext, is_complex int, complex_topic longtext, user_id varchar(255), image_path longtext)";
        db.execSQL(sql);
		sql = "create table if not exists answers(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id varchar(255), answer varchar(255))";
        db.execSQL(sql);
        sql = "create table if not exists correct_answers(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id varchar(255), answer varchar(255))";
        db.execSQL(sql);
        sql = "create table if not exists exam_points(_id INTEGER PRIMARY KEY AUTOINCREMENT, question_id varchar(255), point varchar(255))";
        db.execSQL(sql);
	}
	
	

	@Override
	public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) 
	{
		// SQLiteOpenHelper only calls onUpgrade for a higher version, so this check holds here; a
		// downgrade goes to onDowngrade, which throws by default.
		if(newVersion>oldVersion){
			String sql = "drop table if exists time_record";
			_db.execSQL(sql);
			sql = "drop table if exists user_answers";
			_db.execSQL(sql);
			sql = "drop table if exists exam_collect";
			_db.execSQL(sql);
			sql = "drop table if exists resolution_collect";
			_db.execSQL(sql);
			sql = "drop table if exists error_collect";
			_db.execSQL(sql);
			sql = "drop table if exists answers";
			_db.execSQL(sql);
			sql = "drop table if exists correct_answers";
			_db.execSQL(sql);
			sql = "drop table if exists exam_points";
			_db.execSQL(sql);
	        // Recreating after the drops leaves empty tables with the current schema.
	        onCreate(_db);
		}
	}

}
