/*
 * Copies the given text and appends the translation of one key. Ten special key codes each yield a
 * fixed two- or three-character string, and any other key is appended as a single char. No state
 * is kept between keys. The Bangla Anjal translator uses it for control, space and non-ASCII keys.
 */
package com.ixvotec.keytranslators;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;

public class MNKeyTranslatorGeneric implements MNKeyTranslator {
	public static final String TAG = "KeyTranslatorGeneric";
	public static final int dn_danda = 0x0964, dn_dbldanda = 0x0965;
	
	@Override
	public CharSequence translateComposition(int key, boolean isLastChar) {
		// Starts from an empty builder, so the result is only the key's translation.
		return translateComposition(new StringBuilder(), key, isLastChar);
	}

	@Override
	public CharSequence translateComposition(CharSequence sb, int key, boolean isLastChar) {
		StringBuilder sbLocal = new StringBuilder();
		sbLocal.append(sb);
		String keyString = "";
		// Logs every key, in debug builds only, since the keys may spell a password.
		if (BuildConfig.DEBUG) Log.i(TAG, "key translator received="+key);
		// Codes 61700 and 61704 yield the same string, as do 61701 and 61705; in these special
		// cases the key itself is not appended.
		switch(key) {
		//special key codes producing multi-character sequences
		case 61489:
			keyString = "\u0930\u094d";
			break;
		case 61490:
			keyString = "\u094d\u0930";
			break;
		case 61700:
			keyString = "\u09b0\u09cd";
			break;
		case 61701:
			keyString = "\u09cd\u09b0";
			break;
		case 61703:
			keyString = "\u09cd\u09af";
			break;
		case 61704:
			keyString = "\u09b0\u09cd";
			break;
		case 61705:
			keyString = "\u09cd\u09b0";
			break;
		case 61948:
			keyString = "\u0a5c\u0a4d\u0a39";
			break;
		case 61991:
			keyString = "\u0c15\u0c4d\u0c37";
			break;
		case 61992:
			keyString = "\u0c36\u0c4d\u0c30";
			break;
		default:
			// The cast keeps only the low 16 bits of the key, and keyString stays empty, so only
			// this char is added.
			sbLocal.append((char)key);
			break;
		}
		sbLocal.append(keyString);
		return sbLocal;
	}
	@Override
	public boolean isValidSequence(StringBuilder sb, int key, boolean isLastChar) {
		return true;
	}

	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}

	StringBuilder mLocalComposing = new StringBuilder();
	@Override
	public String getName() {
		return "Generic";
	}
	
	@Override
	public boolean isDummy() { return false;	}
	
	@Override
	public boolean modifiesPreviousChars() { return true; }
	@Override
	public void setPrevKeyCode(int key) { }
	@Override
	public int getPrevKeyCode() { return 0;	}
}
