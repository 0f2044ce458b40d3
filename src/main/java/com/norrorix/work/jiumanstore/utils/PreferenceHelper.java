/*
 * Reads and writes SharedPreferences values of String, int, long and boolean type, each kept in a
 * preferences file named after its own key. Writes go through apply, so they reach memory at once
 * and disk in the background. With a null context the writers do nothing and the readers return
 * the default they were given. StoragePath stores its parent directory through this class.
 */
package com.norrorix.work.jiumanstore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的工具类
 */
public class PreferenceHelper {
	
	public static PreferenceHelper instance;
	
	/**
	 * Lazily creates the shared instance; the helper holds no state of its own.
	 */
	public static PreferenceHelper getInstance(){
		
		if(instance == null){
			instance = new PreferenceHelper();
		}
		return instance;
	}
	
	public void putBoolean(Context context, String key, boolean value){
		
		if (context != null) {
			
			// The key names both the preferences file and the entry inside it, so a read must use
			// the same key to find the value.
			SharedPreferences preferences = context
					.getSharedPreferences(key,
							Activity.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			// 提交当前数据  
			editor.apply();  
		}
		return;
	}
	
	public void putString(Context context, String key, String value){
		
		if (context != null) {
			
			SharedPreferences preferences = context
					.getSharedPreferences(key,
							Activity.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			// 提交当前数据  
			editor.apply();  
		}
		return;
	}
	
	public String getString(Context context, String key, String value) {

		if (context != null) {
			
			SharedPreferences preferences = context.getSharedPreferences(key, Activity.MODE_PRIVATE);

			// The third argument is returned when the key has never been written.
			return preferences.getString(key, value);
		}
		
		return value;
	}
	
	public void putInt(Context context, String key, int value){
		
		if (context != null) {
			
			SharedPreferences preferences = context
					.getSharedPreferences(key,
							Activity.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt(key, value);
			// 提交当前数据  
			editor.apply();  
		}
		return;
	}
	
	public int getInt(Context context, String key, int value) {

		if (context != null) {
			
			SharedPreferences preferences = context.getSharedPreferences(key, Activity.MODE_PRIVATE);

			return preferences.getInt(key, value);
		}
		
		return value;
	}
	
	public void putLong(Context context, String key, long value){
		
		if (context != null) {
			
			SharedPreferences preferences = context.getSharedPreferences(key, Activity.MODE_PRIVATE);
			
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(key, value);
			// 提交当前数据  
			editor.apply();  
		}
		return;
	}
	
	public long getLong(Context context, String key, long value) {

		if (context != null) {
			
			SharedPreferences preferences = context.getSharedPreferences(key, Activity.MODE_PRIVATE);

			return preferences.getLong(key, value);
		}
		
		return value;
	}
}
