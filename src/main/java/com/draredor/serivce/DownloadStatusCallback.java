/*
 * A client callback is its own Binder, so asBinder returns this.
 */
package com.draredor.serivce;

import android.os.Binder;
import android.os.IBinder;

/**
 * 客户端回调的基类（与服务同一进程）
 */
public abstract class DownloadStatusCallback extends Binder implements IDownloadCallback {
	public IBinder asBinder() {
		return this;
	}
}
