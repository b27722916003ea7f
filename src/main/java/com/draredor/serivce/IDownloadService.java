/*
 * The calls a bound client makes on the download service; DownloadBinder implements them against
 * DownloadFileService's callback list and task arrays.
 */
package com.draredor.serivce;

import android.os.RemoteException;

/**
 * 下载服务提供给客户端的方法
 */
public interface IDownloadService {
	void registerCallback(IDownloadCallback callback) throws RemoteException;

	void unregisterCallback(IDownloadCallback callback) throws RemoteException;

	// 重新发送正在进行的下载状态
	void refreshState() throws RemoteException;

	// 停止该文件的下载
	void removeDownload(String fileName) throws RemoteException;
}
