/*
 * Runs up to three downloads at once, each in its own DownloadTask thread, saving an archive under
 * the bound sdPath, extracting it there and deleting it. onStartCommand claims a free slot, an
 * index shared by slotStates, downloadTasks, downloadingNames, notifications and progressMaps. The
 * task writes progress into its slot's map and posts messages to DownloadHandler, which updates
 * that slot's notification and relays status codes to registered callbacks through broadcastState.
 * When the last task frees its slot, the service stops itself.
 */
package com.draredor.serivce;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.simtest.DownloadManager;
import app.simtest.R;

/**
 * 批量文件下载并解压到本地制定目录
 * 
 * 
 */
public class DownloadFileService extends Service {

	// 客户端回调列表
	final RemoteCallbackList<IDownloadCallback> callbacks = new RemoteCallbackList<IDownloadCallback>();
	/**
	 * Per-slot state: -1 means free and 1 means taken; acquireSlot sets 1 and the task resets it
	 * to -1 when it ends.
	 */
	int[] slotStates;
	private static final int MAX_TASK_COUNT = 3;

	// 下载任务
	DownloadTask[] downloadTasks;
	NotificationManager notificationManager;
	ArrayList notifications;
	ArrayList progressMaps;
	/**
	 * containsFile looks up names here to cancel a running download, and broadcastState skips its
	 * callbacks for any name present.
	 */
	Map activeFiles = new HashMap();
	// 下载任务处理器
	Handler handler = new DownloadHandler(this);

	String[] downloadingNames;
	String sdPath;
	private boolean busy = false;

	// 分配下载任务的指向
	private int acquireSlot() {
		// Linear scan claims the first free slot; with all three taken it returns -1 and the
		// caller drops the request.
		for (int i = 0; i < MAX_TASK_COUNT; i++) {
			if (slotStates[i] == -1) {
				slotStates[i] = 1;
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onCreate() {
		progressMaps = new ArrayList();
		notifications = new ArrayList();
		slotStates = new int[MAX_TASK_COUNT];
		downloadTasks = new DownloadTask[MAX_TASK_COUNT];
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		downloadingNames = new String[MAX_TASK_COUNT];
		// Every per-slot list gets one entry per slot up front, so later set(slot, ...) and
		// get(slot) calls stay in range.
		for (int i = 0; i < MAX_TASK_COUNT; i++) {
			slotStates[i] = -1;
			Map map = new HashMap();
			progressMaps.add(map);
			notifications.add(null);
			downloadingNames[i] = null;
			downloadTasks[i] = null;
		}
		Log.d("DownLoadFileService", "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process died hands in no intent: there is nothing to download
		if (intent == null)
			return START_STICKY;
		String urlFile = (String) intent.getCharSequenceExtra("urlFile");
		String fileName = getFileName(urlFile);
		// A name already held by a slot is ignored, so requesting the same file twice starts one
		// download; a request that finds no free slot is dropped without retry.
		if (!isDownloading(fileName)) {
			int slot = acquireSlot();
			if (slot != -1) {
				// The notification and name are stored before the thread starts because the
				// handler reads both by slot as soon as progress messages arrive; 201 tells
				// clients the download began.
				notifications.set(slot, showNotification(slot, fileName));
				downloadingNames[slot] = fileName;
				broadcastState(fileName, 201);
				downloadTasks[slot] = new DownloadTask(this, (Map) progressMaps.get(slot), urlFile, slot);
				downloadTasks[slot].start();
			}
		}
		Log.d("DownLoadFileService", "onStartCommand");
		return START_STICKY;
	}

	// 返回true表示队列中有该文件名的下载信息
	private boolean isDownloading(String fileName) {
		for (int i = 0; i < MAX_TASK_COUNT; i++) {
			if (downloadingNames[i] != null) {
				if (downloadingNames[i].equals(fileName)) {
					Log.d("DownLoadFileService", "Find");
					return true;
				}
			}
		}
		return false;
	}

	// 显示下载提示
	private Notification showNotification(int id, String fileName) {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = "开始下载文件...";
		notification.contentView = new RemoteViews(getPackageName(), R.layout.down_notify_view);
		notification.contentView.setTextViewText(R.id.down_notify_file_name, fileName);
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(DownloadFileService.this, DownloadManager.class), 0);
		// Each slot has its own notification id, the slot index offset by a fixed constant, so
		// three downloads show three entries and the handler can update or cancel one by slot.
		notificationManager.notify(id + 2131296257, notification);
		return notification;
	}

	// 广播下载状态
	void broadcastState(String fileName, int state) {
		// beginBroadcast must be paired with finishBroadcast; clients receive 201 at start, 0 to
		// 100 for progress, 202 for extraction, 203 when done and 204 on failure.
		int n = callbacks.beginBroadcast();
		for (int i = 0; i < n; i++) {
			try {
				if (!activeFiles.containsKey(fileName)) {
					callbacks.getBroadcastItem(i).onDownloadStatus(fileName, state);
				}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
		callbacks.finishBroadcast();
	}

	// 判断任务队列中是否都处理完成
	final boolean hasNoActiveDownloads() {
		for (int i = 0; i < MAX_TASK_COUNT; i++) {
			// Called by each task after freeing its slot; true lets that task stop the service.
			if (slotStates[i] == 1) {
				return false;
			}
		}
		return true;
	}

	// 根据下载文件路径截取文件名
	public String getFileName(String path) {
		String fileName = null;
		int lastIndex = path.lastIndexOf("/");
		int len = path.length();
		if (lastIndex != -1) {
			fileName = path.substring(lastIndex + 1, len);
		}
		return fileName;
	}

	// 将URL中含有非ASCII码的字符转码
	public String encodeNonAscii(String str) {
		StringBuffer sbuffer = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			// Characters above 160 are percent-encoded one at a time as UTF-8, so a Chinese
			// character becomes three %XX groups while ASCII, including slashes and colons, is
			// kept as is.
			if (str.charAt(i) > 160) {
				try {
					sbuffer.append(URLEncoder.encode(str.substring(i, i + 1), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				sbuffer.append(str.charAt(i));
			}
		}
		return sbuffer.toString();
	}

	/**
	 * 判断当前下载队列中是否存在该文件
	 * @param fileName
	 * @return 存在返回true，否则返回false
	 */
	public synchronized boolean containsFile(String fileName) {
		// busy works as a flag on this object's monitor: a caller that finds it set waits for
		// notifyAll from the holder, and both return paths clear it and notify.
		if (busy) {
			try {
				wait();
				Log.d("DownLoadFileService", "wait()");
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		busy = true;
		for (Iterator iterator = activeFiles.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			String str = (String) entry.getKey();
			if (str.equals(fileName)) {
				Log.d("DownLoadFileService", "isFind");
				busy = false;
				notifyAll();
				return true;
			}
		}
		busy = false;
		notifyAll();
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("DownLoadFileService", "onBind");
		// DownloadTask builds its target folder path from this extra.
		sdPath = (String) intent.getCharSequenceExtra("sdpath");
		return binder;
	}

	@Override
	public void onDestroy() {
		callbacks.kill();
		// Drops completion messages still queued for the handler.
		handler.removeMessages(2);
		Log.d("DownLoadFileService", "onDestroy");
	}

	// 提供给客户端调用的方法
	private final DownloadBinderInterface binder = new DownloadBinder(this);

}
