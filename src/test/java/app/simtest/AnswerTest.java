/*
 * Drives p001 under Robolectric over a four-row paper: typed answers in text cells, taps on tap
 * cells, the hint button and the picture dialog. The checks cover colours, the sound played and
 * each row's state and result fields.
 */
package app.simtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AnswerTest {
	ActivityController<p001> controller;
	p001 page;

	@Before
	public void open() throws Exception {
		// the host plays each sound for 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		PaperWriter paper = new PaperWriter(true);
		int hint = paper.thumbnail(40, 30);
		int picture = paper.thumbnail(60, 80);
		// Row 0 has two text cells, the first with a hint thumbnail; row 1 has one text cell
		// without a hint; row 2 is tapped and carries a hint; row 3 holds one ref with the 60 × 80
		// picture.
		paper.page(400, 600)
				.row(0x102, PaperWriter.ref("Apple", -1, hint), PaperWriter.ref("Pear", -1, -1))
				.row(0x201, PaperWriter.ref("Plum", -1, -1))
				.row(0x053, PaperWriter.ref("", -1, hint))
				.row(0x401, PaperWriter.ref("", -1, picture))
				.write(PaperWriter.papers(), "answers.tst");
		controller = PaperWriter.open("answers.tst");
		page = controller.get();
	}

	@After
	public void close() {
		controller.destroy();
	}

	void type(int row, int cell, String text) {
		// a tap on the cell, then the typed text and Go
		page.pageViews[row].editors[cell].requestFocusFromTouch();
		page.pageViews[row].editors[cell].setText(text);
		page.pageViews[row].editors[cell].onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	/**
	 * Idling the main looper lets the work posted by the click, such as starting the sound, run
	 * before the asserts.
	 */
	void tap(int row, int cell) {
		page.pageViews[row].labels[cell].performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads which raw resource MadPlayer's media player was given last.
	 */
	int soundPlayed() {
		return shadowOf(MadPlayer.instance.player).getSourceResId();
	}

	// the sound ends, then the watcher thread moves to loadState and sends the page its message
	void soundEndsAndWatcherSends(int loadState, int message) throws InterruptedException {
		// Moving the main looper clock on by 150 ms passes the 100 ms that every sound lasts here,
		// so the sound's completion fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		// The watcher runs off the main thread, so this polls up to 500 × 10 ms = 5 s for its
		// message before checking loadState; the last idle delivers the message.
		for (int i = 0; i < 500 && !page.handler.hasMessages(message); i++)
			Thread.sleep(10);
		assertEquals(loadState, page.loadState);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textCellsCheckTheAnswerByTheRowsKind() {
		// Row 0 accepts an answer with different letter case: blue text and the yes0 sound.
		type(0, 0, "aPPLE");
		assertEquals(0xff0000ff, page.pageViews[0].editors[0].getCurrentTextColor());
		assertEquals(R.raw.yes0, soundPlayed());

		// Row 1 compares case exactly, so "plum" turns red with no0; its only ref has no hint, and
		// the top-left button stays hidden.
		type(1, 0, "plum");
		assertEquals(0xffff0000, page.pageViews[1].editors[0].getCurrentTextColor());
		assertEquals(R.raw.no0, soundPlayed());
		assertEquals(View.INVISIBLE, page.topLeftButton.getVisibility());
		// The second try is right and plays yes1; afterwards the low four bits of state read 1 +
		// 3.
		type(1, 0, "Plum");
		assertEquals(0xff0000ff, page.pageViews[1].editors[0].getCurrentTextColor());
		assertEquals(R.raw.yes1, soundPlayed());
		assertEquals(1 + 3, page.pageViews[1].state & 15);
	}

	@Test
	public void theThirdMissFillsInTheExpectedTextOnceTheSoundHasEnded() throws Exception {
		// A miss in row 0, whose first ref has a hint, shows the top-left button.
		type(0, 1, "Peach");
		assertEquals(View.VISIBLE, page.topLeftButton.getVisibility());
		type(0, 1, "Peach");
		type(0, 1, "Peach");
		// The third miss plays no3 and sets state to 3 << 4 = 48, but the wrong text stays in the
		// cell until the sound ends.
		assertEquals(R.raw.no3, soundPlayed());
		assertEquals(3 << 4, page.pageViews[0].state);
		assertEquals("Peach", page.pageViews[0].editors[1].getText().toString());
		// Once the watcher reaches loadState 6 and sends message 1, the expected answer replaces
		// the typed one.
		soundEndsAndWatcherSends(6, 1);
		assertEquals("Pear", page.pageViews[0].editors[1].getText().toString());
	}

	@Test
	public void tapCellsMarkRightAndWrongCells() {
		// In row 2, pictures[i] marks cell i and result keeps one bit per marked cell; a wrong tap
		// on cell 1 shows its mark.
		tap(2, 1);
		assertEquals(View.VISIBLE, page.pageViews[2].pictures[1].getVisibility());
		assertEquals(View.VISIBLE, page.topLeftButton.getVisibility());
		assertEquals(R.raw.no0, soundPlayed());

		// Tapping cell 0 hides the mark on cell 1 and marks cell 0.
		tap(2, 0);
		assertEquals(View.INVISIBLE, page.pageViews[2].pictures[1].getVisibility());
		assertEquals(View.VISIBLE, page.pageViews[2].pictures[0].getVisibility());

		// With cells 0 and 2 marked, result is 1 + 4 = 5, the row ends at state 4 and yes1 plays.
		tap(2, 2);
		assertEquals(5, page.pageViews[2].result);
		assertEquals(4, page.pageViews[2].state);
		assertEquals(R.raw.yes1, soundPlayed());
	}

	@Test
	public void theThirdWrongTapShowsTheRightCellsOnceTheSoundHasEnded() throws Exception {
		// Three wrong taps on cell 1 leave result at 2, which is cell 1's bit, and play no3.
		for (int i = 0; i < 3; i++)
			tap(2, 1);
		assertEquals(R.raw.no3, soundPlayed());
		assertEquals(2, page.pageViews[2].result);
		// After the sound ends, the right cells are shown: result becomes 5, cell 2's mark shows
		// and cell 1's is hidden. A later tap on cell 1 leaves state at 3.
		soundEndsAndWatcherSends(4, 0);
		assertEquals(5, page.pageViews[2].result);
		assertEquals(View.VISIBLE, page.pageViews[2].pictures[2].getVisibility());
		assertEquals(View.INVISIBLE, page.pageViews[2].pictures[1].getVisibility());
		tap(2, 1);
		assertEquals(3, page.pageViews[2].state);
	}

	@Test
	public void theHintAndPictureDialogsOpenAndClose() {
		// A wrong answer in row 0 makes the hint button usable. Its dialog shows the hint
		// thumbnail, and an ACTION_UP on the exit button closes it, after which the page is
		// enabled again.
		type(0, 0, "Banana");
		page.topLeftButton.performClick();
		Dialog hint = ShadowDialog.getLatestDialog();
		assertTrue(hint.isShowing());
		assertNotNull(((ImageView) hint.findViewById(R.id.imageView2)).getDrawable());
		hint.findViewById(R.id.imageButton_exit).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(hint.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.enabled);

		// Tapping row 3 opens a second dialog whose drawable is the 60 × 80 picture, hence 80
		// high. Back closes it, and the hint button then opens yet another dialog.
		tap(3, 0);
		Dialog picture = ShadowDialog.getLatestDialog();
		assertTrue(picture != hint && picture.isShowing());
		assertEquals(80, ((ImageView) picture.findViewById(R.id.imageView2)).getDrawable().getIntrinsicHeight());
		picture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(picture.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		page.topLeftButton.performClick();
		assertTrue(ShadowDialog.getLatestDialog() != picture);
	}
}
