/*
 * Applies download list changes on the handler's thread. Message 0 redraws the list, 1 records a
 * file's progress in downloadItems, and 2 cancels a download through the service and drops its
 * row. Each handled message ends by notifying the list's adapter.
 */
package app.simtest;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

class DownloadHandler extends Handler 
{	
	/**
	 * Reset at the start of case 1 and set to whether a row for the file was found.
	 */
	boolean busy = false;
	final DownloadManager manager;
	
	DownloadHandler(DownloadManager manager)
	{
		this.manager = manager;
	}
	
	public void handleMessage( Message msg)
	{
		switch (msg.what) 
		{
		case 0:
			((BaseAdapter)manager.downloadList.getAdapter()).notifyDataSetChanged();
			Log.d("DownloadManager", "invalidate");
			break;
		case 1:
			String strUrl = (String)msg.obj;
			int seek = msg.arg1;
			// Files present in resultCache get no row update, but the adapter is still notified
			// below.
			if( !manager.resultCache.containsKey(strUrl ))
			{
				this.busy = false;
				for(int i = 0; i<manager.downloadItems.size();i++)
				{
					// Each item must be a map whose fileName is a non-null String, or the cast or
					// the equals call throws.
					Map<String, Object> map = (Map<String, Object>)manager.downloadItems.get(i);
					if( ((String)map.get("fileName")).equals(strUrl))
					{
						map.put("seek", seek);
						this.busy = true;
						break;
					}
				}
				
				if( ! busy )
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("fileName", strUrl);
					map.put("seek", seek);
					manager.downloadItems.add(map);
				}
			}
			((BaseAdapter)manager.downloadList.getAdapter()).notifyDataSetChanged();
			break;
		case 2:
			String strUrl2 = (String)msg.obj;
			// A RemoteException is only printed; the local row is removed anyway.
			try {
				manager.downloadService.removeDownload( strUrl2);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Only the first row with a matching fileName is removed.
			for(int i = 0; i<manager.downloadItems.size();i++)
			{
				Map<String, Object> map = (Map<String, Object>)manager.downloadItems.get(i);
				if( ((String)map.get("fileName")).equals(strUrl2))
				{
					manager.downloadItems.remove( i );
					break;
				}
			}
			((BaseAdapter)manager.downloadList.getAdapter()).notifyDataSetChanged();
			break;
		}
	}
}
