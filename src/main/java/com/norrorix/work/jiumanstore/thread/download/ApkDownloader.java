/*
 * Runs one resumable APK download and reports it through a single notification. The constructor
 * prepares the target file and decides whether to keep a partial file, based on the ApkDao record
 * and the file length. startDownload reloads the saved progress from ApkDao, registers a
 * DownloadThread under the download URL with the shared DownloadTaskManager, and starts it. The
 * thread writes bytes at the saved offset, stores progress and posts handler messages. Message 0
 * refreshes the progress notification; 1 finishes; 2 drops the task and starts the service again
 * so a fresh downloader resumes.
 */
package com.norrorix.work.jiumanstore.thread.download;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.bean.ApkInfo;
import com.norrorix.work.jiumanstore.database.ApkDao;
import com.norrorix.work.jiumanstore.utils.StoragePath;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 执行App下载线程
 */
@SuppressLint("NewApi")
public class ApkDownloader {
	private Context context;
	// APK下载地址
	private ApkInfo apkInfo = new ApkInfo();
	private String apkFilePath;
	// 文件下载管理
	private DownloadTaskManager taskManager;
	/**
	 * Messages run on the looper of the thread that built this object, not on the download thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showProgressNotification();
				break;
			case 1:
				// 下载完成
				if (taskManager.hasTask(apkInfo.apkPath)) {
					// The task is removed before the service stops, so a later start can register
					// the same URL again.
					taskManager.takeThread(apkInfo.apkPath);
				}
				context.stopService(new Intent(context,
						ApkDownloadService.class));
				// With the record cleared, the next constructor finds no saved APK, deletes the
				// file and starts from the given ApkInfo.
				ApkDao.getInstance(context).clearApks();
				showDoneNotification();
				break;
			case 2:
				// 下载出错，重新启动下载服务
				if (taskManager.hasTask(apkInfo.apkPath)) {
					taskManager.takeThread(apkInfo.apkPath);
				}
				// The restarted service builds a new ApkDownloader, which reloads the completeSize
				// last saved by updateApkProgress and resumes from there.
				context.startService(new Intent(context,
						ApkDownloadService.class));
				break;
			default:
				break;
			}
		}
	};
	private Notification notification;
	private NotificationManager notificationManager;
	private String appName;
	/**
	 * Shows at most one decimal: 42.0 formats as "42" and 37.46 as "37.5".
	 */
	private DecimalFormat percentFormat = new DecimalFormat("#.#");
	private final String startChannelId = "ApkDown_StartId";
	private final String startChannelName = "ApkDown_StartName";
	private final String downingChannelId = "ApkDown_IngId";
	private final String downingChannelName = "ApkDown_IngName";
	private final String doneChannelId = "ApkDown_DoneId";
	private final String doneChannelName = "ApkDown_DoneName";

	public ApkDownloader(Context context, ApkInfo apkInfo) {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		taskManager = DownloadTaskManager.getInstance();
		this.context = context;
		this.apkFilePath = StoragePath
				.getApkPath(context);
		this.apkInfo = apkInfo;
		appName = context.getResources().getString(R.string.app_name);
		showStartNotification();

		File file = new File(apkFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name is appended without a separator, so the directory path from StoragePath is
		// expected to end with one.
		apkFilePath = apkFilePath + "downloaded_app.apk";
		file = new File(apkFilePath);
		// A partial file is kept only when a saved record exists and the file is non-empty.
		// Otherwise the file is removed and the passed ApkInfo becomes the record that
		// startDownload will read back.
		if (!(ApkDao.getInstance(context).hasApk()) || file.length() == 0) {
			file.delete();
			ApkDao.getInstance(context).saveApkInfo(apkInfo);
		}
	}


	void showStartNotification() {
		// This uses the completeSize of the ApkInfo passed in, before startDownload swaps in the
		// saved record.
		float percent = (float) (apkInfo.completeSize * 100.0 / apkInfo.apkSize);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(
					startChannelId, startChannelName,
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			notification = new Notification.Builder(context, startChannelId)
					.setContentTitle(appName
							+ "("
							+ context.getResources().getString(
									R.string.jm_download_start_str) + ")")
					.setContentText(
							context.getResources().getString(
									R.string.jm_downloaded_str)
									+ "  "
									+ percentFormat.format(percent) + "%")
					.setSmallIcon(R.mipmap.icon_launcher).build();
		} else {
			notification = new Notification.Builder(context)
					.setContentTitle(appName
							+ "("
							+ context.getResources().getString(
									R.string.jm_download_start_str) + ")")
					.setContentText(
							context.getResources().getString(
									R.string.jm_downloaded_str)
									+ "  "
									+ percentFormat.format(percent) + "%")
					.setSmallIcon(R.mipmap.icon_launcher).build();
		}
		// Every notification here uses tag "APK_DOWNING" and id 0, so progress and done notices
		// replace this one.
		notificationManager.notify("APK_DOWNING", 0, notification);
	}

	/**
	 * 更新下载进度提示
	 */
	@SuppressWarnings("deprecation")
	void showProgressNotification() {
		float percent = (float) (apkInfo.completeSize * 100.0 / apkInfo.apkSize);
		// Progress is shown by giving the last built notification a custom layout. With defaults
		// at 0, updates make no default sound, vibration or light.
		notification.contentView = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		notification.defaults = 0;
		notification.contentView.setTextViewText(R.id.progressTextView, context
				.getResources().getString(R.string.jm_downloaded_str)
				+ "  "
				+ percentFormat.format(percent) + "%");
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(
				context, ApkDownloadService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentView.setTextViewText(
				R.id.titleTextView,
				appName
						+ "("
						+ context.getResources().getString(
								R.string.jm_download_str) + ")");
		// The bar runs from 0 to 100 with the percent truncated, so 37.9 shows as 37.
		notification.contentView.setProgressBar(R.id.progress, 100, (int) percent, false);
		notificationManager.notify("APK_DOWNING", 0, notification);
	}

	/**
	 * 显示完成提示
	 */
	void showDoneNotification() {
		Intent intent = new Intent(context, NotificationClickReceiver.class);
		intent.setAction("NotificationClickReceiver");
		// The tap broadcast carries the full path of the downloaded file to
		// NotificationClickReceiver.
		intent.putExtra("mApkPath", apkFilePath);
		intent.putExtra("type", 0);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(
					doneChannelId, doneChannelName,
					NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			notification = new Notification.Builder(context, doneChannelId)
					.setContentTitle(appName
							+ "("
							+ context.getResources().getString(
									R.string.jm_download_success_str) + ")")
					.setContentText("点击安装").setSmallIcon(R.mipmap.icon_launcher)
					.setContentIntent(pendingIntent).build();
		} else {
			notification = new Notification.Builder(context)
					.setContentTitle(appName
							+ "("
							+ context.getResources().getString(R.string.jm_download_success_str)
							+ ")").setContentText("点击安装")
					.setSmallIcon(R.mipmap.icon_launcher).setContentIntent(pendingIntent).build();
		}
		notificationManager.notify("APK_DOWNING", 0, notification);
		// When MainActivity has a live instance, installation starts at once; otherwise the
		// notification tap is the way in.
		if(MainActivity.getInstance() != null){
			MainActivity.getInstance().installApk(apkFilePath);
		}
	}

	/**
	 * 开始下载
	 */
	public void startDownload() {
		// Replaces the constructor's ApkInfo with the stored record, so completeSize reflects
		// progress saved by an earlier run.
		apkInfo = ApkDao.getInstance(context).getApkInfo();
		DownloadThread downloadThread = new DownloadThread();
		// The URL is the key that the handler later uses in hasTask and takeThread.
		taskManager.putTask(apkInfo.apkPath, downloadThread, this);
		downloadThread.start();
	}

	public class DownloadThread extends Thread {

		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			RandomAccessFile raf = null;
			try {
				conn = (HttpURLConnection) new URL(apkInfo.apkPath)
						.openConnection();
				conn.setConnectTimeout(1000 * 30);
				conn.setRequestMethod("GET");
				// Asks only for the missing bytes; for example, with 4096 of 10000 bytes saved
				// this sends "bytes=4096-10000".
				conn.setRequestProperty("Range", "bytes="
						+ apkInfo.completeSize + "-" + apkInfo.apkSize);
				// Mode "rwd" writes file content to storage synchronously on each write.
				raf = new RandomAccessFile(apkFilePath, "rwd");
				raf.seek(apkInfo.completeSize);
				is = conn.getInputStream();
				// Any status other than 206 is taken as the whole file, so both the counter and
				// the file position are reset to 0.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					// 服务器未按Range返回时，收到的是整个文件，从头写起
					apkInfo.completeSize = 0;
					raf.seek(0);
				}
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				long last = System.currentTimeMillis();
				while ((len = is.read(buffer)) != -1) {
					raf.write(buffer, 0, len);
					apkInfo.completeSize += len;
					// Progress is saved and shown at most once every 1.5 seconds, plus once when
					// the byte count reaches the full size.
					if (System.currentTimeMillis() - last >= 1500
							|| apkInfo.completeSize == apkInfo.apkSize) {
						last = System.currentTimeMillis();
						// The multiplication is done in long before dividing; for example,
						// 7,500,000 of 10,000,000 bytes gives 75.
						int progress = (int) (apkInfo.completeSize
								* 100 / apkInfo.apkSize);
						ApkDao.getInstance(context).updateApkProgress(
								apkInfo.completeSize, progress);
						handler.sendEmptyMessage(0);
					}
				}
				// Completion is signalled only when the byte count exactly equals the expected
				// size.
				if (apkInfo.completeSize == apkInfo.apkSize) {
					handler.sendEmptyMessage(1);
				}
			} catch (MalformedURLException e) {
				handler.sendEmptyMessage(2);
			} catch (ProtocolException e) {
				handler.sendEmptyMessage(2);
			} catch (FileNotFoundException e) {
				// 文件无法打开时不重新下载
			} catch (IOException e) {
				handler.sendEmptyMessage(2);
			} finally {
				// Errors while closing are ignored, so cleanup cannot send another message.
				try {
					if (is != null) {
						is.close();
					}
					if (raf != null) {
						raf.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
				}
			}
		}
	}
}
