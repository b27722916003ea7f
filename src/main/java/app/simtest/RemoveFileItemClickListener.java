/*
 * On a row tap it reads the file name shown in that row, marks it "removeFile" in the manager's
 * resultCache, and posts message 2 carrying the name to the manager's main handler.
 */
package app.simtest;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class RemoveFileItemClickListener implements AdapterView.OnItemClickListener {
	final DownloadManager manager;

	RemoveFileItemClickListener(DownloadManager manager) {
		this.manager = manager;
	}

	@SuppressWarnings("rawtypes")
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Log.d("DownloadManager", "OnItemClickListener");
		TextView fileNameTextView = ((TextView) view
				.findViewById(R.id.fileNameTextView));
		String downloadFile = (String) fileNameTextView.getText();
		// The cache entry is written before the message is posted, so the handler can already see
		// it when it runs.
		manager.resultCache.put(downloadFile, "removeFile");
		manager.mainHandler.sendMessage(manager.mainHandler.obtainMessage(2, 0,
				0, downloadFile));
	}
}
