/*
 * Maps a stop-button click back to its row by scanning the adapter's itemViews for the row whose
 * stop button is the clicked view. It then marks that file "removeFile" and posts message 2 with
 * the name, as a row tap does.
 */
package app.simtest;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

class StopButtonClickListener implements View.OnClickListener {
	final FileListAdapter adapter;

	StopButtonClickListener(FileListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < adapter.itemViews.size(); i++) {
			if (((View) adapter.itemViews.get(i))
					.findViewById(R.id.stopImageButton) == v) {
				String downloadFile = (String) ((TextView) ((View) adapter.itemViews
						.get(i)).findViewById(R.id.fileNameTextView)).getText();
				adapter.manager.resultCache.put(downloadFile, "removeFile");
				adapter.manager.mainHandler
						.sendMessage(adapter.manager.mainHandler
								.obtainMessage(2, 0, 0, downloadFile));
				Log.d("DownloadManager", "点击------->" + downloadFile);
			}
		}
	}
}
