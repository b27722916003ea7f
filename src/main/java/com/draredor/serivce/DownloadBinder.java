/*
 * Implements the service calls against DownloadFileService's shared state: its callback list, and
 * the downloadTasks and downloadingNames arrays, which share one index per download slot.
 */
package com.draredor.serivce;

class DownloadBinder extends DownloadBinderInterface {

	final DownloadFileService service;

	DownloadBinder(DownloadFileService service) {
		this.service = service;
	}

	public void registerCallback(IDownloadCallback callback) {
		service.callbacks.register(callback);
	}

	public void unregisterCallback(IDownloadCallback callback) {
		service.callbacks.unregister(callback);
	}

	public void refreshState() {
		// Empty slots are null and skipped; each live task resends its state message.
		for (DownloadTask task : service.downloadTasks) {
			if (task != null)
				task.sendStateMessage();
		}
	}

	// 标记正在下载的文件，下载任务通过 containsFile 发现后停止
	public void removeDownload(String fileName) {
		for (int i = 0; i < service.downloadTasks.length; i++) {
			DownloadTask task = service.downloadTasks[i];
			// The name is matched by slot index i, and only tasks whose state is below 1 are
			// marked; fileName must not be null, since equals is called on it.
			if (task != null && task.state < 1 && fileName.equals(service.downloadingNames[i]))
				service.activeFiles.put(fileName, task);
		}
	}
}
