/*
 * Shows a full-screen list of .tst test files found on device storage, and opens the chosen file
 * in p001. On create it reads the screen size, scales the list and button margins from a 640x480
 * layout, then checks a registration record in the NotesContract provider. Only if that check
 * passes does it find storage roots and fill items from them. Database-registered roots are used
 * first, with a fixed path list as the fallback. A row opens on a second tap, and the static ready
 * flag, static storageRoots and NotePadProvider.lastCursor carry state between these steps.
 */
package app.simtest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class p000 extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Filled from the display in readScreenSize, then replaced by provider rows when present;
	 * being static, other classes read the same values.
	 */
	public static int screenWidth;
	public static int screenHeight;
	
	SimpleAdapter adapter = null;
	Button exitButton = null;
	Button loadButton = null;
	
	/**
	 * The file behind the row last tapped twice, or null for placeholder rows; openSelectedTest
	 * reads it.
	 */
	File selectedFile = null;
	// 列表框中选择框的位置
	int boxIndex = -1;
	boolean initialized = true;
	/**
	 * Each element is a Map with a "file" key (File or null) and a "name" key; the adapter shows
	 * only "name", and a null "file" marks a message row that cannot be opened.
	 */
	List items = new ArrayList();
	ListView listView = null;
	
	/**
	 * Static, so it is shared by every instance; addTestFiles stops scanning and onItemClick
	 * ignores opens while it is false.
	 */
	static boolean ready = false;
	/**
	 * StorageRoot entries, one per distinct canonical path of a root's 教学软件 folder;
	 * findStorageRoots rebuilds it from scratch each time.
	 */
	static ArrayList storageRoots = new ArrayList();

	public static FilenameFilter extensionFilter(final String extension) {
		// addTestFiles passes ".tst" here, so only that extension is listed.
		return new TstFilter(extension);
	}
	
	/**
	 * 判断授权
	 */
	private boolean isLicenseValid() {
		// Requires loadLicenseNote to have run first, since it reads the cursor that method leaves
		// in NotePadProvider.lastCursor; with no row for this device the app counts as
		// unregistered.
		try {
			if (NotePadProvider.lastCursor.moveToFirst() == false)
				return false;
			// An expired trial fails the check; checkTrial also sets licenseText, which the next
			// line tests.
			if (checkTrial())
				return false;
			// If checkTrial returned before decrypting, licenseText stays null and the record
			// passes.
			return (licenseText == null) || (licenseText.contains("类别") == false) || (licenseText.contains("学习"));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 装载文件列表
	 */
	private boolean loadFileList() {
		
		// Each root is scanned twice, in its 模拟试卷 subfolder and at its top level; subfolder files
		// come first in the list.
		for(int i = 0; i < storageRoots.size(); i++) {
			addTestFiles(new File(((StorageRoot)storageRoots.get(i)).path + "/教学软件/同步学习/模拟试卷") );
			addTestFiles(new File(((StorageRoot)storageRoots.get(i)).path) );
		}

		// The placeholder row has a null file, so onItemClick never opens it.
		if(items.size() == 0) {
			Map map = new HashMap();
			map.put("file", null);
			map.put("name", "没教材,请下载！");
			items.add(map);
		}

		handler.sendMessage(handler.obtainMessage(0));
		adapter.notifyDataSetInvalidated();
		// The result is always false.
		return false;
	}

	void findStorageRoots() {
		storageRoots.clear();
		// Roots recorded in the provider take priority; the fixed list is scanned only when that
		// query yields none.
		queryStorageRoots();
		//搜索到了数据库里登记路径,不需要再扫描默认路径
		if(storageRoots.size() != 0)
			return;
		scanDefaultRoots();
	}

	public void addTestFiles(final File rootFile) {
		// listFiles returns null when the folder does not exist or cannot be read, which is why
		// the null check follows.
		File[] files = rootFile.listFiles(extensionFilter(".tst"));
		if (files == null)
			return;

		for (File file : files) {
			// Checked per file, so clearing ready stops a scan partway through, keeping the rows
			// already added.
			if (!ready) {
				return;
			}
			if (file.isDirectory())
				continue;

			Map map = new HashMap();
			map.put("file", file);
			map.put("name", file.getName());
			items.add(map);
		}
	}
	
	//遍历数据库里登记路径
	void queryStorageRoots() {
    	final String columns[] = { "title", "note" };
    	// The cursor is stored in NotePadProvider.lastCursor, replacing the license cursor that
    	// isLicenseValid read earlier.
    	NotePadProvider.lastCursor = managedQuery(NotesContract.CONTENT_URI, columns, "title=?", new String[] { "路径" }, null);
    	
    	if(NotePadProvider.lastCursor.moveToFirst() == false)
    		return;
    	
	  	int index;
	  	do
	  	{
	  	  final String path = NotePadProvider.lastCursor.getString(NotePadProvider.lastCursor.getColumnIndex("note"));
	  	  File file = new File(path + "/教学软件");
	  	  // A path counts as a root only if it contains a 教学软件 folder.
	  	  if(file.exists() == false)
	  		  continue;
	  	  StorageRoot entry = new StorageRoot(this);
	  	  entry.path = path;
		  try {
			  entry.label = file.getCanonicalPath();
		  } catch (IOException e) {
			  e.printStackTrace();
		  }
	  	  // Duplicates are found by comparing the folder's canonical path, so two mount names that
	  	  // point at the same storage yield one entry; the first one found is kept.
	  	  for(index = 0; index < storageRoots.size(); index++) {
			  if(entry.label.equals(((StorageRoot)storageRoots.get(index)).label))
				  break;
		  }
	  	  if(index == storageRoots.size())
	  		  storageRoots.add(entry);
	  	}while (NotePadProvider.lastCursor.moveToNext());
	}
	
	//默认路径
	String sdCardPaths[] = {
			"/mnt/sdcard",
			"/mnt/external_sd",
			"/mnt/sdcard2",
			"/storage/sdcard1",
			"/sdcard",
			"/mnt/extSdCard",
			"/mnt/sdcard/external_sd",
			"/mnt/external1",
			"/mnt/sdcard-ext",
			"/sdcard/_ExternalSD",
			"/sdcard2",
			"/mnt/ext_card",
			"/storage/extSdCard",
			"/emmc",
			"/sdcard/external_sd",
			"/mnt/emmc",
			"/storage/sdcard0",
			"/mnt/sdcard/external_storage/sdcard1",
			"/mnt/extsd",
			};

	void scanDefaultRoots() {
		for(int i = 0; i < sdCardPaths.length; i++)
		{
			try {
			  // Any exception for one candidate path is swallowed, and the loop moves on to the
			  // next path.
			  final File file = new File(sdCardPaths[i] + "/教学软件");
			  if(file.exists() == false)
				  continue;
			  StorageRoot entry = new StorageRoot(this);
			  entry.path = sdCardPaths[i];
			  entry.label = file.getCanonicalPath();

			  int index;
			  for(index = 0; index < storageRoots.size(); index++) {
				  if(entry.label.equals(((StorageRoot)storageRoots.get(index)).label))
					  break;
			  }
			  if(index == storageRoots.size())
				  storageRoots.add(entry);
			} catch (Exception e) {
			}
		}
		// The platform's primary external storage is checked last; it is added only if its
		// canonical 教学软件 path is not already listed.
		final String mountPoint = Environment.getExternalStorageDirectory().getAbsolutePath();
		try {
			final File extFile = new File(mountPoint + "/教学软件");
			if(extFile.exists() == false)
				return;

			StorageRoot extEntry = new StorageRoot(this);
			extEntry.path = mountPoint;
			extEntry.label = extFile.getCanonicalPath();

			int i = 0;
			for(; i < storageRoots.size(); i++) {
				if(extEntry.label.equals(((StorageRoot)storageRoots.get(i)).label))
					break;
			}
			if(i == storageRoots.size())
				storageRoots.add(extEntry);
		} catch (Exception e1) {
		}
	}

	boolean checkTrial() {
		final String licenseColumns[] = { "title", "note", "created", "modified" };
		
		try {
			// The "权限" row holds the encrypted license text in "note" and a millisecond timestamp
			// in "modified".
			final Cursor cursor = managedQuery(NotesContract.CONTENT_URI, licenseColumns, "title=?", new String[] { "权限" }, null);
			
			if(cursor.moveToFirst() == false)
				return false;
			
			final String info = cursor.getString(cursor.getColumnIndex("note"));
			if(info == null)
				return false;
			
			try {
				licenseText = Crypto.decryptString("mb", info);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (licenseText.contains("试用") == false)
				return false;

			int expectedSeconds = 0;
			long realSeconds = 0;

			if(licenseText.contains("天")) {
				// The number sits between the two-character prefix and the unit. For "试用3天",
				// indexOf("天") is 3, substring(2, 3) gives "3", and the limit becomes 3 * 24 = 72
				// hours.
				int days = Integer.parseInt(licenseText.substring(2, licenseText.indexOf("天")));
				expectedSeconds = days * 24;
			} else if(licenseText.contains("小时")) {
				int hours = Integer.parseInt(licenseText.substring(2, licenseText.indexOf("小时")));
				expectedSeconds = hours;
			}

			// Whole hours since "modified", despite the variable name. A negative result, meaning
			// a timestamp in the future, never passes the next test.
			realSeconds = (System.currentTimeMillis() - Long.parseLong(cursor.getString(cursor.getColumnIndex("modified")))) / (3600 * 1000);
			// The trial is still valid only while 0 <= elapsed hours < limit. With the 72-hour
			// limit above, hour 71 passes and hour 72 expires.
			if((realSeconds < expectedSeconds) && (realSeconds >= 0))
				return false;

			String answer = info; 
			try {
				answer = Crypto.encryptString("mb", MadPlayer.instance.deviceUuid(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// On expiry this deletes the rows titled with the encrypted device id, the same rows
			// loadLicenseNote looks up, so later launches find no registration.
			getContentResolver().delete(NotesContract.CONTENT_URI, "title=?", new String[] { answer });
			return true;
		} catch (Exception e) {
			// Any failure while reading the record, such as an unparsable number, is treated as
			// not expired.
			return false;
		}
	}

	void loadLicenseNote() {
		final String licenseColumns[] = { "title", "note" };
		String answer = "";
		try {
			answer = Crypto.encryptString("mb", MadPlayer.instance.deviceUuid(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The title is the device id encrypted with the same key that checkTrial uses.
		NotePadProvider.lastCursor = managedQuery(NotesContract.CONTENT_URI, licenseColumns, "title=?", new String[] { answer }, null);
	}

	String licenseText = null;

	void readScreenSize() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		final String defaultColumns[] = { "title", "note" };
		
		try {
			// A row titled "屏幕宽度" overrides the display width; a missing row or an unparsable note
			// leaves the display value in place.
			NotePadProvider.lastCursor = managedQuery(NotesContract.CONTENT_URI, defaultColumns, "title=?", new String[] { "屏幕宽度" }, null);
			NotePadProvider.lastCursor.moveToFirst();
			screenWidth = Integer.parseInt(NotePadProvider.lastCursor.getString(NotePadProvider.lastCursor.getColumnIndex("note")));
		} catch (Exception e) {
		}

		try {
			NotePadProvider.lastCursor = managedQuery(NotesContract.CONTENT_URI, defaultColumns, "title=?", new String[] { "屏幕高度" }, null);
			NotePadProvider.lastCursor.moveToFirst();
			screenHeight = Integer.parseInt(NotePadProvider.lastCursor.getString(NotePadProvider.lastCursor.getColumnIndex("note")));
		} catch (Exception e) {
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// 加载资源文件
		setContentView(R.layout.p000);
		// 初始化背景游标
		boxIndex = getSharedPreferences("p000", Context.MODE_PRIVATE).getInt("box", 0);

		readScreenSize();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ListItemAdapter(this, this, items, R.layout.list1, new String[] { "name"}, new int[] { R.id.listitem_name });

		Rect rect = new Rect();
		// Margins are scaled from a 640x480 design using integer division. At 1280x720, for
		// example, left becomes 136, right 224, top 192 and bottom 144.
		rect.left = screenWidth * 68 / 640;
		rect.right = screenWidth * 112 / 640;
		rect.top = screenHeight * 128 / 480;
		rect.bottom = screenHeight * 96 / 480;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)listView.getLayoutParams();
		lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);
		
		exitButton = (Button) findViewById(R.id.imageButton_exit);
		rect.left = screenWidth * 576 / 640;
		// A negative margin pushes the button past the screen edge; at a width of 1280 this is -4.
		rect.right = screenWidth * -2 / 640;
		rect.top = screenHeight * -4 / 480;
		rect.bottom = screenHeight * 420 / 480;
		lp = (ViewGroup.MarginLayoutParams)exitButton.getLayoutParams();
		lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		exitButton.setOnTouchListener(new ButtonTouchListener2(this));
		
		loadButton = (Button) findViewById(R.id.imageButton_load);
		rect.left = screenWidth * 416 / 640;
		rect.right = screenWidth * 96 / 640;
		rect.top = screenHeight * 24 / 480;
		rect.bottom = screenHeight * 400 / 480;
		lp = (ViewGroup.MarginLayoutParams)loadButton.getLayoutParams();
		lp.setMargins(rect.left, rect.top, rect.right, rect.bottom);
		
		loadButton.setOnClickListener(new LoadClickListener(this));
		
		//查询本机的注册记录
		loadLicenseNote();
		// Set before the checks so that addTestFiles, called by loadFileList, does not stop at its
		// first file.
		ready = true;
		// When unregistered, only a notice row is added and no storage is scanned.
		if(!isLicenseValid()) {
			final Map map = new HashMap();
			map.put("name", "  **********软件没有注册***********");
			map.put("file", null);
			items.add(map);
			return;
		}
		//寻找拥有教学软件存在的存储器
		findStorageRoots();
		//装载文件列表
		loadFileList();
	}

	@Override
	protected void onDestroy() {
		// Releases the first four bitmaps held by MadPlayer.instance, nulling each slot so it is
		// not recycled twice.
		for (int i = 0; i < 4; i++) {
			if (MadPlayer.instance.bitmaps[i] != null
					&& !MadPlayer.instance.bitmaps[i].isRecycled()) {
				MadPlayer.instance.bitmaps[i].recycle();
				MadPlayer.instance.bitmaps[i] = null;
				Log.d("mb", "QY.qy.bitmap[" + i + "]释放");
			}
		}
		Log.d("mb", "p000退出");
		super.onDestroy();
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The first tap on a row only moves the highlight, and message 0 is posted; a second tap
		// on the same row posts message 1 to open it.
		if (boxIndex == position) {
			Map map = (Map) parent.getItemAtPosition(position);
			selectedFile = (File) map.get("file");
			if (selectedFile == null || !ready)
				return;
			handler.sendMessage(handler.obtainMessage(1));
		} else {
			boxIndex = position;
			handler.sendMessage(handler.obtainMessage(0));
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent e) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, e);
	}

	Handler handler = new ListHandler(this);

	void openSelectedTest() {
		try {
			// The shared MadPlayer file and decoder are pointed at the selected file before its
			// header and index are read.
			MadPlayer.dataFile = new RandomAccessFile(selectedFile, "r");
			MadPlayer.madDecoder.setDataFile(selectedFile.getAbsolutePath());
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}
		try {
			// When the header is rejected, ready is set and the list stays on screen.
			if(!MadPlayer.instance.verifyHeader()) {
				ready = true;
				return;
			} 
			try {
				MadPlayer.instance.readIndex();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A file with zero items is not opened either.
			if(MadPlayer.instance.header.itemCount == 0)
				ready = true;
			else {
				// The row index is saved so that onCreate highlights it again next time.
				getSharedPreferences("p000", Context.MODE_PRIVATE).edit()
				.putInt("box", boxIndex).commit();

				Intent i = new Intent();
				finish();

				MadPlayer.startPosition = 0;
				i.setClass(p000.this, p001.class);
				// MadPlayer.startPosition is reset first, so p001 starts from the beginning of the
				// newly opened file.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	protected void onResume() {
		// Posts message 0 each time the screen returns to the foreground, the same message sent
		// when the highlight moves.
		handler.sendMessage(handler.obtainMessage(0));
		super.onResume();
	}
}
