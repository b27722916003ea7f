/*
 * Reads a packed data file through one shared static RandomAccessFile, unmasking stored words with
 * a key, and plays queued audio clips from it through a native decoder. verifyHeader must run
 * first to check the magic and derive key. readIndex then loads the header offsets, and readEntry
 * selects an entry. readFrameList loads that entry's point groups and the position after each one,
 * and readText reads the text found at one such position and queues clip indices. playNext plays
 * the head of pendingFrames and is called again by the completion listeners until the queue
 * empties, with lock guarding the queue against stopPlayback.
 */
package app.simtest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.UUID;

public class MadPlayer implements MediaPlayer.OnCompletionListener {
    FileHeader	header = new FileHeader(this);
    DecoderSettings	decoderSettings = new DecoderSettings(this);
    /**
     * Static, so every instance shares one file pointer; each method below seeks and then reads,
     * and depends on nothing else moving the pointer in between.
     */
    static RandomAccessFile dataFile;
    int currentIndex;
    int selectedCell;
    static int pageIndex;
    static int startPosition;
    ArrayList frameOffsets = new ArrayList();
    ArrayList pendingFrames = new ArrayList();
    ArrayList textLines = new ArrayList();
    ArrayList extraLines = new ArrayList();
    ArrayList<PointGroup> frameList = new ArrayList<PointGroup>();
    /**
     * Set by verifyHeader and used by readInt and decrypt to unmask stored words.
     */
    int key = 0;
    int pointOffset = 0;	
    int lineOffset = 0;
    MediaPlayer player = null;		// 播放器对象
    byte[] bitmapBuffer = null;		// 图片缓冲区
    byte[] audioBuffer = null;
	int[][] tables = new int[4][8];
	int[] indexes = new int[255];
	
	Integer[] yesSounds = new Integer[]{
		R.raw.yes0,R.raw.yes1
	};
	
	Integer[] noSounds = new Integer[]{
		R.raw.no0,R.raw.no1,R.raw.no3
	};
	
	// 加载动态库
	static {
		System.loadLibrary("mad");
	}
	
    /**
     * Volatile so other threads see it; playNext clears it when the queue runs out, and the
     * listeners clear it on a read error.
     */
    static volatile int	playing = 0;
    static int	lastMode = 0;
    static int	lastLevel = 0;
    static int	lastFlags = 0;
    static int[]	valuesA = new int[255];
    static int[]	valuesB = new int[255];
    static int[]	valuesC = new int[255];
    static int	lastTotal = 0;
    public static com.teltanix.libmad.Mp3Player madDecoder = new com.teltanix.libmad.Mp3Player();
    public static Object lock = new Object();
	Bitmap[] bitmaps = new Bitmap[4];
	AnimationDrawable animation = null;	
	static MadPlayer instance = new MadPlayer();
	com.teltanix.libmad.PlayerListener decodeListener = new DecodeCompletionListener(this);
	
	/**
	 * Reads four bytes little-endian, so bytes 01 02 00 00 give 0x0201. The words 0, all ones, key
	 * and ~key are kept as stored; every other word is XORed with key.
	 */
	int readInt() throws IOException {
		int v = (dataFile.readUnsignedByte()) |
		  (dataFile.readUnsignedByte() << 8) |
		  (dataFile.readUnsignedByte() << 16) |
		  (dataFile.readUnsignedByte() << 24);
			
		if (v != 0 && v != 0xffffffff && v != key && v != ~key)
			v ^= key;
		
		return v;
	}
	
	// 检查从文件中读出的长度是否在文件范围内
	private int checkedSize(int size) throws IOException {
		if (size < 0 || size > dataFile.length() || size > Integer.MAX_VALUE - 3)
			throw new IOException("size out of range: " + size);
		return size;
	}
	
	// 检查从文件中读出的数量是否在文件范围内
	private void checkCount(int count, int unitSize) throws IOException {
		if (count > dataFile.length() / unitSize)
			throw new IOException("count out of range: " + count);
	}
	
	Bitmap readBitmap(int index) throws IOException
	{
		TaskHolder bitmapEntry;
		Bitmap bmp = null;
		
		// Image index records are 12 bytes each: offset, kind and byte count; only kind 2 is
		// decoded, and every other kind returns null.
		dataFile.seek(336 + header.imageIndexOffset + index * 12);
		bitmapEntry = new TaskHolder(this);
		bitmapEntry.offset = readInt();
		bitmapEntry.kind = readInt();
		bitmapEntry.count = readInt();
			
		if (bitmapEntry.kind == 2) {
			dataFile.seek(336 + header.imageDataOffset + bitmapEntry.offset);
			// Rounded up to whole 4-byte words, so a count of 10 gives a 12-byte buffer.
			bitmapBuffer = new byte[(checkedSize(bitmapEntry.count) + 3) / 4 * 4];
			dataFile.read(bitmapBuffer, 0, bitmapBuffer.length);
			// Also loads the entry with the same index, which moves the file pointer and replaces
			// currentIndex and decoderSettings.
			readEntry(index);
			bmp = BitmapFactory.decodeByteArray(instance.bitmapBuffer, 0, instance.bitmapBuffer.length);
			bitmapBuffer = null;		
		}
		
		return bmp;
	}	
	
	/**
	 * The UUID's high 64 bits come from the Android ID hash and its low 64 bits from the device ID
	 * and SIM serial hash codes; the "" + concatenation turns a null into the text "null", so
	 * hashing never sees null.
	 */
	public String deviceUuid(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	    final String tmDevice, tmSerial, androidId;
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String deviceId = deviceUuid.toString();
	    return deviceId;
	}
	
	/**
	 * Stores the new MediaPlayer on the shared instance; MediaPlayer.create returns null when the
	 * resource can't be prepared, and then nothing starts.
	 */
	void playSound(Context ctx, int id, MediaPlayer.OnCompletionListener listener)
	{
		instance.player = MediaPlayer.create(ctx, id);
		if(instance.player != null) {
			if(listener != null)
				instance.player.setOnCompletionListener(listener);
			instance.player.start();	
		}
	}
	
	// 解码函数
	public void decrypt(byte[] buf)
	{
		for (int i = 0; i < buf.length; i += 4) {
			int v = ((buf[i + 3] & 255) << 24) | ((buf[i + 2] & 255) << 16) | ((buf[i + 1] & 255) << 8) | (buf[i] & 255);
			if (v != 0 && v != 0xffffffff && v != key && v != ~key) {
				buf[i] ^= key & 255;
				// The compound ^= narrows to byte, so only the low 8 bits of each shifted key are
				// applied.
				buf[i+1] ^= key >> 8;
				buf[i+2] ^= key >> 16;
				buf[i+3] ^= key >> 24;
			}
		}
	}
	
	boolean verifyHeader() throws IOException
	{
		boolean result = false;
		
		dataFile.seek(0);
		// Fills all of headBytes from offset 0; only its first 128 bytes are copied for the
		// first-format check.
		dataFile.read(header.headBytes, 0, header.headBytes.length);
		// 用来存储验证码
		byte[] b = new byte[128];
		System.arraycopy(header.headBytes, 0, b, 0, b.length);
		
		// The first format's key takes header bytes 122, 120, 123 and 121 as its bytes from high
		// to low.
		key = ((header.headBytes[122] & 255) << 24) | ((header.headBytes[120] & 255) << 16) | ((header.headBytes[123] & 255) << 8) | (header.headBytes[121] & 255);
		decrypt(b);
		String magic = null;
		try {
			// The unmasked first 10 bytes are tested against the first magic; if they don't match,
			// the raw header is tested against the second magic below.
			magic = new String(b, 0, 10, "GBK");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// 判断返回值，如果是字符串xebk201107,返回true
		if (magic.equals("xebk201107")) {
			Log.d("mb", "旧模式");
			result = true;
		} else {
			try {
				magic = new String(header.headBytes, 0, 10, "GBK");
			} catch (UnsupportedEncodingException e2) {
				e2.printStackTrace();
			}
			
			if (magic.equals("madm201207")) {
				// Second format: key bytes 0 to 3 are the sums of the header bytes from index 16
				// on, taken as is, shifted right by 2, by 4 and by 6, each kept to 8 bits; if only
				// byte 16 is nonzero, at 200, they are 200, 50, 12 and 3.
				key = 0;
				for (int i = 16; i < header.headBytes.length; i++)
					key += header.headBytes[i] & 255;
				key &= 255;

				int v1 = 0;
				for (int i = 16; i < header.headBytes.length; i++)
					v1 += (header.headBytes[i] & 255) >> 2;
				key |= (v1 & 255) << 8;

				v1 = 0;
				for (int i = 16; i < header.headBytes.length; i++)
					v1 += (header.headBytes[i] & 255) >> 4;
				key |= (v1 & 255) << 16;
				
				v1 = 0;
				for (int i = 16; i < header.headBytes.length; i++)
					v1 += (header.headBytes[i] & 255) >> 6;
				key |= (v1 & 255) << 24;
				
				// Clears bits 16 to 23, so the third sum never reaches the key; in the example
				// above the key becomes 0x030032C8.
				key &= ~(255 << 16);
				result = true;
			} else {
				Log.d("mb","未知模式");
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Finds the entry's position through a 4-byte-per-entry index, keeps it in currentIndex for
	 * the later text and frame lookups, then reads the entry's 12 header words in order.
	 */
	void readEntry(int index) throws IOException {
		dataFile.seek(header.entryIndexOffset + index * 4 + 336);
		currentIndex = readInt();
		dataFile.seek(336 + header.entryDataOffset + currentIndex);
		decoderSettings.word1 = readInt();
		decoderSettings.frameCount = readInt();
		decoderSettings.word3 = readInt();
		decoderSettings.word4 = readInt();
		decoderSettings.textIndexOffset = readInt();
		decoderSettings.textEntryOffset = readInt();
		decoderSettings.frameIndexOffset = readInt();
		decoderSettings.frameDataOffset = readInt();
		decoderSettings.word9 = readInt();
		decoderSettings.word10 = readInt();
		decoderSettings.word11 = readInt();
		decoderSettings.word12 = readInt();
	}
	// 按顺序读取文件头中的整数字段
	void readIndex() throws IOException {
		// Fields start right after headBytes; 52 words are read, and their order must match the
		// file layout, since each readInt advances the pointer.
		dataFile.seek(header.headBytes.length);
		header.itemCount = readInt();
		header.word2 = readInt();
		header.word3 = readInt();
		header.word4 = readInt();
		header.word5 = readInt();
		header.word6 = readInt();
		header.word7 = readInt();
		header.audioIndexOffset = readInt();
		header.thumbnailIndexOffset = readInt();
		header.audioDataOffset = readInt();
		header.thumbnailDataOffset = readInt();
		header.textDataOffset = readInt();
		header.entryIndexOffset = readInt();
		header.entryDataOffset = readInt();
		header.word15 = readInt();
		header.word16 = readInt();
		header.word17 = readInt();
		header.word18 = readInt();
		header.word19 = readInt();
		header.extendedWords.word1 = readInt();
		header.extendedWords.word2 = readInt();
		header.extendedWords.word3 = readInt();
		header.extendedWords.word4 = readInt();
		header.extendedWords.word5 = readInt();
		header.extendedWords.word6 = readInt();
		header.extendedWords.word7 = readInt();
		header.extendedWords.word8 = readInt();
		header.extendedWords.word9 = readInt();
		header.extendedWords.word10 = readInt();
		header.extendedWords.word11 = readInt();
		header.extendedWords.word12 = readInt();
		header.extendedWords.word13 = readInt();
		header.extendedWords.word14 = readInt();
		header.extendedWords.word15= readInt();
		header.extendedWords.word16 = readInt();
		header.extendedWords.word17 = readInt();
		header.extendedWords.word18 = readInt();
		header.extendedWords.word19 = readInt();
		header.extendedWords.word20 = readInt();
		header.extendedWords.word21 = readInt();
		header.extendedWords.word22 = readInt();
		header.extendedWords.word23 = readInt();
		header.extendedWords.word24 = readInt();
		header.extendedWords.word25 = readInt();
		header.extendedWords.word26 = readInt();
		header.extendedWords.word27 = readInt();
		header.extendedWords.word28 = readInt();
		header.extendedWords.word29 = readInt();
		header.imageIndexOffset = readInt();
		header.imageDataOffset = readInt();
		header.word51 = readInt();
		header.word52 = readInt();
	}
	
	/**
	 * Seeks to a position recorded by readFrameList, so readFrameList must have run for the
	 * current entry. The three lists are always cleared, but they are filled again only when the
	 * block's first word equals 0x736F70.
	 */
	void readText(int index) throws IOException {
		int count;
		ArrayList offsets;
		
		dataFile.seek((Long) frameOffsets.get(index));
		offsets = new ArrayList();
		extraLines.clear();
		textLines.clear();
		pendingFrames.clear();
		count = readInt();
		if (count == 0x736F70)
		{
			int textCount;
			
			textCount = readInt();
			checkCount(textCount, 4);
			
			for (int j = 0; j < textCount; j++)
				offsets.add(readInt());
			
			for (int j = 0; j < textCount; j++) {
				count = (Integer) offsets.get(j);
				// An id of 0 is skipped; a nonzero id n selects slot n - 1 of the entry's text
				// index.
				if (count != 0) {
					dataFile.seek(currentIndex + header.entryDataOffset + decoderSettings.textIndexOffset + (count - 1) * 4 + 336);
					int offset = readInt();
					dataFile.seek(currentIndex + header.entryDataOffset + decoderSettings.textEntryOffset + offset + 336);
					TaskHolder textEntry = new TaskHolder(this);
					textEntry.offset = readInt();
					textEntry.kind = readInt();
					textEntry.count = readInt();
					if (textEntry.count != 0) {
						// Saves the pointer so that the record's two trailing words are read after
						// the detour to the text bytes.
						long filePointer = dataFile.getFilePointer();
						dataFile.seek(header.textDataOffset + textEntry.offset + 336);
						byte[] buf = new byte[(checkedSize(textEntry.count) + 3) / 4 * 4];
						dataFile.read(buf, 0, buf.length);
						decrypt(buf);
						// 去掉末尾的 0 和空格
						for (int k = textEntry.count - 1; (k > 0) && (buf[k] == 0); k--) 
							textEntry.count--;
						for (int k = textEntry.count - 1; (k > 0) && (buf[k] == 32); k--) 
							textEntry.count--;
						// Worked example: with count 6 over the bytes a, b, space, 0, 0, 0, zeros
						// are trimmed to a count of 3 and then the space to 2; the first byte is
						// never trimmed.
						String str = new String(buf, 0, textEntry.count, "GBK");
						textLines.add(str);
						dataFile.seek(filePointer);
					}
					// -1 marks an absent value; other values go to pendingFrames as audio clip
					// indices for playNext, or to extraLines.
					count = readInt();
					if (count != -1)
						pendingFrames.add(count);
					count = readInt();
					if (count != -1)
						extraLines.add(count);
				}
			}
		}
	}

	/**
	 * Same 12-byte record layout as readBitmap, but read from the thumbnail tables, and the
	 * current entry is left unchanged; a record that isn't kind 2 returns null.
	 */
	public Bitmap readThumbnail(int index) throws IOException {
		TaskHolder indexEntry;
		Bitmap bmp = null;
		
		dataFile.seek(header.thumbnailIndexOffset + index * 12 + 336);
		indexEntry = new TaskHolder(this);
		indexEntry.offset = readInt();
		indexEntry.kind = readInt();
		indexEntry.count = readInt();
		if (indexEntry.kind == 2) {
			dataFile.seek(header.thumbnailDataOffset + indexEntry.offset + 336);
			bitmapBuffer = new byte[(checkedSize(indexEntry.count) + 3) / 4 * 4];
			dataFile.read(bitmapBuffer, 0, bitmapBuffer.length);
			bmp = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
		}
		bitmapBuffer = null;
		return bmp;
	}

	/**
	 * For each frame it follows the entry's frame index to the frame record, takes the stroke
	 * count from the low 4 bits of its first word, and reads each stroke's points.
	 */
	void readFrameList() throws IOException {
		frameList.clear();
		frameOffsets.clear();
		checkCount(decoderSettings.frameCount, 4);
		for (int i = 0; i < decoderSettings.frameCount; i++) {
			dataFile.seek(currentIndex + header.entryDataOffset + decoderSettings.frameIndexOffset + i * 4 + 336);
			int offset = readInt();
			dataFile.seek(currentIndex + header.entryDataOffset + decoderSettings.frameDataOffset + offset + 336);
			PointGroup group = new PointGroup(this);
			group.count = readInt();
			for (int j = 0; j< (group.count & 15); j++) {
				int n = readInt();
				// A point count below 2 ends that frame's strokes early.
				if (n < 2)
					break;
				checkCount(n, 8);
				ArrayList list = new ArrayList();
				// Both branches read n coordinate pairs; the n == 2 case is only written out.
				if (n == 2) {
					list.add(new Point(readInt(), readInt()));
					list.add(new Point(readInt(), readInt()));
				} else {
					for (int k = 0; k < n; k++)
						list.add(new Point(readInt(), readInt()));
				}
				group.pointLists.add(list);
			}
			frameList.add(group);
			// Marks the position just past this frame's points, where readText expects that
			// frame's text block.
			frameOffsets.add(dataFile.getFilePointer());
		}
	}
	
	/**
	 * Holding lock, it takes the first queued clip index, reads its 12-byte audio record, and
	 * starts the native decoder on that byte range of the file; decodeListener calls back here
	 * when the clip ends, so the queue plays out one clip at a time.
	 */
	void playNext() throws IOException {
		synchronized (lock) {
			if (pendingFrames.size() != 0) {
				TaskHolder indexEntry = new TaskHolder(this);
				dataFile.seek(header.audioIndexOffset + (Integer) pendingFrames.get(0) * 12 + 336);
				indexEntry.offset = readInt();
				indexEntry.kind = readInt();
				indexEntry.count = readInt();
				madDecoder.openPlayer(header.audioDataOffset + indexEntry.offset + 336,checkedSize(indexEntry.count));
				madDecoder.setListener(decodeListener);
				madDecoder.play();
				// Removed only after play starts; if a read throws first, the index stays at the
				// head and the listeners clear the whole queue.
				pendingFrames.remove(0);
			} else {
				playing = 0;
			}
		}
	}

	/**
	 * Holding the same lock as playNext, it stops the decoder, releases the MediaPlayer if any,
	 * and empties the queue, so a later completion call finds nothing to play and clears playing.
	 */
	void stopPlayback() {
		synchronized (lock) {
			madDecoder.stopPlayback();
			if(player != null)
				player.release();
			pendingFrames.clear();
		}
	}
	
	/**
	 * MediaPlayer callback: moves on to the next queued clip, or on a read error drops the queue
	 * and clears playing.
	 */
	public void onCompletion(MediaPlayer mp) {
		try {
			playNext();
		} catch (IOException e) {
			e.printStackTrace();
			// a clip that can't be read ends the queue
			pendingFrames.clear();
			playing = 0;
		}
	}
}
