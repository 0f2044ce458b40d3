/*
 * Opens the app's SQLite database file "jiumanwork.db" at schema version 2 and creates the t_users
 * and t_apks tables. One shared instance is handed out through getInstance, and both DAOs reach
 * the database through it.
 */
package com.norrorix.work.jiumanstore.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	public DatabaseHelper(Context context) {
		// The version number 2 here is what triggers onUpgrade on databases created at a lower
		// version.
		super(context, "jiumanwork.db", null, 2);
	}

	public static DatabaseHelper getInstance(Context context) {

		if(instance == null){
			instance=new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// The "if not exists" clauses let onUpgrade call this method again without touching a
		// table that is already there.
		db.execSQL("create table if not exists t_users(_id integer PRIMARY KEY AUTOINCREMENT,userid text,"
				+"realuserid text,account text,password integer,identity integer,adid integer,name text,"
				+"address text,avatarimage text,avatarimagepath text,avatarimagepre text,sex text,"
				+"phone text,wechat text,reallypassword text,time text,unionid text,"
				+"bindmobile integer,hasownerroom integer,hasotherroom integer,bindrid integer, expired integer)");

		db.execSQL("create table if not exists t_apks(_id integer PRIMARY KEY AUTOINCREMENT,apkpath text,"
				+"provalue integer,completesize text,apksize text,isregular integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only t_apks is dropped, so on upgrade the stored APK progress is lost while t_users and
		// its rows survive the following onCreate.
		db.execSQL("DROP TABLE IF EXISTS t_apks");
		onCreate(db);
	}


}
