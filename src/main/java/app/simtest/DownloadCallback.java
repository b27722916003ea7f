/*
 * Records each download status report in the activity's seekMap, keyed by file, and posts message
 * 0 to uiHandler, which redraws the list rows.
 */
package app.simtest;

import com.draredor.serivce.DownloadStatusCallback;

class DownloadCallback extends DownloadStatusCallback
{
	final p012 activity;
	
	DownloadCallback( p012 activity )
	{
		this.activity = activity;
	}
	@Override
	public void onDownloadStatus(String file, int status) 
	{
		// Statuses 203 and 204 drop the entry, which hides that row's bar. Any other value except
		// 201, including 202, is stored as is, and DownloadListAdapter draws 202 as a full bar.
		if (status == 203)
		{
			this.activity.seekMap.remove( file );
		}
		else if (status == 204)
		{
			this.activity.seekMap.remove( file );
		}
		else if (status == 201)
		{
			this.activity.seekMap.put( file,  0 );	
			// Removing pending message 0 first leaves only one refresh queued.
			this.activity.uiHandler.removeMessages(0);
			this.activity.uiHandler.sendMessage(this.activity.uiHandler.obtainMessage(0));
		}
		else
			this.activity.seekMap.put( file,  status );
		// A refresh is posted when index is a multiple of 5; otherwise index steps up by one.
		if( this.activity.index % 5 == 0)
		{
			this.activity.uiHandler.removeMessages(0);
			this.activity.uiHandler.sendMessage( this.activity.uiHandler.obtainMessage(0) );

		}
		else
			this.activity.index = this.activity.index + 1;

	}
}
