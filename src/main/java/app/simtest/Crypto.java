/*
 * Turns strings into uppercase hex AES ciphertext and back, keyed by a password. encryptString
 * derives a 128-bit key from the password bytes, encrypts the string's bytes and hex-encodes the
 * result. decryptString hex-decodes, derives the key the same way and decrypts. A round trip works
 * only when both sides use the same password and deriveKey returns the same bytes for it.
 */
package app.simtest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Crypto
{

	public static String encryptString(String pswd, String src)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		return toHex (aesEncrypt (deriveKey (pswd.getBytes ()), src.getBytes ()));
	}

	/**
	 * Null gives an empty string; otherwise each byte becomes two characters, so 3 bytes give 6.
	 */
	public static String toHex (byte[] buf)
	{
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer (2 * buf.length);
		for (int i = 0; i < buf.length; i++)
			appendHex (result, buf[i]);
		return result.toString ();
	}

	private static void appendHex (StringBuffer sb, byte b)
	{
		final String HEX = "0123456789ABCDEF";
		// The mask removes sign extension: byte -1 gives (-1 >> 4) & 0x0f = 15 and -1 & 0x0f = 15,
		// which is "FF".
		sb.append (HEX.charAt ((b >> 4) & 0x0f)).append (HEX.charAt (b & 0x0f));
	}

	public static byte[] fromHex (String hex)
	{
		// An odd-length string drops its last character, so "3CF" yields one byte; "FF" parses to
		// 255 and byteValue turns it into -1.
		int nChars = hex.length () / 2;
		byte[] bytes = new byte[nChars];
		int bi = 0;

		for (int i = 0; i < bytes.length; i++, bi += 2)
			bytes[i] = Integer.valueOf (hex.substring (bi, bi + 2), 16)
					.byteValue ();
		return bytes;
	}

	private static byte[] aesEncrypt(byte[] key, byte[] src)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		SecretKeySpec spec = new SecretKeySpec (key, "AES");
		Cipher c = Cipher.getInstance ("AES");
		c.init (Cipher.ENCRYPT_MODE, spec);
		return c.doFinal (src);
	}

	public static String decryptString(String pswd, String src)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException
	{
		return new String(aesDecrypt (deriveKey (pswd.getBytes ()), fromHex (src)));
	}

	private static byte[] deriveKey(byte[] pswd)
			throws NoSuchAlgorithmException, NoSuchProviderException
	{
		// Seeds a SHA1PRNG instance from the named provider with the password before it produces
		// any output, then uses it to generate a 128-bit AES key returned as raw bytes.
		KeyGenerator kg = KeyGenerator.getInstance ("AES");
		SecureRandom sr = SecureRandom.getInstance ("SHA1PRNG", "Crypto");
		sr.setSeed (pswd);
		kg.init (128, sr);
		SecretKey sk = kg.generateKey ();
		return sk.getEncoded ();
	}

	private static byte[] aesDecrypt(byte[] key, byte[] src)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException
	{
		SecretKeySpec spec = new SecretKeySpec (key, "AES");
		Cipher c = Cipher.getInstance ("AES");
		c.init (Cipher.DECRYPT_MODE, spec);
		return c.doFinal (src);
	}
}
