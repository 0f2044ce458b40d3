/*
 * Reports the device's model and brand strings straight from android.os.Build.
 */
package com.norrorix.work.jiumanstore.utils;

import android.os.Build;

/**
 * 设备信息
 */
public class DeviceInfo {

	/**
	 * 返回设备型号
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 返回设备品牌
	 */
	public static String getBrand() {
		return Build.BRAND;
	}
}
