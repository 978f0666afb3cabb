/*
 * Converts between bytes and Base64 text without line breaks. Decoding strips every trailing '='
 * before the text reaches android.util.Base64, so padding can be missing or surplus.
 */
package app.geo.units;

import android.util.Base64;

/**
 * Standard Base64 without line breaks, over android.util.Base64.
 */
public class Base64Codec {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** Trailing '=' may be missing or surplus: they are stripped and the rest decoded unpadded. */
	public static byte[] decode(String text) {
		int end = text.length();
		// Walks back over every trailing '='. For example, "QQ===" ends at index 2 and only "QQ"
		// is decoded.
		while (end > 0 && text.charAt(end - 1) == '=')
			end--;
		return Base64.decode(text.substring(0, end), Base64.NO_WRAP);
	}
}
