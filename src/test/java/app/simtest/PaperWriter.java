/*
 * Builds small paper files for tests and opens them in the app under Robolectric. Calls to page,
 * row, clip and thumbnail only collect PNG bytes, MP3 bytes and per-row data in the lists below.
 * write then lays each page's rows out as ints, joins them with the images, text and clips into
 * one byte array and saves it. Every int goes through Buf.i, so the whole file shares the one key
 * chosen in the constructor. row always adds to the last page, so page must be called first, and
 * listPapers and open only find files already written under papers().
 */
package app.simtest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: writes small papers in the layout that MadPlayer reads. After 128 head bytes come
 * 52 masked ints (the page count first), then the regions, each offset counted from byte 336.
 */
final class PaperWriter {
	// the old header masks with the key stored in bytes 120..123; the new one's key comes from
	// the sums over head bytes 16.. : with byte 16 = 0x40 alone it is 0x01001040
	final int key;
	final boolean oldHeader;
	/**
	 * The positions in these lists are the indexes that clip and thumbnail return, and region
	 * writes their index entries in the same order.
	 */
	final List<byte[]> images = new ArrayList<>(), clips = new ArrayList<>(), thumbnails = new ArrayList<>();
	/**
	 * Parallel to pageRefs: row r of page p keeps its count in pageRows.get(p).get(r)[0] and its
	 * refs in pageRefs.get(p).get(r).
	 */
	final List<List<int[]>> pageRows = new ArrayList<>();
	final List<List<Object[][]>> pageRefs = new ArrayList<>();

	PaperWriter(boolean oldHeader) {
		this.oldHeader = oldHeader;
		this.key = oldHeader ? 0x5A3C9617 : 0x01001040;
	}

	/** A page whose image is width x height pixels. */
	PaperWriter page(int width, int height) throws IOException {
		images.add(png(width, height));
		pageRows.add(new ArrayList<>());
		pageRefs.add(new ArrayList<>());
		return this;
	}

	/**
	 * A row of the last page: count is kind << 8 | right cells << 4 | cells; each ref is
	 * { text, audio clip or -1, thumbnail or -1 }. Cell j sits at (20 + 60j, 20 + 40 * row), 50 x 30.
	 */
	PaperWriter row(int count, Object[]... refs) {
		// With no page added yet, get(-1) throws IndexOutOfBoundsException.
		pageRows.get(pageRows.size() - 1).add(new int[] { count });
		pageRefs.get(pageRefs.size() - 1).add(refs);
		return this;
	}

	/** Where p000 looks for papers on the external storage. */
	static File papers() {
		return new File(Environment.getExternalStorageDirectory(), "教学软件/同步学习/模拟试卷");
	}

	/** p000 as it is behind the registration check: its storage roots found and its papers listed. */
	static p000 listPapers() throws Exception {
		p000 list = Robolectric.buildActivity(p000.class).setup().get();
		// items is emptied so the rows come only from the loadFileList call below, which is
		// reached by reflection because it is not accessible from here.
		list.items.clear();
		list.findStorageRoots();
		Method load = p000.class.getDeclaredMethod("loadFileList");
		load.setAccessible(true);
		load.invoke(list);
		// Runs whatever was posted to the main looper, so the list is filled before it is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/**
	 * Behind the registration check: lists the papers in p000, taps the named row twice and returns
	 * p000 with the p001 that it asked for, or null.
	 */
	static ActivityController<p001> open(String name) throws Exception {
		p000 list = listPapers();
		ListView view = (ListView) list.findViewById(R.id.listView1);
		Intent next = null;
		for (int i = 0; i < view.getCount(); i++) {
			// the first tap highlights the row, the second opens it
			for (int tap = 0; tap < 2 && next == null && name.equals(((Map) view.getItemAtPosition(i)).get("name")); tap++) {
				view.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(list).getNextStartedActivity();
			}
		}
		return next == null ? null : Robolectric.buildActivity(p001.class, next).setup();
	}

	static Object[] ref(String text, int audio, int thumbnail) {
		return new Object[] { text, audio, thumbnail };
	}

	int clip(byte[] mp3) {
		clips.add(mp3);
		return clips.size() - 1;
	}

	int thumbnail(int width, int height) throws IOException {
		thumbnails.add(png(width, height));
		return thumbnails.size() - 1;
	}

	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	File write(File dir, String name) throws IOException {
		Buf textData = new Buf();
		Buf entryIndex = new Buf(), entryData = new Buf();
		for (int p = 0; p < pageRows.size(); p++) {
			// entryIndex records where each page's entry starts within entryData.
			entryIndex.i(entryData.size());
			List<Object[][]> refs = pageRefs.get(p);
			Buf frames = new Buf(), frameIndex = new Buf(), textIndex = new Buf(), textEntry = new Buf();
			for (int r = 0; r < refs.size(); r++) {
				int count = pageRows.get(p).get(r)[0];
				frameIndex.i(frames.size());
				frames.i(count);
				// Only the low 4 bits of count set the number of cell rectangles, each written as
				// 2 then left, top, right, bottom: row 1, cell 2 gives 140, 60, 190, 90.
				for (int c = 0; c < (count & 15); c++) {
					frames.i(2);
					frames.i(20 + 60 * c).i(20 + 40 * r).i(70 + 60 * c).i(50 + 40 * r);
				}
				frames.i(0x736F70).i(refs.get(r).length);
				for (Object[] ref : refs.get(r)) {
					// This is the ref's 1-based number within its page, because textIndex starts
					// empty for each page and gains 4 bytes per ref.
					frames.i(textIndex.size() / 4 + 1);
					textIndex.i(textEntry.size());
					byte[] text = ((String) ref[0]).getBytes("GBK");
					// The textData offset runs across all pages; after it come 0, the GBK byte
					// length, the clip index and the thumbnail index.
					textEntry.i(textData.size()).i(0).i(text.length).i((Integer) ref[1]).i((Integer) ref[2]);
					textData.words(text);
				}
			}
			// Offsets in the 12-int entry head count from the entry's own start: one row with one
			// cell and one ref gives frameData 52, textIdx 88 and textEnt 92.
			int head = 12 * 4;
			int frameData = head + frameIndex.size();
			int textIdx = frameData + frames.size();
			int textEnt = textIdx + textIndex.size();
			entryData.i(0).i(refs.size()).i(0).i(0).i(textIdx).i(textEnt).i(head).i(frameData).i(0).i(0).i(0).i(0);
			entryData.raw(frameIndex.toByteArray()).raw(frames.toByteArray());
			entryData.raw(textIndex.toByteArray()).raw(textEntry.toByteArray());
		}

		Buf body = new Buf();
		// Images go first, so imageIndex is 0, and every offset that follows counts from the start
		// of body.
		int imageIndex = region(body, images);
		int imageData = imageIndex + images.size() * 12;
		// raw returns the buffer, so its size after appending, minus the part's length, is where
		// that part begins.
		int entryIndexOffset = body.raw(entryIndex.toByteArray()).size() - entryIndex.size();
		int entryDataOffset = body.raw(entryData.toByteArray()).size() - entryData.size();
		int textDataOffset = body.raw(textData.toByteArray()).size() - textData.size();
		int audioIndex = region(body, clips);
		int thumbnailIndex = region(body, thumbnails);

		Buf file = new Buf();
		byte[] head = new byte[128];
		if (oldHeader) {
			Buf magic = new Buf();
			magic.words("xebk201107".getBytes("GBK"));
			System.arraycopy(magic.toByteArray(), 0, head, 0, 12);
			// The key's bytes, lowest first, go to 121, 123, 120 and 122. The magic above was
			// masked by words, while the new header's magic is copied plain.
			head[121] = (byte) key;
			head[123] = (byte) (key >> 8);
			head[120] = (byte) (key >> 16);
			head[122] = (byte) (key >> 24);
		} else {
			System.arraycopy("madm201207".getBytes("GBK"), 0, head, 0, 10);
			// No other byte from 16 on is set, which keeps the key equal to the constant from the
			// constructor.
			head[16] = 0x40;
		}
		file.raw(head);
		// Slots that are not set stay 0, and Buf.i writes 0 unmasked.
		int[] ints = new int[52];
		ints[0] = pageRows.size();
		ints[7] = audioIndex;
		ints[8] = thumbnailIndex;
		// Each region's data begins right after its 12-byte index entries.
		ints[9] = audioIndex + clips.size() * 12;
		ints[10] = thumbnailIndex + thumbnails.size() * 12;
		ints[11] = textDataOffset;
		ints[12] = entryIndexOffset;
		ints[13] = entryDataOffset;
		ints[48] = imageIndex;
		ints[49] = imageData;
		for (int v : ints)
			file.i(v);
		file.raw(body.toByteArray());

		// FileOutputStream replaces any earlier file of that name.
		dir.mkdirs();
		File paper = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(paper)) {
			out.write(file.toByteArray());
		}
		return paper;
	}

	// an index of { offset, 2, length } entries, then the raw data; returns the index's offset
	private int region(Buf body, List<byte[]> items) {
		int index = body.size();
		int offset = 0;
		for (byte[] item : items) {
			body.i(offset).i(2).i(item.length);
			// Offsets advance by the length rounded up to 4, which matches the zero padding below:
			// lengths 5 and 8 give offsets 0 and 8 and padding 3 and 0. With no items nothing is
			// written, and the index offset equals the data start.
			offset += (item.length + 3) / 4 * 4;
		}
		for (byte[] item : items)
			body.raw(item).raw(new byte[(4 - item.length % 4) % 4]);
		return index;
	}

	/**
	 * Buf is an inner class so that i can read the writer's key. raw copies bytes unmasked, so
	 * appending buffers already filled by i keeps their masking.
	 */
	private class Buf extends ByteArrayOutputStream {
		// 0, -1, the key and its complement stay unmasked, as MadPlayer reads them
		Buf i(int v) {
			if (v != 0 && v != -1 && v != key && v != ~key)
				v ^= key;
			// The int is written little-endian, and write(int) keeps only the low 8 bits of each
			// shift.
			for (int s = 0; s < 32; s += 8)
				write(v >> s);
			return this;
		}

		Buf raw(byte[] bytes) {
			write(bytes, 0, bytes.length);
			return this;
		}

		void words(byte[] bytes) {
			// Text is zero-padded to a multiple of 4 and packed little-endian into masked ints, so
			// 5 bytes become 2 ints and empty text writes nothing.
			byte[] padded = new byte[(bytes.length + 3) / 4 * 4];
			System.arraycopy(bytes, 0, padded, 0, bytes.length);
			for (int k = 0; k < padded.length; k += 4)
				i((padded[k] & 255) | (padded[k + 1] & 255) << 8 | (padded[k + 2] & 255) << 16 | (padded[k + 3] & 255) << 24);
		}
	}
}
