/*
 * Builds a paper whose first page holds one row of audio refs, taps its first cell and watches the
 * shadowed AudioTrack. Two clips play one after the other, leaving the page stops them, and bytes
 * that are not MP3 play nothing.
 */
package app.simtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioTest.PlayingAudioTrack.class)
public class AudioTest {
	/** The host's audio track: each write takes 50 ms, and the samples are counted per track. */
	@Implements(AudioTrack.class)
	public static class PlayingAudioTrack extends ShadowAudioTrack {
		/**
		 * Keyed by track, so each clip played on its own AudioTrack adds one entry; it is
		 * concurrent because the playback thread writes while the test thread reads.
		 */
		static final Map<AudioTrack, Integer> samples = new ConcurrentHashMap<>();
		@RealObject
		AudioTrack track;

		@Implementation
		protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) throws InterruptedException {
			samples.merge(track, size, Integer::sum);
			// The 50 ms sleep makes each write block as real playback would, so a clip takes time
			// and can be cut off midway.
			Thread.sleep(50);
			return size;
		}
	}

	ActivityController<p001> controller;
	byte[] tone;

	@Before
	public void setUp() throws Exception {
		PlayingAudioTrack.samples.clear();
		tone = AudioTest.class.getResourceAsStream("tone.mp3").readAllBytes();
	}

	@After
	public void close() {
		controller.destroy();
	}

	p001 open(byte[]... clips) throws Exception {
		PaperWriter paper = new PaperWriter(false);
		// Each clip becomes one ref with no text and no thumbnail, all in one row; the empty
		// second page gives the right button a page to move to.
		Object[][] refs = new Object[clips.length][];
		for (int i = 0; i < clips.length; i++)
			refs[i] = PaperWriter.ref("", paper.clip(clips[i]), -1);
		paper.page(400, 600).row(0x301, refs).page(400, 600).write(PaperWriter.papers(), "audio.tst");
		controller = PaperWriter.open("audio.tst");
		return controller.get();
	}

	void tapAudioCell(p001 page) {
		page.pageViews[0].labels[0].performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 × 10 ms = 5 s and returns quietly on timeout, leaving the asserts that
		// follow to report it.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
			Thread.sleep(10);
	}

	@Test
	public void anAudioRowPlaysItsClipsOneAfterAnother() throws Exception {
		p001 page = open(tone, tone.clone());
		MadPlayer.playing = 1;
		tapAudioCell(page);
		waitFor(() -> MadPlayer.playing == 0);
		assertEquals(0, MadPlayer.playing);
		assertTrue(MadPlayer.instance.pendingFrames.isEmpty());
		// Two entries mean the two clips played on two separate tracks, and each track received at
		// least 2400 samples.
		assertEquals(2, PlayingAudioTrack.samples.size());
		for (int count : PlayingAudioTrack.samples.values())
			assertTrue("samples " + count, count >= 2400);
	}

	@Test
	public void leavingThePageStopsTheClips() throws Exception {
		p001 page = open(tone, tone.clone());
		tapAudioCell(page);
		// Waits until the first clip has started, then leaves the page; 300 ms later no second
		// track has appeared and the decoder no longer plays.
		waitFor(() -> PlayingAudioTrack.samples.size() == 1);
		page.rightButton.performClick();
		assertTrue(MadPlayer.instance.pendingFrames.isEmpty());
		Thread.sleep(300);
		assertEquals(1, PlayingAudioTrack.samples.size());
		assertFalse(MadPlayer.madDecoder.play());
	}

	@Test
	public void aClipThatIsNoMp3PlaysNothing() throws Exception {
		// Bytes with no MP3 frames: no track is written and nothing is left pending.
		p001 page = open("no mp3 in here".getBytes());
		tapAudioCell(page);
		Thread.sleep(200);
		assertTrue(PlayingAudioTrack.samples.isEmpty());
		assertTrue(MadPlayer.instance.pendingFrames.isEmpty());
		assertFalse(MadPlayer.madDecoder.play());
	}
}
