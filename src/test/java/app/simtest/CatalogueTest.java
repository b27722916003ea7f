/*
 * Tests the catalogue activity p012 against a live database reached over JDBC. Each test empties
 * and reseeds the tables, then checks the filter spinners, the refreshed paper list and the ways
 * out.
 */
package app.simtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** p012 against the real MariaDB that .ci/run starts; db.example points at this machine. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * JDBC connection string, which DownloadTest also uses through catalogue.
	 */
	static final String URL = "jdbc:mysql://db.example:3306/v200?user=test&password=DB_PASSWORD&useUnicode=true&characterEncoding=UTF-8";
	ActivityController<p012> controller;
	p012 page;

	static void insert(Connection db, String table, String... values) throws Exception {
		// One placeholder per value, so three values give "?,?,?". With no values, repeat(-1)
		// throws, so every row needs at least one value.
		String marks = "?" + ",?".repeat(values.length - 1);
		try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")")) {
			for (int i = 0; i < values.length; i++)
				insert.setString(i + 1, values[i]);
			insert.execute();
		}
	}

	/** Empties the catalogue, then adds the rows given as { table, values... }. */
	static void catalogue(String[]... rows) throws Exception {
		Class.forName("com.mysql.jdbc.Driver");
		try (Connection db = DriverManager.getConnection(URL)) {
			// Every table is cleared before any insert, so rows left by an earlier test never
			// reach the next one.
			for (String table : new String[] { "serverid", "textbook", "class", "publisher", "subject" })
				db.createStatement().execute("DELETE FROM " + table);
			for (String[] row : rows)
				insert(db, row[0], java.util.Arrays.copyOfRange(row, 1, row.length));
		}
	}

	@Before
	public void setUp() throws Exception {
		// Two grades, two subjects, one publisher and four papers. The fourth paper differs from
		// the first only in its name, file and fourth column, and the default refresh leaves it
		// out.
		catalogue(new String[] { "serverid", "127.0.0.1:8080" },
				new String[] { "class", "七年级" }, new String[] { "class", "八年级" },
				new String[] { "subject", "数学" }, new String[] { "subject", "英语" },
				new String[] { "publisher", "人教版" },
				new String[] { "textbook", "七年级数学期中", "papers/7math.rar", "模拟试卷", "七年级", "数学", "人教版" },
				new String[] { "textbook", "七年级英语期中", "papers/7eng.rar", "模拟试卷", "七年级", "英语", "人教版" },
				new String[] { "textbook", "八年级数学期末", "papers/8math.rar", "模拟试卷", "八年级", "数学", "人教版" },
				new String[] { "textbook", "七年级数学同步", "papers/7sync.rar", "同步练习", "七年级", "数学", "人教版" });
		// The service binder is registered before the activity is built, so a bind made during
		// setup finds it.
		Host.bindDownloadService();
		controller = Robolectric.buildActivity(p012.class).setup();
		page = controller.get();
	}

	@After
	public void close() {
		controller.destroy();
	}

	void loadFilters() throws InterruptedException {
		// Touching the grade spinner starts the filter load, and the refresh button shows the
		// loading animation while the worker runs.
		page.gradeSpinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertSame(page.loadingAnimation, page.refreshButton.getBackground());
		// Joining the worker, then idling the main looper, delivers the results it posted before
		// the asserts run.
		page.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<String> refresh() throws InterruptedException {
		page.refreshButton.performClick();
		page.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < page.listAdapter.getCount(); i++)
			shown.add(row(i).getText().toString());
		return shown;
	}

	TextView row(int position) {
		return (TextView) page.listAdapter.getView(position, null, page.listView).findViewById(R.id.listitem_name);
	}

	@Test
	public void touchingASpinnerLoadsTheFilters() throws Exception {
		loadFilters();
		// Each spinner holds one entry more than its table has rows, with the rows from position 1
		// on. Two grades give 3 entries with the second grade at position 2; one publisher gives
		// 2.
		assertEquals(3, page.gradeSpinner.getCount());
		assertEquals("八年级", page.gradeSpinner.getItemAtPosition(2));
		assertEquals(3, page.subjectSpinner.getCount());
		assertEquals(2, page.publisherSpinner.getCount());
		assertSame(page.buttonBackground, page.refreshButton.getBackground());
	}

	@Test
	public void refreshLoadsThePapersOfTheChosenFilters() throws Exception {
		assertEquals(List.of("七年级数学期中", "七年级英语期中", "八年级数学期末"), refresh());
		// serverHost is taken from the serverid row.
		assertEquals("127.0.0.1:8080", page.serverHost);

		// One click marks the row with a blue background.
		page.listView.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xff0000ff, ((ColorDrawable) row(1).getBackground()).getColor());

		loadFilters();
		// Position 1 in both spinners picks the first grade and the first subject, which only one
		// of the three default papers matches.
		page.gradeSpinner.setSelection(1);
		page.subjectSpinner.setSelection(1);
		assertEquals(List.of("七年级数学期中"), refresh());
		// The second grade with the second subject matches no paper, so the list comes back empty.
		page.gradeSpinner.setSelection(2);
		page.subjectSpinner.setSelection(2);
		assertEquals(List.of(), refresh());
	}

	@Test
	public void theExitButtonAndBackReturnToTheList() {
		// The exit button finishes the activity, and a fresh instance finishes on Back as well.
		page.exitButton.performClick();
		assertTrue(page.isFinishing());
		controller.destroy();
		controller = Robolectric.buildActivity(p012.class).setup();
		controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(controller.get().isFinishing());
	}
}
