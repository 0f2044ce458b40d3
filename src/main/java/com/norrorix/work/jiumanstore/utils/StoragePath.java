/*
 * Derives the app's storage directories from one parent path kept in preferences under
 * "mParentPath". Every getter appends to getParentPath, so each result ends in a separator, and
 * each call reads the preference again. The parent is joined with no separator added, so it needs
 * a trailing one of its own; until setParentPath runs it is empty and paths come out relative,
 * such as "northwind/work/".
 */
package com.norrorix.work.jiumanstore.utils;

import android.content.Context;

import java.io.File;

/**
 * 手机存储路径
 */
public class StoragePath {

	/**
	 * Stored as given; for example "/x/" makes getWorkPath return "/x/northwind/work/".
	 */
	public static void setParentPath(Context context, String value) {
		PreferenceHelper.getInstance().putString(context, "mParentPath", value);
	}

	/**
	 * 返回总目录
	 */
	public static String getParentPath(Context context) {
		return PreferenceHelper.getInstance().getString(context, "mParentPath", "");
	}

	/**
	 * 返回work/总目录
	 */
	public static String getWorkPath(Context context) {
		return getParentPath(context) + "northwind/work/";
	}

	/**
	 * 下载apk的目录
	 */
	public static String getApkPath(Context context) {
		return getWorkPath(context) + "apk/";
	}

	/**
	 * 返回mcomics/总目录
	 */
	public static String getMComicsPath(Context context) {
		return getParentPath(context) + "northwind/mcomics/";
	}

	/**
	 * 返回work/cache/总目录
	 */
	public static String getCachePath(Context context) {
		return getWorkPath(context) + "cache/";
	}

	/**
	 * 返回work/datas/musics/总目录
	 */
	public static String getMusicPath(Context context) {
		return getWorkPath(context) + "datas/musics/";
	}

	/**
	 * 返回work/datas/bgimg/总目录
	 */
	public static String getBgImagePath(Context context) {
		return getWorkPath(context) + "datas/bgimg/";
	}

	/**
	 * 返回work/images/总目录
	 */
	public static String getImagesPath(Context context) {
		// File.separator is "/" on Android, so this ends like its siblings.
		return getWorkPath(context) + "images" + File.separator;
	}

	/**
	 * 返回work/attach/总目录
	 */
	public static String getAttachPath(Context context) {
		return getWorkPath(context) + "attach/";
	}

	/**
	 * 返回work/cache/images/目录
	 */
	public static String getImageCachePath(Context context) {
		// Nested under the cache directory: parent + "northwind/work/cache/images/".
		return getCachePath(context) + "images/";
	}

	/**
	 * 下载目录（apk）
	 */
	public static String getDownloadPath(Context context) {
		// Same directory as getApkPath.
		return getApkPath(context);
	}

	/**
	 * 返回work/temp/目录
	 */
	public static String getTempPath(Context context) {
		return getWorkPath(context) + "temp/";
	}

	/**
	 * 返回work/log/目录
	 */
	public static String getLogPath(Context context) {
		return getWorkPath(context) + "log/";
	}

	/**
	 * 返回work/audio/目录
	 */
	public static String getAudioPath(Context context) {
		return getWorkPath(context) + "audio/";
	}

	/**
	 * 返回work/video/目录
	 */
	public static String getVideoPath(Context context) {
		return getWorkPath(context) + "video/";
	}
}
