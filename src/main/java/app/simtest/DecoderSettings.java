/*
 * Holds one page entry's twelve header ints as plain fields; the four offsets locate the entry's
 * text index and data and its frame index and data.
 */
package app.simtest;

/**
 * The twelve ints at the start of a page entry, read by readEntry.
 */
public class DecoderSettings
{
	final MadPlayer owner;

	int word1;
	int frameCount;
	int word3, word4;
	int textIndexOffset;
	int textEntryOffset;
	int frameIndexOffset;
	int frameDataOffset;
	int word9, word10, word11, word12;

	public DecoderSettings (MadPlayer owner)
	{
		this.owner = owner;
	}
}
