/*
 * Runs the download path end to end. A local HttpServer serves archives from the served map, and
 * the catalogue activity starts downloads into the real DownloadFileService. The tests check
 * progress, unpacking, notifications, failure reporting and cancelling.
 */
package app.simtest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	HttpServer server;
	/**
	 * Maps a request path to its body; a path not in the map gets 404.
	 */
	final Map<String, byte[]> served = new ConcurrentHashMap<>();
	/**
	 * Read on the server's thread, hence volatile: pause is the sleep in ms before and after each
	 * 4096-byte chunk.
	 */
	volatile int pause;
	/**
	 * Also read on the server's thread; when set, the response goes out without a length.
	 */
	volatile boolean chunked;
	ActivityController<p012> catalogue;
	p012 page;

	/** A RAR archive (version 4 format) holding one stored file. */
	static byte[] rar(String name, byte[] data) {
		// Writes the marker, then an archive header with a six-byte zero body, then one file block
		// followed by the raw data, then the end block.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 });
		block(out, 0x73, 0, new byte[6]);
		CRC32 crc = new CRC32();
		crc.update(data);
		// The name is preceded by 25 bytes of fixed fields: two 4-byte sizes, a byte, the 4-byte
		// CRC, 4 bytes of time, two single bytes, the 2-byte name length and 4 bytes of
		// attributes.
		ByteBuffer file = ByteBuffer.allocate(25 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
		// Packed and unpacked sizes are both data.length because the data is stored unchanged.
		file.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
				.putInt(((2020 - 1980) << 9 | 1 << 5 | 1) << 16).put((byte) 20).put((byte) 0x30)
				.putShort((short) name.length()).putInt(0x20).put(name.getBytes());
		block(out, 0x74, 0x8000, file.array());
		out.writeBytes(data);
		block(out, 0x7B, 0x4000, new byte[0]);
		return out.toByteArray();
	}

	// a block: the low half of the CRC32 of the rest, type, flags, size, then the body
	static void block(ByteArrayOutputStream out, int type, int flags, byte[] body) {
		// The CRC covers type, flags, size and body, and the size field counts the two CRC bytes
		// too, so the empty end block records 7.
		ByteBuffer head = ByteBuffer.allocate(5 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		head.put((byte) type).putShort((short) flags).putShort((short) (7 + body.length)).put(body);
		CRC32 crc = new CRC32();
		crc.update(head.array());
		// write keeps only the low byte of its int, so these two calls emit the CRC's low 16 bits,
		// low byte first.
		out.write((int) crc.getValue());
		out.write((int) crc.getValue() >> 8);
		out.writeBytes(head.array());
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is then written into the serverid row.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = served.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 sends the status with no response body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// A length of 0 makes HttpServer send the body chunked, with no Content-Length, so
				// the client has to read to the end of the stream.
				exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					// Each chunk costs two sleeps of pause ms: 2 MiB is 512 chunks, which at 20 ms
					// twice per chunk takes about 20 s.
					for (int i = 0; i < body.length; i += 4096) {
						Thread.sleep(pause);
						out.write(body, i, Math.min(4096, body.length - i));
						out.flush();
						Thread.sleep(pause);
					}
				} catch (Exception e) {
				}
			}
			exchange.close();
		});
		server.start();
		// Two papers: the first file is served by each test as it needs, while the second is never
		// served and always gets 404.
		CatalogueTest.catalogue(new String[] { "serverid", "127.0.0.1:" + server.getAddress().getPort() },
				new String[] { "textbook", "七年级数学期中", "papers/paper1.rar", "模拟试卷", "七年级", "数学", "人教版" },
				new String[] { "textbook", "八年级数学期末", "papers/missing.rar", "模拟试卷", "八年级", "数学", "人教版" });
		Host.bindDownloadService();
		catalogue = Robolectric.buildActivity(p012.class).setup();
		page = catalogue.get();
		// Refreshing and joining the worker fills the list before each test.
		page.refreshButton.performClick();
		page.worker.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() {
		catalogue.destroy();
		server.stop(0);
	}

	/**
	 * Two clicks on the same row, since CatalogueTest shows that one click only marks it; Host
	 * then hands the started intents to the service.
	 */
	void download(int position) {
		// Robolectric lists the bind intents as started too
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		page.listView.performItemClick(null, position, position);
		page.listView.performItemClick(null, position, position);
		Host.deliverStartedIntents();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Idles the main looper on each of up to 1000 passes of 10 ms, about 10 s, so callbacks
		// posted from service threads arrive while waiting; it gives up quietly.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the last download task stops the service when it ends
	boolean downloadsRunning() {
		return !shadowOf(Host.service.get()).isStoppedBySelf();
	}

	ProgressBar progressBar(int position) {
		return (ProgressBar) page.listAdapter.getView(position, null, page.listView).findViewById(R.id.progressBar1);
	}

	NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aPaperIsDownloadedUnpackedAndListed() throws Exception {
		// Builds a one-page paper in the cache folder and serves it inside an archive, keeping its
		// bytes to compare with the unpacked file.
		File made = new PaperWriter(true).page(100, 100).row(0x101, PaperWriter.ref("Fig", -1, -1))
				.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "made"), "paper1.tst");
		byte[] paper = Files.readAllBytes(made.toPath());
		served.put("/papers/paper1.rar", rar("paper1.tst", paper));
		// A 50 ms pause per sleep keeps the download running long enough to see the progress bar
		// and its one notification.
		pause = 50;
		download(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, progressBar(0).getVisibility());
		assertEquals(1, shadowOf(notifications()).size());

		// Done means the service has stopped itself and the activity's seekMap has dropped the
		// archive's name.
		waitFor(() -> !downloadsRunning() && !page.seekMap.containsKey("paper1.rar"));
		// The unpacked paper matches byte for byte, the archive is deleted, the bar is hidden and
		// the notification is removed; the paper then opens as one page, shown as "1/1".
		assertArrayEquals(paper, Files.readAllBytes(new File(PaperWriter.papers(), "paper1.tst").toPath()));
		assertFalse(new File(PaperWriter.papers(), "paper1.rar").exists());
		assertEquals(View.INVISIBLE, progressBar(0).getVisibility());
		assertEquals(0, shadowOf(notifications()).size());

		ActivityController<p001> opened = PaperWriter.open("paper1.tst");
		assertEquals("1/1", opened.get().pageEditText.getText().toString());
		opened.destroy();
	}

	@Test
	public void anArchiveSentWithoutItsLengthIsDownloaded() throws Exception {
		// An 8-byte paper in an archive sent without a length still arrives and is unpacked; pause
		// 200 stretches even this single chunk over 400 ms.
		served.put("/papers/paper1.rar", rar("tiny.tst", new byte[8]));
		chunked = true;
		pause = 200;
		download(0);
		waitFor(() -> !downloadsRunning());
		assertTrue(new File(PaperWriter.papers(), "tiny.tst").exists());
	}

	@Test
	public void aMissingFileIsReportedFailedAndLeavesNothing() throws Exception {
		// The download list is built before the download starts, so it is already there when the
		// status reports arrive.
		ActivityController<DownloadManager> manager = Robolectric.buildActivity(DownloadManager.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// A start with a null intent comes first, so the service has to handle that case before
		// the real request.
		Host.service.get().onStartCommand(null, 0, 1);
		download(1);
		// Row 1 points to the missing file, so the server answers 404; the list entry's seek
		// becomes 204, the failure code, and the row shows the download-failed text.
		waitFor(() -> !downloadsRunning() && manager.get().downloadItems.size() == 1
				&& Integer.valueOf(204).equals(((Map) manager.get().downloadItems.get(0)).get("seek")));
		View row = manager.get().downloadAdapter.getView(0, null, manager.get().downloadList);
		assertEquals("下载失败", ((TextView) row.findViewById(R.id.downloadToastTextView)).getText().toString());
		// A failed download leaves neither the archive file nor a seekMap entry.
		assertFalse(new File(PaperWriter.papers(), "missing.rar").exists());
		assertFalse(page.seekMap.containsKey("missing.rar"));
		manager.destroy();
	}

	@Test
	public void theStopButtonInTheDownloadListCancelsTheDownload() throws Exception {
		// 2 MiB of zeros with 20 ms sleeps keep the download running for about 20 s, plenty of
		// time to press stop.
		served.put("/papers/paper1.rar", new byte[2 << 20]);
		pause = 20;
		download(0);
		Notification shown = shadowOf(notifications()).getAllNotifications().get(0);
		// The notification's content intent opens the download list, as tapping the notification
		// would.
		ActivityController<DownloadManager> manager = Robolectric
				.buildActivity(DownloadManager.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
		DownloadManager list = manager.get();
		waitFor(() -> list.downloadItems.size() == 1);
		View row = list.downloadAdapter.getView(0, null, list.downloadList);
		assertEquals("paper1.rar", ((TextView) row.findViewById(R.id.fileNameTextView)).getText().toString());

		// Stop cancels the download: its row leaves the list, the partial archive is deleted and
		// the service no longer reports the file.
		row.findViewById(R.id.stopImageButton).performClick();
		waitFor(() -> !downloadsRunning());
		assertTrue(list.downloadItems.isEmpty());
		assertFalse(new File(PaperWriter.papers(), "paper1.rar").exists());
		assertFalse(Host.service.get().containsFile("paper1.rar"));
		manager.destroy();
	}
}
