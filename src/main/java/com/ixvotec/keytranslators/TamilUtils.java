/*
 * Tamil UI helpers: picks the Tamil typeface name from string resources, with a separate resource
 * for one device model on one OS release, tests for Tamil vowel signs, and guesses whether a
 * string starts with an emoji from its first one or two chars only.
 */
package com.ixvotec.keytranslators;

import android.content.Context;
import android.os.Build;

import com.talvatix.sellinam.R;

public class TamilUtils {

	public static String TAG = "TamilUtils";

	public static String getTamilUIFont(Context context) {

		String unicodeTypeface = context.getString(R.string.tamil_typeface);

		if (Build.MODEL.startsWith("Lenovo A6000") && Build.VERSION.RELEASE.equals("5.0.2")) {
			// fallback typeface for this particular model and OS version
			unicodeTypeface = context.getString(R.string.tamil_typeface_fallback);
		}

		return unicodeTypeface;
	}

	/**
	 * Beside the vowel signs and pulli, this also accepts the AU length mark U+0BD7.
	 */
	public static boolean isCharacterAVowelSign(int c) {
        final String tMatras = "\u0bbe\u0bbf\u0bc0\u0bc1\u0bc2\u0bc6\u0bc7\u0bc8\u0bca\u0bcb\u0bcc\u0bd7\u0bcd";
        return tMatras.indexOf(c) >= 0;
    }

	public static boolean stringContainsEmoji(String myString) {
		int len = myString.length();
		if (len == 0) return false;

		Character c1 = myString.charAt(0 );

		if (0xD800 <= c1 && c1 <=0xDBFF) {

			if (myString.length() > 1) {
				Character c2 = myString.charAt(1);
				// Decodes a surrogate pair to its code point, e.g. 0xD83D, 0xDE00 gives 0x3D*0x400
				// + 0x200 + 0x10000 = 0x1F600, which lies in the range below.
				int uc = ((c1 - 0xD800) * 0x400) + (c2 - 0xDC00) + 0x10000;

				if (0x1D000 <= uc && uc <= 0x1F77F) {
					return true;
				}
			} else {
				return false;
			}
		} else if (myString.length() > 1) {
			Character c2 = myString.charAt(1);
			if (c2 == 0x20E3) {
				return true;
			}

			if (0xFE00 <= c2 && c2 <= 0xFE0F) {
				return true;
			}

			if (0xF1EE <= c2 && c2 <= 0xF1FF) {
				return true;
			}
		} else {
			if (0x2100 <= c1 && c1 <= 0x27ff) {
				return true;
			}

			if (0x2B05 <= c1 && c1 <= 0x2B07) {
				return true;
			}

			if (0x2934 <= c1 && c1 <= 0x2935) {
				return true;
			}

			if (0x3297 <= c1 && c1 <= 0x3299) {
				return true;
			}

			if (c1 == 0xA9 || c1 == 0xAE || c1 == 0x303D || c1 == 0x3030
					|| c1 == 0x2B55 || c1 == 0x2B1C || c1 == 0x2B1B
					|| c1 == 0x2B50 ) {
				return true;
			}
		}
		return false;

	}


}
