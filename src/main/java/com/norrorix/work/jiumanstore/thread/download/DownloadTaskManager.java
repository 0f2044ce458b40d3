/*
 * Keeps one process-wide registry that pairs each task id with its download thread and its
 * ApkDownloader. The two maps are kept in step: putTask fills both, and removeTask and takeThread
 * clear both. hasTask is true only when both maps hold the id. Every method except hasTask is
 * synchronized on the single instance.
 */
package com.norrorix.work.jiumanstore.thread.download;

import java.util.HashMap;

/**
 * 管理下载线程
 */
public class DownloadTaskManager {
	private static DownloadTaskManager instance = null;
	private HashMap<String, ApkDownloader.DownloadThread> threads;
	private HashMap<String, ApkDownloader> downloaders;

	private DownloadTaskManager() {
		this.threads = new HashMap<String, ApkDownloader.DownloadThread>();
		this.downloaders = new HashMap<String, ApkDownloader>();
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (instance == null) {
			instance = new DownloadTaskManager();
		}
		return instance;
	}

	public synchronized void removeTask(String taskId) {
		threads.remove(taskId);
		downloaders.remove(taskId);
	}

	/**
	 * Returns null if the id was never registered; either way the id is removed from both maps.
	 */
	public synchronized ApkDownloader.DownloadThread takeThread(String taskId) {
		ApkDownloader.DownloadThread thread = threads.get(taskId);
		removeTask(taskId);
		return thread;
	}

	public synchronized void putTask(String taskId, ApkDownloader.DownloadThread thread,
			ApkDownloader downloader) {
		threads.put(taskId, thread);
		downloaders.put(taskId, downloader);
	}

	public boolean hasTask(String taskId) {
		if (threads.containsKey(taskId) && downloaders.containsKey(taskId)) {
			return true;
		} else {
			return false;
		}
	}
}
