/*
 * Downloads one URL into the shared exam folder under the service's sdPath, then extracts the
 * archive there and deletes it, reporting each stage to the service handler. Bytes are counted
 * into the slot's progress map under "seek" against "max", the Content-Length. Whether the
 * download completes, is cancelled through containsFile or fails with an I/O error, run then
 * returns the slot to free and stops the service once no slot is in use.
 */
package com.draredor.serivce;

import android.util.Log;
import android.widget.Toast;

import com.github.junrar.testutil.ExtractArchive;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

//下载进程处理
class DownloadTask extends Thread {

	final DownloadFileService service;
	private String url;
	private int slot;
	private int downloadedBytes;// 已下载完成大小
	private Map progress;
	/**
	 * Mirrors the handler message codes: -1 not started, 0 downloading, 1 extracting, 2 done; 3
	 * marks an I/O failure.
	 */
	public int state;

	public DownloadTask(DownloadFileService service, Map progress, String url, int slot) {
		this.service = service;
		this.progress = progress;
		this.url = url;
		this.slot = slot;
		state = -1;
		downloadedBytes = 0;
	}

	private void deleteFile(String s) {
		File file = new File(s);
		if (file.exists()) {
			file.delete();
		}
	}

	private void download() {
		boolean cancelled = false;
		ExtractArchive extract = new ExtractArchive();
		String fileName = service.getFileName(url);
		File file = new File(service.sdPath + "/教学软件/同步学习/模拟试卷");
		if (!file.exists()) {
			file.mkdirs();
		}
		File archive = new File(service.sdPath + "/教学软件/同步学习/模拟试卷/" + fileName);
		try {
			// Non-ASCII characters in the URL are percent-encoded before the URL is built.
			URL url = new URL(service.encodeNonAscii(this.url));
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			InputStream inputStream = httpURLConnection.getInputStream();
			FileOutputStream fileOutputStream = new FileOutputStream(archive);
			byte[] bytes = new byte[1024];
			httpURLConnection.connect();
			if (httpURLConnection.getResponseCode() < 400) {
				// max is -1 when the server sends no length, and the handler then shows 0%.
				progress.put("max", httpURLConnection.getContentLength());
				progress.put("seek", downloadedBytes);
				state = 0;
				int k = 0;
				for (; inputStream != null;) {
					int read = inputStream.read(bytes);
					if (read <= 0) {
						break;
					}
					fileOutputStream.write(bytes, 0, read);
					downloadedBytes = downloadedBytes + read;
					// Cancellation and progress run every 100th read; reads take at most 1024
					// bytes, so at most about 100 KB passes between checks. removeMessages before
					// sending keeps only one progress update queued instead of a backlog.
					if (k % 100 == 0) {
						if (service.containsFile(fileName)) {
							cancelled = true;
							service.handler.removeMessages(0);// 移除message
							break;
						}
						progress.put("seek", downloadedBytes);
						service.handler.removeMessages(0);
						service.handler.sendMessage(service.handler.obtainMessage(0, slot, 0));
					}
					k++;
				}

			} else {
				Toast.makeText(service, "连接超时", Toast.LENGTH_SHORT).show();
			}
			httpURLConnection.disconnect();
			fileOutputStream.close();
			inputStream.close();
			// On a normal end, message 1 shows extraction, then the archive is unpacked into its
			// folder and deleted before message 2 reports completion.
			if (!cancelled) {
				service.handler.removeMessages(0);
				service.handler.sendMessage(service.handler.obtainMessage(1, slot, 0));
				state = 1;
				extract.extractArchive(service.sdPath + "/教学软件/同步学习/模拟试卷/" + fileName,
						service.sdPath + "/教学软件/同步学习/模拟试卷/");
				deleteFile(service.sdPath + "/教学软件/同步学习/模拟试卷/" + fileName);
				service.handler.sendMessage(service.handler.obtainMessage(2, slot, 0, fileName));
				state = 2;
				Log.d("DownLoadFileService", "文件处理完成");
			} else {
				// A cancelled download deletes the partial file and frees its slot and its
				// activeFiles entry straight away.
				service.handler.removeMessages(0);
				deleteFile(service.sdPath + "/教学软件/同步学习/模拟试卷/" + fileName);
				service.handler.sendMessage(service.handler.obtainMessage(2, slot, 0, fileName));
				service.slotStates[slot] = -1;
				service.downloadTasks[slot] = null;
				service.downloadingNames[slot] = null;
				service.activeFiles.remove(fileName);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// On an I/O error the partial file is removed, the notification is cancelled directly
			// and 204 is broadcast, with no message 2 sent.
			deleteFile(service.sdPath + "/教学软件/同步学习/模拟试卷/" + fileName);
			service.handler.removeMessages(0);
			service.notificationManager.cancel(slot + 2131296257);
			state = 3;
			service.broadcastState(fileName, 204);
			service.slotStates[slot] = -1;
			service.downloadTasks[slot] = null;
			service.downloadingNames[slot] = null;
			service.activeFiles.remove(fileName);
			Log.d("DownLoadFileService", "下载失败删除文件");
			e.printStackTrace();
		}
	}

	public void sendStateMessage() {
		// Re-sends the current stage; nothing is sent before the download starts, and state 3 has
		// no handler branch, so it shows nothing.
		if (state != -1)
			service.handler.sendMessage(service.handler.obtainMessage(state, slot, 0, service.getFileName(url)));
	}

	@Override
	public void run() {
		download();
		// Runs after every outcome, so the slot is freed before checking whether the service can
		// stop.
		service.slotStates[slot] = -1;
		service.downloadTasks[slot] = null;
		service.downloadingNames[slot] = null;
		if (service.hasNoActiveDownloads())
			service.stopSelf();
	}
}
