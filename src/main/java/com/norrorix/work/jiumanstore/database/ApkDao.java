/*
 * Keeps the record of one APK file and its download progress in the t_apks table, through the
 * shared DatabaseHelper. saveApkInfo clears the table before inserting, so while only these
 * methods write to it the table holds at most one row. updateApkProgress, getApkInfo and hasApk
 * all read or change that row. Every data method is synchronized on the single instance.
 */
package com.norrorix.work.jiumanstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norrorix.work.jiumanstore.bean.ApkInfo;

public class ApkDao {
	private static ApkDao instance;
	/**
	 * Static, so every instance uses the same DatabaseHelper singleton and therefore the same
	 * database file as UserDao.
	 */
	private static DatabaseHelper dbHelper;

	private ApkDao(Context context) {

		dbHelper=DatabaseHelper.getInstance(context);

	}

	public static ApkDao getInstance(Context context) {

		if(instance == null){
			instance = new ApkDao(context);
		}
		return instance;
	}

	public synchronized void saveApkInfo(ApkInfo apkInfo){

		// Clearing first keeps the table at one row, which the unconditional update and the
		// single-row reads rely on.
		clearApks();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("apkpath", apkInfo.apkPath);
		// Progress starts at zero for each new file.
		values.put("completesize", 0);
		values.put("provalue", 0);
		values.put("apksize", apkInfo.apkSize);
		db.insert("t_apks", "_id", values);

	}

	public synchronized void clearApks(){

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("t_apks", null, null);

	}

	/**
	 * Returns an ApkInfo with default fields when the table is empty; otherwise the last row fills
	 * it.
	 */
	public synchronized ApkInfo getApkInfo(){

		ApkInfo apkInfo = new ApkInfo();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_apks", null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToLast();
				apkInfo.apkPath = cursor.getString(cursor.getColumnIndex("apkpath"));
				apkInfo.apkSize = cursor.getLong(cursor.getColumnIndex("apksize"));
				apkInfo.proValue = cursor.getInt(cursor.getColumnIndex("provalue"));
				apkInfo.completeSize = cursor.getLong(cursor.getColumnIndex("completesize"));
			}
			cursor.close();
		}

		return apkInfo;

	}

	public synchronized void updateApkProgress(long completeSize,int proValue){

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("completesize", completeSize);
		values.put("provalue", proValue);
		// With no where clause this updates every row, which is the single saved row.
		db.update("t_apks", values, null, null);

	}

	public synchronized boolean hasApk(){

		boolean hasApk = false;

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_apks", null);
		if(cursor!=null){
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				// A row saved with apkSize 0 still makes this return false.
				if(cursor.getLong(cursor.getColumnIndex("apksize")) != 0){
					hasApk = true;
				}
			}
			cursor.close();
		}

		return hasApk;
	}
}
