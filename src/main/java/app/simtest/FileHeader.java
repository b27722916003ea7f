/*
 * Holds a data file's head as plain fields: ints 1 to 19 sit here, 20 to 48 in extendedWords, and
 * 49 to 52 here again, so 128 + 52 × 4 = 336 bytes in all.
 */
package app.simtest;

/**
 * The head of a data file: 128 raw bytes, then the 52 ints that readIndex reads in order, which
 * end at byte 336, the base of every offset.
 */
public class FileHeader
{
	final MadPlayer owner;

	byte[] headBytes = new byte[128];
	// 页数
	int itemCount;
	int word2, word3, word4, word5, word6, word7;
	int audioIndexOffset;
	int thumbnailIndexOffset;
	int audioDataOffset;
	int thumbnailDataOffset;
	int textDataOffset;
	int entryIndexOffset;
	int entryDataOffset;
	int word15, word16, word17, word18, word19;
	HeaderWords extendedWords = new HeaderWords();
	int imageIndexOffset;
	int imageDataOffset;
	int word51, word52;

	public FileHeader (MadPlayer owner)
	{
		this.owner = owner;
	}
}
