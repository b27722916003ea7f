/*
 * Backs the download list: each row is built from the map at the same position in the manager's
 * downloadItems, showing an icon, the file name and a progress area chosen by the map's "seek"
 * value. Rows from the latest pass are kept in itemViews, so the one shared
 * StopButtonClickListener can find which row's stop button was clicked and read that row's file
 * name.
 */
package app.simtest;

import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FileListAdapter extends BaseAdapter {
	final DownloadManager manager;
	List fileNames = new ArrayList();
	List downloads = new ArrayList();
	StopButtonClickListener stopClickListener = new StopButtonClickListener(
			this);
	/**
	 * Filled by getView and searched by StopButtonClickListener; reset whenever row 0 is built.
	 */
	List itemViews = new ArrayList();

	public FileListAdapter(DownloadManager manager) {
		this.manager = manager;
	}

	public int getCount() {
		return manager.downloadItems.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("rawtypes")
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a fresh row is inflated on every call, so no recycled view
		// carries state from another item.
		convertView = LayoutInflater.from(manager.getApplicationContext())
				.inflate(R.layout.download_manager_list, null);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		manager.getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		float density = displayMetrics.density;
		Map itemMap = (Map) manager.downloadItems.get(position);
		String filePath = itemMap.get("fileName").toString();
		ImageView fileTypeIconImageView = ((ImageView) convertView
				.findViewById(R.id.fileTypeIconImageView));
		fileTypeIconImageView.setImageDrawable(manager
				.getSubjectIcon(filePath));

		TextView fileNameTextView = (TextView) convertView
				.findViewById(R.id.fileNameTextView);
		// The text is 20 raw pixels at any density.
		fileNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0F);
		fileNameTextView.setText(filePath);

		TextView progressTextView = (TextView) convertView
				.findViewById(R.id.progressTextView);
		RelativeLayout.LayoutParams paramsPercent = (RelativeLayout.LayoutParams) progressTextView
				.getLayoutParams();
		// Worked example: at density 2, (int)4.5 is 4, plus (int)20 is 20, minus 2 gives 22
		// pixels; at density 1 it gives 2 + 0 - 2 = 0.
		paramsPercent.topMargin = (int) (2 * density + 0.5F) + (int) (20 * (density - 1))
				- 2;

		TextView downloadToastTextView = (TextView) convertView
				.findViewById(R.id.downloadToastTextView);
		RelativeLayout.LayoutParams paramsToast = (RelativeLayout.LayoutParams) downloadToastTextView
				.getLayoutParams();
		paramsToast.topMargin = (int) (2 * density + 0.5F) + (int) (20 * (density - 1)) - 2;

		ImageButton stopImageButton = ((ImageButton) convertView
				.findViewById(R.id.stopImageButton));
		stopImageButton.setOnClickListener(stopClickListener);
		stopImageButton.setFocusable(false);

		ProgressBar downloadFileProgressBar = (ProgressBar) convertView
				.findViewById(R.id.downloadFileProgressBar);
		RelativeLayout.LayoutParams paramsBar = (RelativeLayout.LayoutParams) downloadFileProgressBar
				.getLayoutParams();
		// Same formula without the final minus 2, so the bar sits 2 pixels below the two text
		// views; at density 2 that is 24.
		paramsBar.topMargin = (int) (2 * density + 0.5F) + (int) (20 * (density - 1));
		// 203 hides the progress views and shows a finished message, 202 spins the bar with an
		// unpacking message, and 204 shows a failure message; any other value is drawn as a
		// percent of 100.
		Integer seek = (Integer) itemMap.get("seek");
		if (seek == 203) {
			downloadFileProgressBar.setVisibility(View.INVISIBLE);
			progressTextView.setVisibility(View.INVISIBLE);
			stopImageButton.setVisibility(View.GONE);
			downloadToastTextView.setText("下载完成");
		} else {
			if (seek == 202) {
				downloadFileProgressBar.setIndeterminate(true);
				progressTextView.setText("正在解压....");
				downloadToastTextView.setVisibility(View.GONE);
			} else if (seek == 204) {
				downloadFileProgressBar.setVisibility(View.INVISIBLE);
				progressTextView.setVisibility(View.INVISIBLE);
				downloadToastTextView.setText("下载失败");
			} else {
				downloadFileProgressBar.setMax(100);
				downloadFileProgressBar.setProgress(seek);
				progressTextView.setText(seek + "%");
				downloadToastTextView.setVisibility(View.GONE);
			}
		}
		// The list is reset at row 0 and appended to for every row, so it tracks the rows of the
		// latest pass from the top.
		if (position == 0)
			itemViews.clear();
		itemViews.add(convertView);

		return convertView;
	}
}
