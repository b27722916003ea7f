/*
 * Runs on the service's handler thread and turns task messages into notification and client
 * updates, with arg1 naming the slot. what 0 refreshes the percentage and progress bar, 1 switches
 * to an indeterminate bar during extraction, and 2 removes the notification and reports completion
 * using the name carried in obj.
 */
package com.draredor.serivce;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

import app.simtest.R;

/**
 * 更新下载状态 Handler（处于 Ui线程）
 * 
 */
class DownloadHandler extends Handler {

	final DownloadFileService service;

	DownloadHandler(DownloadFileService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			// an unknown length (-1) shows 0%
			int max = ((Integer) ((Map) service.progressMaps.get(message.arg1)).get("max")).intValue();
			// The product is taken as a long so large files cannot overflow: seek 30,000,000 of
			// max 60,000,000 gives 3,000,000,000 / 60,000,000 = 50.
			int percentm = max <= 0 ? 0 : (int) (((Integer) ((Map) service.progressMaps.get(message.arg1)).get("seek")).intValue() * 100L / max);
			((Notification) service.notifications.get(message.arg1)).contentView.setTextViewText(R.id.down_notify_view_text1, percentm + "%");
			((Notification) service.notifications.get(message.arg1)).contentView.setProgressBar(R.id.down_notify_view_progress, 100, percentm, false);
			service.notificationManager.notify(message.arg1 + 2131296257, (Notification) service.notifications.get(message.arg1));
			service.broadcastState(service.downloadingNames[message.arg1], percentm);
			break;

		case 1:
			((Notification) service.notifications.get(message.arg1)).contentView.setTextViewText(R.id.down_notify_view_text1, "正在解压文件...");
			((Notification) service.notifications.get(message.arg1)).contentView.setProgressBar(R.id.down_notify_view_progress, 0, 0, true);
			service.notificationManager.notify(message.arg1 + 2131296257, (Notification) service.notifications.get(message.arg1));
			service.broadcastState(service.downloadingNames[message.arg1], 202);
			break;

		case 2:
			service.notificationManager.cancel(message.arg1 + 2131296257);
			// The name comes from message.obj because the task may already have cleared
			// downloadingNames by the time this runs.
			service.broadcastState((String) message.obj, 203);
			break;
		default:
			break;
		}
	}
}
