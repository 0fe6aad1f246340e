/*
 * Base for the Anjal translators. It holds the key-state array gksResults and passes each key to
 * the native getKeyStringUnicode, which reads and updates that array. translateComposition resets
 * or seeds the state from the text before the key, calls the native method, deletes gksDeleteCount
 * trailing characters and appends the returned string.
 */
package com.ixvotec.keytranslators;

public class MNKeyTranslatorCommonAnjal implements MNKeyTranslator {

	static {
		// Must be loaded before getKeyStringUnicode is called, since that method has no Java body.
		System.loadLibrary("jni_latinime");
	}

	public static final int BACKSPACEKEY = 8;
	public static final int kImeTypeTamil = 101, kImeTypeDevanagari = 100, 
	kImeTypeMalayalam = 102, kImeTypeGurmukhi = 103, kImeTypeTelugu = 104, 
	kImeTypeKannada = 105, kImeTypeGujarati = 106, kImeTypeBengali = 107, 
	kImeTypeOriya = 108;
	/**
	 * Char types and key types reuse the same numbers but are stored in different slots,
	 * gksPrevCharType and gksPrevKeyType.
	 */
	public static final int NON_INDIC_CHARTYPE = 0, CONSO_CHARTYPE = 1, 
	VOWEL_CHARTYPE = 2, SYMBOL_CHARTYPE = 3,
	CHARACTER_END_KEYTYPE = 1, FIRST_VOWEL_KEYTYPE = 2, SECOND_VOWEL_KEYTYPE = 3,
	THIRD_VOWEL_KEYTYPE = 4, FIRST_VOWELSIGN_KEYTYPE = 5, SECOND_VOWELSIGN_KEYTYPE = 6,
	THIRD_VOWELSIGN_KEYTYPE = 7, 
	FIRST_CONSO_KEYTYPE = 8, SECOND_CONSO_KEYTYPE = 9, THIRD_CONSO_KEYTYPE = 10, //consonants
	INDIC_DEAD_KEYTYPE = 11, WHITE_SPACE_KEYTYPE = 12;
	/**
	 * Indices 0 to 10 into the 11-slot gksResults array.
	 */
	public static final int
	gksPrevKey = 0, gksPrevKeyType = 1, gksPrevCharType = 2, gksFirstVowelKey = 3, 
	gksFirstConsoKey = 4, gksCurrentBaseChar = 5, //keyboard state indicators 
	gksImeType = 6, 
	gksInsertCount = 7,  //returned results by getKeyString routine for insertion/deletion modifications
	gksDeleteCount = 8, gksFixPrevious = 9, gksContextBefore = 10; //compositing bits and tail chars
	public int[] gksResults;
	
	public int mPrevKeyCode;
	public int indicImeType;
	@Override
	public CharSequence translateComposition(int key, boolean isLastChar) {
		return "";
	}
	@Override
	public CharSequence translateComposition(CharSequence sb, int key, boolean isLastChar) {
		StringBuilder sbLocal = new StringBuilder();
		sbLocal.append(sb);
		// Empty or null text means there is no context, so all state is reset; otherwise the last
		// character becomes gksContextBefore.
		if(sb == null || sb.length() == 0) {
			clearResults();
		}
		else {
			gksResults[gksContextBefore] = sbLocal.charAt(sbLocal.length()-1);
		}
		String keyString = getKeyStringUnicode(gksResults, key);
		for(int i=0; i<gksResults[gksDeleteCount]; i++)
			sbLocal.deleteCharAt(sbLocal.length()-1);
		if (keyString.startsWith("\u0b00")) { 
			//results flagged this way are not appended
		} else {
			sbLocal.append(keyString);
		}
		return sbLocal;
	}
	/**
	 * Allocates a new zeroed array, keeping only the IME type.
	 */
	protected void clearResults() {gksResults = new int[11]; gksResults[gksImeType] = indicImeType;}
	@Override
	public void setPrevKeyCode(int key) {mPrevKeyCode = key;}
	@Override
	public int getPrevKeyCode() {return mPrevKeyCode;}
	/**
	 * Leaves gksResults null; a subclass must call clearResults before any key is handled.
	 */
	public MNKeyTranslatorCommonAnjal() {}
	@Override
	public boolean isValidSequence(StringBuilder sb, int key, boolean isLastChar) {
		return true;
	}
	@Override
	public boolean modifiesPreviousChars() {
		return true;
	}
	@Override
	public void clearLocalComposition() {
	}
	@Override
	public String getName() {
		return "AnjalCommon";
	}
	@Override
	public boolean isDummy() {
		return false;
	} 
	public MNKeyTranslatorCommonAnjal(int keyboardType) {
		indicImeType = keyboardType;
		clearResults();
		gksResults[gksImeType] = indicImeType;
	}
	public native String getKeyStringUnicode(int[] gksResults, int key);
}
