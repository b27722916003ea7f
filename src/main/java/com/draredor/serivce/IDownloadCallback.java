/*
 * One status int per call; a percentage never exceeds 100, so the codes 201 to 204 never collide
 * with progress.
 */
package com.draredor.serivce;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * 下载状态回调：进度百分比，201 开始，202 解压，203 完成，204 失败
 */
public interface IDownloadCallback extends IInterface {
	void onDownloadStatus(String fileName, int status) throws RemoteException;
}
