/*
 * Checks p000's paper list and the notes content provider it reads. Notes titled path name storage
 * roots, and notes for screen width and height set p000's static size. The tests also check that
 * the buttons open the catalogue or finish the activity.
 */
package app.simtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaperListTest {
	final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Inserts a title and note pair into the provider and returns the URI of the new row.
	 */
	Uri note(String title, String note) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("note", note);
		return resolver.insert(NotesContract.CONTENT_URI, values);
	}

	/**
	 * Reads the name value of each list item map, in list order.
	 */
	static List<Object> rows(p000 list) {
		ListView view = (ListView) list.findViewById(R.id.listView1);
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < view.getCount(); i++)
			names.add(((Map) view.getItemAtPosition(i)).get("name"));
		return names;
	}

	static File folder(File parent, String path) {
		File folder = new File(parent, path);
		folder.mkdirs();
		return folder;
	}

	@Test
	public void withoutRegistrationOnlyTheNotRegisteredRowShows() {
		p000 activity = Robolectric.buildActivity(p000.class).setup().get();
		// Without registration the list holds a single message row instead of papers.
		assertEquals(List.of("  **********软件没有注册***********"), rows(activity));
	}

	@Test
	public void theProviderKeepsNotesNewestFirst() {
		Uri first = note("a", "1");
		// The new row's URI is CONTENT_URI with its id appended.
		assertEquals(NotesContract.CONTENT_URI, Uri.parse(first.toString().replaceAll("/\\d+$", "")));
		ContentValues older = new ContentValues();
		// Setting the first note's modified time to 1000 makes the second note the newest, so it
		// comes first. Its created time is the real insert time, well above 1000.
		older.put("modified", 1000L);
		assertEquals(1, resolver.update(first, older, null, null));
		Uri second = note("b", "2");

		try (Cursor all = resolver.query(NotesContract.CONTENT_URI, null, null, null, null)) {
			assertEquals(2, all.getCount());
			all.moveToFirst();
			assertEquals("b", all.getString(all.getColumnIndex("title")));
			assertTrue(all.getLong(all.getColumnIndex("created")) > 1000L);
		}
		// Deleting by row URI removes exactly one row, and the remaining note is still found by
		// its own id URI. A path the provider does not know throws IllegalArgumentException.
		assertEquals(1, resolver.delete(second, null, null));
		try (Cursor one = resolver.query(ContentUris.withAppendedId(NotesContract.CONTENT_URI, ContentUris.parseId(first)), null, null, null, null)) {
			assertEquals(1, one.getCount());
		}
		try {
			resolver.query(Uri.parse("content://com.mb.wx.provider.NotePad/other"), null, null, null, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void pathNotesGiveTheRootsAndTheirPapersAreListed() throws Exception {
		File base = RuntimeEnvironment.getApplication().getFilesDir();
		File root = folder(base, "card");
		File papers = folder(root, "教学软件/同步学习/模拟试卷");
		// The root holds a.tst three folders down, b.tst directly, a .txt file and a folder named
		// like a paper; only the two .tst files get listed.
		new File(papers, "a.tst").createNewFile();
		new File(root, "b.tst").createNewFile();
		new File(root, "notes.txt").createNewFile();
		folder(root, "folder.tst");
		folder(Environment.getExternalStorageDirectory(), "教学软件");
		// Three path notes give the root, the same root reached through "..", and an empty folder;
		// with the external storage folder present as well, a single root is kept.
		note("路径", root.getPath());
		note("路径", root.getPath() + "/../card");
		note("路径", folder(base, "empty").getPath());

		p000 list = PaperWriter.listPapers();
		assertEquals(1, p000.storageRoots.size());
		List<Object> shown = rows(list);
		// Sorted before comparing, because the listing order is not fixed.
		shown.sort(null);
		assertEquals(List.of("a.tst", "b.tst"), shown);
	}

	@Test
	public void withoutPapersTheListAsksForADownload() throws Exception {
		folder(Environment.getExternalStorageDirectory(), "教学软件");
		p000 list = PaperWriter.listPapers();
		assertEquals(1, p000.storageRoots.size());
		// With a root but no papers, the list shows one row asking for a download.
		assertEquals(List.of("没教材,请下载！"), rows(list));
	}

	@Test
	public void screenSizeNotesSetTheScreenSize() {
		// The width and height notes end up in p000's static screenWidth and screenHeight when the
		// activity is set up.
		note("屏幕宽度", "800");
		note("屏幕高度", "600");
		Robolectric.buildActivity(p000.class).setup();
		assertEquals(800, p000.screenWidth);
		assertEquals(600, p000.screenHeight);
	}

	@Test
	public void theButtonsOpenTheCatalogueAndClose() {
		p000 list = Robolectric.buildActivity(p000.class).setup().get();
		// loadButton starts p012, and an ACTION_UP on exitButton finishes the activity; Back on a
		// new instance finishes it as well.
		list.loadButton.performClick();
		assertEquals(p012.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.exitButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(list.isFinishing());

		p000 again = Robolectric.buildActivity(p000.class).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}
}
