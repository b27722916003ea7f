/*
 * asInterface only casts, so it works just for the service's own binder object; any other IBinder
 * throws ClassCastException.
 */
package com.draredor.serivce;

import android.os.Binder;
import android.os.IBinder;

/**
 * 服务的 Binder；服务运行在应用自己的进程中，客户端直接使用它
 */
public abstract class DownloadBinderInterface extends Binder implements IDownloadService {
	public static IDownloadService asInterface(IBinder binder) {
		return (IDownloadService) binder;
	}
}
