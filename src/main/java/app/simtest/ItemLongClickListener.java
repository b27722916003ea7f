/*
 * Logs each long press on a download row and returns true, which consumes the press, so no click
 * or context menu follows it.
 */
package app.simtest;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final DownloadManager manager;

	ItemLongClickListener(DownloadManager manager) {
		this.manager = manager;
	}

	@SuppressWarnings("rawtypes")
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		Log.d("DownloadManager", "onItemLongClick");
		return true;
	}
}
