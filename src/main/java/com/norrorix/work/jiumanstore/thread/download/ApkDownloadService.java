/*
 * Starts an APK download whenever the service is started. It first makes sure the comics storage
 * directory exists. It then rebuilds the download URL and total size from saved preferences and
 * hands them to an ApkDownloader, whose thread does the transfer.
 */
package com.norrorix.work.jiumanstore.thread.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.norrorix.work.jiumanstore.bean.ApkInfo;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import java.io.File;

/**
 * App下载服务
 */
public class ApkDownloadService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Only started use is supported; binding gets no interface.
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String comicsPath = StoragePath
				.getMComicsPath(ApkDownloadService.this);
		File comicsDir = new File(comicsPath);
		if (!comicsDir.exists()) {
			comicsDir.mkdirs();
		}
		Context context=getApplicationContext();
		ApkInfo apkInfo = new ApkInfo();
		// With nothing saved, the path is empty and the size is 0.
		apkInfo.apkPath = PreferenceHelper.getInstance().getString(context,
				"apkPath", "");
		apkInfo.apkSize = PreferenceHelper.getInstance().getLong(context,
				"apkSize", 0L);
		new ApkDownloader(context, apkInfo)
				.startDownload();
		// If the process is killed, the system restarts the service with the same intent.
		return Service.START_REDELIVER_INTENT;
	}
}
