/*
 * Stores and loads user profiles in the t_users table through the shared DatabaseHelper. saveUser
 * first deletes any row with the same user id and then inserts, so each user id ends up with one
 * row while only this class writes the table. getUser reads that row back field by field, and
 * deleteUser removes it. All three data methods are synchronized on the instance.
 */
package com.norrorix.work.jiumanstore.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.utils.DateUtil;

public class UserDao {
	private static UserDao instance;
	/**
	 * Static and shared with ApkDao through the DatabaseHelper singleton.
	 */
	private static DatabaseHelper dbHelper;

	/**
	 * Public, so callers can also build instances beside the one held by getInstance; every
	 * instance still uses the same helper.
	 */
	public UserDao(Context context) {

		dbHelper=DatabaseHelper.getInstance(context);

	}
	public static UserDao getInstance(Context context) {

		if(instance == null){
			instance = new UserDao(context);
		}
		return instance;
	}

	public synchronized void saveUser(UserInfo user){

		// Running the delete before the insert keeps a single row per user id, so a second save
		// replaces the first rather than adding to it.
		deleteUser(user.mUserId);//删除原本存有的

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("realuserid", user.mRealUserId);
		values.put("userid", user.mUserId);
		values.put("identity", user.mIdentity);
		values.put("account", user.mAccount);
		values.put("password", user.mPassword);
		// The password itself is not kept on the phone.
		values.put("reallypassword", "");
		// The stored time is the moment of saving, not any time taken from the UserInfo object.
		values.put("time", DateUtil.getCurrentTime());
		values.put("name", user.mName);
		values.put("avatarimage", user.mAvatarImage);
		values.put("avatarimagepath", user.mAvatarImagePath);
		values.put("avatarimagepre", user.mAvatarImagePre);
		values.put("address", user.mAddress);
		values.put("sex", user.mSex);
		values.put("phone", user.mPhone);
		values.put("wechat", user.mWeChat);
		values.put("bindmobile", user.mBindmobile);
		values.put("expired", user.mExpired);
		values.put("hasownerroom", user.mHasOwnerRoom);
		values.put("hasotherroom", user.mHasOtherRoom);
		values.put("bindrid", user.mBindrId);
		values.put("unionid", user.mUnionId);
		values.put("adid", user.mAdId);
		db.insert("t_users", "_id", values);

	}

	public synchronized void deleteUser(String userid){

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// String.valueOf turns a null id into the text "null", so a null argument deletes only
		// rows whose userid is that text.
		db.delete("t_users", "userid=?", new String[]{String.valueOf(userid)});

	}


	/**
	 * Returns a UserInfo with default fields when no row matches, so callers cannot tell a missing
	 * user from an empty one by the return value being null.
	 */
	public synchronized UserInfo getUser(String userid){

		UserInfo user = new UserInfo();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from t_users where userid=?", new String[]{userid});
		if(cursor!=null){
			if(cursor.getCount()>0){
				// If several rows share the id, the last one in the result is used.
				cursor.moveToLast();
				// Each column is read in its own try block, so a column that fails to read leaves
				// just that field at its default and logs the error, while the remaining fields
				// are still filled.
				try {
					user.mUserId = cursor.getString(cursor.getColumnIndex("userid"));
				}catch (Exception e){
					Log.d("www.store.example","userid"+e.toString());
				}
				try {
					user.mRealUserId = cursor.getString(cursor.getColumnIndex("realuserid"));
					// A null realuserid is turned into an empty string, so callers can use the
					// field without a null check.
					if(user.mRealUserId == null){
						user.mRealUserId = "";
					}
				}catch (Exception e){
					Log.d("www.store.example","realuserid"+e.toString());
				}
				try {
					user.mIdentity = cursor.getInt(cursor.getColumnIndex("identity"));
				}catch (Exception e){
					Log.d("www.store.example","identity"+e.toString());
				}
				try {
					user.mAccount = cursor.getString(cursor.getColumnIndex("account"));
				}catch (Exception e){
					Log.d("www.store.example","account"+e.toString());
				}
				try {
					user.mPassword = cursor.getInt(cursor.getColumnIndex("password"));
				}catch (Exception e){
					Log.d("www.store.example","password"+e.toString());
				}
				try {
					user.mReallyPassword = cursor.getString(cursor.getColumnIndex("reallypassword"));
					// Like realuserid, a null value here becomes an empty string.
					if(user.mReallyPassword == null){
						user.mReallyPassword = "";
					}
				}catch (Exception e){
					Log.d("www.store.example","reallypassword"+e.toString());
				}
				try {
					user.mAdId = cursor.getInt(cursor.getColumnIndex("adid"));
				}catch (Exception e){
					Log.d("www.store.example","adid"+e.toString());
				}
				try {
					user.mName = cursor.getString(cursor.getColumnIndex("name"));
				}catch (Exception e){
					Log.d("www.store.example","name"+e.toString());
				}
				try {
					user.mTime = cursor.getString(cursor.getColumnIndex("time"));
				}catch (Exception e){
					Log.d("www.store.example","time"+e.toString());
				}
				try {
					user.mAddress = cursor.getString(cursor.getColumnIndex("address"));
				}catch (Exception e){
					Log.d("www.store.example","address"+e.toString());
				}
				try {
					user.mSex = cursor.getString(cursor.getColumnIndex("sex"));
				}catch (Exception e){
					Log.d("www.store.example","sex"+e.toString());
				}
				try {
					user.mPhone = cursor.getString(cursor.getColumnIndex("phone"));
				}catch (Exception e){
					Log.d("www.store.example","phone"+e.toString());
				}
				try {
					user.mUnionId = cursor.getString(cursor.getColumnIndex("unionid"));
				}catch (Exception e){
					Log.d("www.store.example","unionid"+e.toString());
				}
				try {
					user.mWeChat = cursor.getString(cursor.getColumnIndex("wechat"));
				}catch (Exception e){
					Log.d("www.store.example","wechat"+e.toString());
				}
				try {
					user.mBindmobile = cursor.getInt(cursor.getColumnIndex("bindmobile"));
				}catch (Exception e){
					Log.d("www.store.example","bindmobile"+e.toString());
				}
				try {
					user.mExpired = cursor.getInt(cursor.getColumnIndex("expired"));
				}catch (Exception e){
					Log.d("www.store.example","expired"+e.toString());
				}
				try {
					user.mHasOwnerRoom = cursor.getInt(cursor.getColumnIndex("hasownerroom"));
				}catch (Exception e){
					Log.d("www.store.example","hasownerroom"+e.toString());
				}
				try {
					user.mHasOtherRoom = cursor.getInt(cursor.getColumnIndex("hasotherroom"));
				}catch (Exception e){
					Log.d("www.store.example","hasotherroom"+e.toString());
				}
				try {
					user.mBindrId = cursor.getInt(cursor.getColumnIndex("bindrid"));
				}catch (Exception e){
					Log.d("www.store.example","bindrid"+e.toString());
				}
				try {
					user.mAvatarImagePath = cursor.getString(cursor.getColumnIndex("avatarimagepath"));
				}catch (Exception e){
					Log.d("www.store.example","avatarimagepath"+e.toString());
				}
				try {
					user.mAvatarImagePre = cursor.getString(cursor.getColumnIndex("avatarimagepre"));
				}catch (Exception e){
					Log.d("www.store.example","avatarimagepre"+e.toString());
				}
				try {
					user.mAvatarImage =  cursor.getString(cursor.getColumnIndex("avatarimage"));
				}catch (Exception e){
					Log.d("www.store.example","avatarimage"+e.toString());
				}

			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}

		return user;

	}
}
