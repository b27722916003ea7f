/*
 * A plain field holder with no logic; FileHeader.extendedWords holds one, covering header ints 20
 * to 48 of the 52.
 */
package app.simtest;

/**
 * The 29 header ints that readIndex reads between word19 and imageIndexOffset.
 */
public class HeaderWords
{
	int word1, word2, word3, word4, word5, word6, word7, word8, word9, word10;
	int word11, word12, word13, word14, word15, word16, word17, word18, word19, word20;
	int word21, word22, word23, word24, word25, word26, word27, word28, word29;
}
