/*
 * Activity that lists mock test papers from a MySQL database, lets the user filter them by grade,
 * subject and publisher, and hands chosen papers to a bound download service. loadFilters fills
 * the three spinner lists and loadTextbooks fills items. Both share one lazily opened connection
 * and statement, then post a code to uiHandler (2 for filters, 1 for the list, 0 for selection
 * changes) so the views are refreshed there. A row must be tapped twice to download it. onDestroy
 * unregisters the callback, unbinds and closes the database connection.
 */
package app.simtest;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.github.junrar.testutil.ExtractArchive;
import com.mysql.jdbc.Connection;
import com.mysql.jdbc.Statement;
import com.draredor.serivce.DownloadFileService;
import com.draredor.serivce.IDownloadService;

import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class p012 extends Activity
	implements AdapterView.OnItemClickListener, ExtractArchive.ExtractCompleteListenter
{
	ListView listView;
	/**
	 * One map per paper with keys name, src, max and seek; the list adapter shows the name value.
	 */
	List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	boolean active = true;

	/**
	 * Index of the selected row; -1 means none, so the first tap on any row only selects it.
	 */
	int selectedPosition;

	SimpleAdapter listAdapter;
	Spinner gradeSpinner;
	Spinner subjectSpinner;
	Spinner publisherSpinner;

	ArrayAdapter gradeAdapter;
	ArrayAdapter subjectAdapter;
	ArrayAdapter publisherAdapter;

	StateListDrawable buttonBackground;
	AnimationDrawable loadingAnimation;
	
	Button exitButton;
	Button refreshButton;

	Map seekMap = new HashMap();

	List gradeNames = new ArrayList();
	List publisherNames = new ArrayList();
	List subjectNames = new ArrayList();
	
	/**
	 * Scratch rectangle reused for each view's margins in onCreate; only its int values are passed
	 * to setMargins, so overwriting it does not change earlier views.
	 */
	Rect margins = new Rect();

	Thread worker;
	
	ExtractArchive extractor = new ExtractArchive();
	
    /**
     * Opened on first use by loadTextbooks or loadFilters and shared by both; closed in onDestroy.
     */
    Connection connection = null;
    Statement statement = null;
	
    String dbHost = "db.example";
    /**
     * Download host read from the serverid table; used to build file URLs in onItemClick.
     */
    String serverHost = null;
	
	IDownloadService downloadService;
	
	static int sCount = 0;
	int index;

	Handler uiHandler = new UiHandler(this);

	private ServiceConnection serviceConnection = new ServiceConnector(this);

	final com.draredor.serivce.IDownloadCallback downloadCallback = new DownloadCallback(this);

	final void loadTextbooks ()
	{
		try
		{
			// Loads the MySQL driver class; a failure is only printed, after which getConnection
			// below fails and lands in the catch.
			Class.forName ("com.mysql.jdbc.Driver");
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		
		// Connection URL with login and UTF-8 options; loadFilters builds the same string, so a
		// change must be made in both places.
		String url = "jdbc:mysql://" +dbHost+ ":3306/v200?user=test&password=DB_PASSWORD&useUnicode=true&amp&characterEncoding=UTF-8";
		
		try
		{
			if (connection == null)
			{
				connection = (Connection) DriverManager.getConnection (url);
			}
			if (statement == null)
			{
				statement = (Statement) connection.createStatement (ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);								
			}
			ResultSet rs1 = statement.executeQuery ("select * from serverid");
			// Only the first serverid row is used; with no rows, serverHost keeps its previous
			// value.
			if (rs1.next())
			{
				// Get host of download 
				serverHost = rs1.getString("name");
			}
			StringBuffer sql = new StringBuffer ("select * from textbook where classtype = '模拟试卷'");
			// Filter values are bound as query parameters
			List<String> params = new ArrayList<String>();
			// Position 0 of each spinner is the catch-all first entry, so a filter is added only
			// for a real choice. The value is wrapped in % to give a substring LIKE match.
			if (gradeSpinner.getCount() != 0)
			{
				if (gradeSpinner.getSelectedItemPosition() != 0)
				{
					sql.append (" and ");
					sql.append ("grade like ?");
					params.add ("%" +gradeSpinner.getSelectedItem().toString()+ "%");
				}				
			}
			if (subjectSpinner.getCount() != 0)
			{
				if (subjectSpinner.getSelectedItemPosition() != 0)
				{
					sql.append (" and ");
					sql.append ("subject like ?");
					params.add ("%" +subjectSpinner.getSelectedItem().toString()+ "%");
				}				
			}
			if (publisherSpinner.getCount() != 0)
			{
				if (publisherSpinner.getSelectedItemPosition() != 0)
				{
					sql.append (" and ");
					sql.append ("publisher like ?");
					params.add ("%" +publisherSpinner.getSelectedItem().toString()+ "%");
				}
			}
			// items is cleared before the query runs, so a failure from here on leaves the list
			// empty and sends no message.
			items.clear();
			PreparedStatement query = connection.prepareStatement (sql.toString ());
			// Placeholders were appended in grade, subject, publisher order, so params binds in
			// that same order from index 1. For example, grade and publisher set with subject at 0
			// bind grade to 1 and publisher to 2.
			for (int i = 0; i < params.size (); i++)
			{
				query.setString (i + 1, params.get (i));
			}
			ResultSet rs2 = query.executeQuery ();
			while (rs2.next())
			{
				Map testpaper = new HashMap();
				// Get name of testpaper
				testpaper.put("name", rs2.getString("name"));
				testpaper.put("src", rs2.getString("src"));
				// max and seek start at 0; onItemClick starts a download only while seek is 0.
				testpaper.put("max", 0); 
				testpaper.put("seek", 0);
				items.add(testpaper);
			}
			rs2.close();
			query.close();
			// Code 1 tells uiHandler the items list has been rebuilt.
			uiHandler.sendMessage (uiHandler.obtainMessage (1));
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}				
	}
	
	final void loadFilters ()
	{
		try
		{
			Class.forName ("com.mysql.jdbc.Driver");
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		try
		{
			String url = "jdbc:mysql://" +dbHost+ ":3306/v200?user=test&password=DB_PASSWORD&useUnicode=true&amp&characterEncoding=UTF-8";

			if (connection == null)
			{
				connection = (Connection) DriverManager.getConnection (url);
			}
			if (statement == null)
			{
				statement = (Statement) connection.createStatement (ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);								
			}
			// All three queries share one statement, and running the next query closes the
			// previous ResultSet, so each must be read fully before the next executes.
			ResultSet rs1 = statement.executeQuery ("select * from class");
			gradeNames.clear ();
			// Each list is rebuilt with the catch-all entry first, which loadTextbooks treats as
			// no filter.
			gradeNames.add ("全部");
			while (rs1.next())
			{
				gradeNames.add (rs1.getString("name"));
			}
			ResultSet rs2 = statement.executeQuery ("select * from publisher order by name");
			publisherNames.clear ();
			publisherNames.add ("全部");
			while (rs2.next())
			{
				publisherNames.add (rs2.getString("name"));
			}
			ResultSet rs3 = statement.executeQuery ("select * from subject");
			subjectNames.clear ();
			subjectNames.add ("全部");
			while (rs3.next())
			{
				subjectNames.add (rs3.getString("name"));
			}
			rs3.close ();
			// Code 2 tells uiHandler the three name lists are filled.
			uiHandler.sendMessage (uiHandler.obtainMessage (2));
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	String findStoragePath ()
	{
		// Picks the storage root with the most free megabytes. Ties keep the earlier root, and
		// roots with 0 MB are never chosen, so null comes back when none has at least 1 MB. For
		// example, roots with 120 and 300 MB give the second.
		String result = null;
		long avail = 0;

		for (int i = 0; i < p000.storageRoots.size (); i++)
		{
			String root = ((StorageRoot) p000.storageRoots.get (i)).path;
			long current = availableMegabytes (root);
			if (current > avail)
			{
				result = root;
				avail = current;
			}
		}

		return result;
	}

	public String fileName (String path)
	{
		// Returns the text after the last slash, so "a/b.rar" gives "b.rar"; a path ending in a
		// slash gives an empty string and one without a slash gives null.
		int i = path.lastIndexOf ("/");
		int len = path.length ();

		if (i != -1)
			return path.substring (i + 1, len);
		else
			return null;
	}
	
	public long availableMegabytes (String path)
	{
		StatFs stat = new StatFs (path);
		long blkSize = stat.getBlockSize ();
		// The product is computed as long and then truncated: 4096-byte blocks times 51200 free
		// blocks is 209715200 bytes, or 200 MB; less than 1 MB gives 0.
		return blkSize * stat.getAvailableBlocks () / 1024 / 1024;	
	}
	
	@Override
	public void extractComplete (boolean success)
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The title feature must be requested before setContentView, otherwise the framework
		// throws.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	               WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.p012);
		
		getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Init list view 
		listView = (ListView) findViewById(R.id.listView1);
		listAdapter = new DownloadListAdapter(this, this, items, R.layout.list3,
				new String[] { "name" }, new int[] { R.id.listitem_name });
		// Margins are scaled from a 640x480 layout: at a screen width of 1280, left is 1280 * 68 /
		// 640 = 136 pixels.
		margins.left = p000.screenWidth * 68 / 640;
		margins.right = p000.screenWidth * 112 / 640;
		margins.top = p000.screenHeight * 128 / 480;
		margins.bottom = p000.screenHeight * 96 / 480;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams ();
		lp.setMargins (margins.left, margins.top, margins.right, margins.bottom);
		// Set adapter to list view 
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		// Each list starts with only the catch-all entry until loadFilters fills it.
		gradeNames.clear ();
		gradeNames.add ("全部");
		subjectNames.clear ();
		subjectNames.add ("全部");
		publisherNames.clear ();
		publisherNames.add ("全部");
		
		selectedPosition = -1;

		// Set drop down views for grade, subject and publisher
		gradeSpinner = (Spinner) findViewById(R.id.spinner1);
		// Spinner margins use a 1280x960 reference instead; the same Rect is overwritten for each
		// view.
		margins.left = p000.screenWidth * 258 / 1280;
		margins.right = p000.screenWidth * 844 / 1280;
		margins.top = p000.screenHeight * 124 / 960;
		margins.bottom = p000.screenHeight * 765 / 960;
		lp = (ViewGroup.MarginLayoutParams) gradeSpinner.getLayoutParams ();
		lp.setMargins (margins.left, margins.top, margins.right, margins.bottom);
		gradeAdapter = new ListItemAdapter2(this, this, android.R.layout.simple_spinner_item, gradeNames);
		gradeAdapter.setDropDownViewResource(R.layout.list2);
		gradeSpinner.setAdapter (gradeAdapter);
		gradeSpinner.setOnKeyListener(new CountKeyListener (this));
		gradeSpinner.setOnTouchListener(new CountTouchListener(this));

		subjectSpinner = (Spinner) findViewById(R.id.spinner2);
		margins.left = p000.screenWidth * 594 / 1280;
		margins.right = p000.screenWidth * 508 / 1280;
		margins.top = p000.screenHeight * 124 / 960;
		margins.bottom = p000.screenHeight * 765 / 960;
		lp = (ViewGroup.MarginLayoutParams) subjectSpinner.getLayoutParams ();
		lp.setMargins (margins.left, margins.top, margins.right, margins.bottom);
		subjectAdapter = new ListItemAdapter2(this, this, android.R.layout.simple_spinner_item, subjectNames);
		subjectAdapter.setDropDownViewResource(R.layout.list2);
		subjectSpinner.setAdapter (subjectAdapter);
		subjectSpinner.setOnKeyListener(new CountKeyListenerTwo (this));
		subjectSpinner.setOnTouchListener(new CountTouchListenerTwo(this));
		
		publisherSpinner = (Spinner) findViewById(R.id.spinner3);
		margins.left = p000.screenWidth * 288 / 1280;
		margins.right = p000.screenWidth * 223 / 1280;
		margins.top = p000.screenHeight * 805 / 960;
		margins.bottom = p000.screenHeight * 85 / 960;
		lp = (ViewGroup.MarginLayoutParams) publisherSpinner.getLayoutParams ();
		lp.setMargins (margins.left, margins.top, margins.right, margins.bottom);
		publisherAdapter = new ListItemAdapter2(this, this, android.R.layout.simple_spinner_item, publisherNames);
		publisherAdapter.setDropDownViewResource(R.layout.list2);
		publisherSpinner.setAdapter (publisherAdapter);
		publisherSpinner.setOnKeyListener(new CountKeyListenerThree (this));
		publisherSpinner.setOnTouchListener(new CountTouchListenerThree(this));

		// Set background drawables for refresh button
		buttonBackground = new StateListDrawable();
		// A StateListDrawable uses the first state that matches, so focused and pressed must be
		// added before the plain enabled state.
		buttonBackground.addState(new int[]
		{ android.R.attr.state_focused }, getResources().getDrawable(R.drawable.k012_001));
		buttonBackground.addState(new int[]
		{ android.R.attr.state_pressed }, getResources().getDrawable(R.drawable.k012_001));
		buttonBackground.addState(new int[]
		{ android.R.attr.state_enabled }, getResources().getDrawable(R.drawable.k012_000));

		// Set animations drawables 
        loadingAnimation = new AnimationDrawable ();
        for (int i = 0; i < 4; ++i)
        {
			// Relies on the four frame drawables having consecutive resource IDs starting at
			// k000_003; each frame shows for 360 ms and the loop repeats.
			loadingAnimation.addFrame (getResources().getDrawable(R.drawable.k000_003 + i), 360);
        }
        loadingAnimation.setOneShot (false);
        
		// Set listener to imageButton 
		refreshButton = (Button)findViewById(R.id.imageButton1);
		margins.left = p000.screenWidth * 416 / 640;
		margins.right = p000.screenWidth * 96 / 640;
		margins.top = p000.screenHeight * 24 / 480;
		margins.bottom = p000.screenHeight * 396 / 480;
		lp = (ViewGroup.MarginLayoutParams) refreshButton.getLayoutParams ();
		lp.setMargins (margins.left, margins.top, margins.right, margins.bottom);
		refreshButton.setBackgroundDrawable (buttonBackground);
		refreshButton.setOnClickListener (new StartClickListener (this));
		// Set listener to exitButton 
		exitButton = (Button)findViewById(R.id.imageButton_exit);
		margins.left = p000.screenWidth * 576 / 640;
		// Negative margins push the exit button past the right and top edges; at a width of 1280,
		// right is 1280 * -2 / 640 = -4.
		margins.right = p000.screenWidth * -2 / 640;
		margins.top = p000.screenHeight * -4 / 480;
		margins.bottom = p000.screenHeight * 420 / 480;
		lp = (ViewGroup.MarginLayoutParams) exitButton.getLayoutParams ();
		lp.setMargins (margins.left, margins.top, margins.right, margins.bottom);
		exitButton.setOnTouchListener (new ButtonTouchListener (this));
		exitButton.setOnClickListener (new FinishClickListener (this));

        // Bind download services
		Intent service = new Intent ();

		service.setClass (this, DownloadFileService.class);

		// The service is told to store files on the root with the most free space, or on external
		// storage when findStoragePath finds none.
		String path = findStoragePath ();
		if (path != null)
			service.putExtra ("sdpath", path);
		else
			service.putExtra ("sdpath", Environment.getExternalStorageDirectory () + "");

		// BIND_AUTO_CREATE starts the service if it is not running; downloadService is checked for
		// null before every use.
		bindService (service, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy()
	{
		if (downloadService != null)
		{
			try
			{
				// The callback is unregistered before unbinding, while the service can still be
				// reached.
				downloadService.unregisterCallback (downloadCallback);
			}
			catch (RemoteException e)
			{
	     		e.printStackTrace ();				
			}         
			downloadService = null;
		}

		unbindService (serviceConnection);

		// Closing the connection closes its statements too
		try
		{
			if (connection != null)
				connection.close ();
		}
		catch (SQLException e)
		{
			e.printStackTrace ();
		}

		ImageView iv = (ImageView) findViewById (R.id.imageView1);	   
		// Drops the image view's background so the view no longer holds its drawable.
		iv.setBackgroundDrawable (null);		

		active = false;
		p000.ready = true;

		super.onDestroy();
	}

	// Download files for prepared testpaper
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// Tapping a row twice downloads it: a new position only selects it and redraws with code
		// 0, and the same position again starts the service.
		if (selectedPosition == position)
		{
			Map data = (Map) parent.getItemAtPosition(position);

			int stat = (Integer)data.get ("seek");
			
			if (stat == 0)
			{
				// The URL is the download host followed by the row's src path, so src "a/b.rar"
				// becomes the host plus "/a/b.rar".
				String url = String.format ("http://" +serverHost+ "/%s", data.get("src"));
				Intent intent = new Intent ();
				intent.putExtra( "urlFile", url);
				intent.setClass (this, DownloadFileService.class);
				startService(intent);
			}
		}
		else
		{
			selectedPosition = position;
			uiHandler.sendMessage (uiHandler.obtainMessage (0));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back finishes this screen and brings p000 forward with CLEAR_TOP, sliding in from
			// the left; the key is still passed to the superclass afterwards.
			finish();
			Intent intent = new Intent();
			intent.setClass (this, p000.class);
			intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity (intent);
			overridePendingTransition (android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume ()
	{
		// seekMap is emptied, the list is redrawn with code 0, and a bound service is asked to
		// refresh its state.
		seekMap.clear();

		// Update view when active the view
		uiHandler.sendMessage (uiHandler.obtainMessage (0));
		try
		{
			if (downloadService != null)
				downloadService.refreshState ();
		}
		catch (RemoteException e)
		{
      		e.printStackTrace ();
		}

		super.onResume ();
	}
}
