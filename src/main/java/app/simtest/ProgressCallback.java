/*
 * Forwards each download status to the manager's mainHandler as message 1, with seek in arg1 and
 * the file name in obj, the form that DownloadHandler's case 1 reads.
 */
package app.simtest;

import com.draredor.serivce.DownloadStatusCallback;

class ProgressCallback extends DownloadStatusCallback
{
	final DownloadManager manager;
	
	ProgressCallback(DownloadManager manager )
	{
		this.manager = manager;
	}
	@Override
	public void onDownloadStatus(String fileName, int seek)
	{
		this.manager.mainHandler.sendMessage(this.manager.mainHandler.obtainMessage(1, seek, 0, fileName)  );
	}
}
