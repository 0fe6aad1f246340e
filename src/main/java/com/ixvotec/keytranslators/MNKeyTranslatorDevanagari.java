/*
 * Copies the given text and appends one key. Four special key codes each add one of four fixed
 * strings, and any other key is added as a single char. No state is kept between keys.
 */
package com.ixvotec.keytranslators;

public class MNKeyTranslatorDevanagari implements MNKeyTranslator {
public static final String TAG = "Ixvotec.KeyTranslatorDevanagari";	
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
		switch(key) {
		case 61665:
			keyString = "\u0944";
			break;
		case 61491:
			keyString = "ज्ञ"; 
			break;
		case 61509:
			keyString = "त्र"; 
			break;
		case 61487:
			keyString = "क्ष";
			break;
		default:
			// The cast keeps only the low 16 bits of the key, and keyString stays empty, so
			// nothing else is added.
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
		return "Devanagari";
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
