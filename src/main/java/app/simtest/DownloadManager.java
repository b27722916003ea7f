/*
 * Shows a list of downloads and binds to DownloadFileService to follow their progress. onCreate
 * sets up the list with FileListAdapter and its click listeners and sizes the list and exit button
 * against a 640x480 reference screen. It then binds, and DownloadConnection later fills
 * downloadService and registers ProgressCallback. onResume clears resultCache and asks a connected
 * service to refresh. onDestroy unregisters the callback and unbinds.
 */
package app.simtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.draredor.serivce.DownloadFileService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager extends Activity {
	List downloadItems = new ArrayList();
	FileListAdapter downloadAdapter;
	ListView downloadList;
	Button exitButton;
	Map resultCache = new HashMap();
	com.draredor.serivce.IDownloadService downloadService;
	Rect marginRect = new Rect();
	
	private ServiceConnection serviceConnection = new DownloadConnection(this);
	final com.draredor.serivce.IDownloadCallback serviceCallback = new ProgressCallback(this);
	
	/**
	 * Picks an icon from the first subject keyword found in the file name. Keywords are tested in
	 * a fixed order, so a name holding two of them gets the earlier one's icon. A name holding
	 * none gets other_icon.
	 */
	public Drawable getSubjectIcon(String fileName) {
		return (fileName.contains("英语"))
				? getResources().getDrawable(R.drawable.english_icon)
				: (fileName.contains("语文"))
						? getResources().getDrawable(R.drawable.chinese_icon)
						: (fileName.contains("数学"))
								? getResources().getDrawable(R.drawable.math_icon)
								: (fileName.contains("物理"))
										? getResources()
												.getDrawable(R.drawable.physics_icon)
										: (fileName.contains("化学"))
												? getResources()
														.getDrawable(R.drawable.chemistry_icon)
												: (fileName.contains("历史"))
														? getResources()
																.getDrawable(R.drawable.history_icon)
														: (fileName.contains("地理"))
																? getResources()
																		.getDrawable(R.drawable.geography_icon)
																: (fileName.contains("生物"))
																		? getResources()
																				.getDrawable(R.drawable.biology_icon)
																		: (fileName
																				.contains("政治"))
																				? getResources()
																						.getDrawable(R.drawable.political_icon)
																				: getResources()
																						.getDrawable(R.drawable.other_icon);
	}
	
	Handler mainHandler = new DownloadHandler(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new RemoveFileItemClickListener(this);
    
    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_manager);
		
		downloadList = (ListView) this.findViewById(R.id.download_list);
		downloadAdapter = new FileListAdapter(this);
		downloadList.setAdapter(downloadAdapter);
		downloadList.setOnItemClickListener(itemClickListener);
		downloadList.setOnItemLongClickListener(itemLongClickListener);
		
		// Margins scale with p000's screen size from a 640x480 layout. On a 1280x720 screen the
		// list gets left 136, right 224, top 192 and bottom 144 pixels.
		marginRect.left = p000.screenWidth * 68 / 640;
		marginRect.right = p000.screenWidth * 112 / 640;
		marginRect.top = p000.screenHeight * 128 / 480;
		marginRect.bottom = p000.screenHeight * 96 / 480;
		
		// The cast requires the list's parent layout to supply MarginLayoutParams.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) downloadList
				.getLayoutParams(); // 取控件当前的布局参数
		params.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
		
		exitButton = (Button) findViewById(R.id.imageButton_exit);
		
		// marginRect is reused for the exit button. The negative right and top values push the
		// button slightly past the screen's top-right corner.
		marginRect.left = p000.screenWidth * 576 / 640;
		marginRect.right = p000.screenWidth * -2 / 640;
		marginRect.top = p000.screenHeight * -4 / 480;
		marginRect.bottom = p000.screenHeight * 420 / 480;
		
		params = (ViewGroup.MarginLayoutParams) exitButton
				.getLayoutParams(); // 取控件当前的布局参数
		params.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
		
		exitButton.setOnTouchListener(new DownloadTouchListener(this));
		
		// BIND_AUTO_CREATE starts the service if it is not running. downloadService is filled in
		// later, asynchronously, by DownloadConnection.
		Intent intent = new Intent();
		intent.setClass(this, DownloadFileService.class);
		bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback is unregistered only if the connection completed; unbinding happens either
		// way.
		if (downloadService != null) {
			try {
				downloadService.unregisterCallback(serviceCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		unbindService(serviceConnection);
		Log.d("DownloadManager", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("DownloadManager", "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("DownloadManager", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// resultCache is emptied on every return to the screen. A refresh is sent only when the
		// service is already connected; if it is still null here, DownloadConnection sends the
		// refresh on connecting.
		resultCache.clear();
		try {
			if (downloadService != null) {
				downloadService.refreshState();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		Log.d("DownloadManager", "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("DownloadManager", "onStart");
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("DownloadManager", "onStop");
	}

}
