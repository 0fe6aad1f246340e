/*
 * Thai key translator that never rewrites text: translating a key yields just that key, and the
 * checking is done in isValidSequence. That method sorts the last character of the buffer and the
 * typed key into one of sixteen classes with getCharacterClass. It then reads the entry at the
 * previous class's row and the new class's column of a 16-by-16 table. No previous key code or
 * local composition is kept, so calls need no particular order.
 */
package com.ixvotec.keytranslators.thai;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;

import com.ixvotec.keytranslators.MNKeyTranslator;

public class MNKeyTranslatorThai implements MNKeyTranslator
{
	public static final String TAG = "MNKeyTranslatorThai";
	// Character classes
	public static final int CC_NON		 	= 0x00;
	/**
	 * Together with CC_NON, these values double as row and column indexes into acceptabilityRules,
	 * so they must stay 0 to 15 in this order.
	 */
	public static final int CC_CONS		= 0x01;
	public static final int CC_LV		 	= 0x02;
	public static final int CC_FV1 		= 0x03;
	public static final int CC_FV2 		= 0x04;
	public static final int CC_FV3 		= 0x05;
	public static final int CC_BV1 		= 0x06;
	public static final int CC_BV2 		= 0x07;
	public static final int CC_BD 		 	= 0x08;
	public static final int CC_TONE 		= 0x09;
	public static final int CC_AD1 		= 0x0a;
	public static final int CC_AD2 		= 0x0b;
	public static final int CC_AD3 		= 0x0c;
	public static final int CC_AV1 		= 0x0d;
	public static final int CC_AV2 		= 0x0e;
	public static final int CC_AV3 		= 0x0f;	
	
	@Override 
	public CharSequence translateComposition(CharSequence composingText, int keyCode, boolean fromSuggestionBox) {
		// Copying into a StringBuilder selects the overload below and leaves the caller's text as
		// it is.
		StringBuilder composingTextBuilder = new StringBuilder(composingText);
		return translateComposition(composingTextBuilder, keyCode, fromSuggestionBox);
	}
	
	@Override
	public StringBuilder translateComposition(int keyCode, boolean fromSuggestionBox) {
		return null;
	}
	
	public StringBuilder translateComposition(StringBuilder composingText, int keyCode, boolean fromSuggestionBox) {
		// composingText is ignored, so the result holds only the typed key cast to char.
		return new StringBuilder("").append((char)keyCode);
	}	
	
	@Override
	public  boolean isValidSequence(StringBuilder buffer, int keyCode, boolean autoReplace)
	{
		// Row: class of the previous character, column: class of the typed one.
		// 'R' rejects the sequence; every other entry accepts it.
		String[] acceptabilityRules = {
				"AAASSARRRRRRRRRR",
				"AAAASACCCCCCCCCC",
				"SASSSSRRRRRRRRRR",
				"SASASARRRRRRRRRR", 
				"AAAASARRRRRRRRRR",
				"AAASASRRRRRRRRRR",
				"AAAASARRRCCRRRRR",
				"AAASSARRRCRRRRRR",
				"AAASSARRRRRRRRRR",
				"AAAAAARRRRRRRRRR",
				"AAASSARRRRRRRRRR",
				"AAASSARRRRRRRRRR",
				"AAASSARRRRRRRRRR",
				"AAASSARRRCCRRRRR",
				"AAASSARRRCRRRRRR",
				"AAASSARRRCRCRRRR"
		};

		// An empty buffer leaves '\0', which falls to CC_NON and so uses the first table row.
		char prevChar = '\0';
		int bufferLen = buffer.length();
		if (bufferLen > 0)
		{
			prevChar = buffer.charAt(bufferLen-1);
		}
		
		char newChar = (char) keyCode;
		int prevCharClass = getCharacterClass(prevChar);
		int newCharClass = getCharacterClass((char)keyCode);
		
		// Example: previous 0x0e01 (CC_CONS, row 1) and typed 0x0e48 (CC_TONE, column 9) read 'C'
		// from "AAAASACCCCCCCCCC" and are accepted; the same tone key on an empty buffer reads 'R'
		// from row 0 and is rejected.
		char allowance = acceptabilityRules[prevCharClass].charAt(newCharClass);
		if (BuildConfig.DEBUG) Log.i(TAG, "prevChar = " + prevChar + " [" + prevCharClass + "] keyCode = " + newChar + " [" + newCharClass + "]. Allowed=" + allowance);
		// 'A', 'C' and 'S' all end in true; only 'R' refuses the key.
		if (allowance == 'R') 
		{
			if (BuildConfig.DEBUG) Log.i(TAG, "Invalid sequence.  prevChar=" + prevChar + ", keyCode=" + keyCode);
			return false;
		} 
		else if (allowance == 'C') 
		{
			// Combinations are accepted as they are.
			return true;
		}
		else
		{
			return true;
		}
	}

	private static int getCharacterClass(char ch) {
		// 0x0e24 and 0x0e26 are cut out of the consonant range so they reach CC_FV3; every
		// character not listed, including non-Thai ones, returns CC_NON.
		if ((ch >= 0x0e01 && ch <= 0x0e23) || ch == 0x0e25 || (ch >= 0x0e27 && ch <= 0x0e2e))
		{
			return CC_CONS;
		}
		else if (ch == 0x0e30 || ch == 0x0e32 || ch == 0x0e33) 
		{
			return CC_FV1;
		}
		else if (ch == 0x0e45) 
		{
			return CC_FV2;
		}
		else if (ch == 0x0e24	|| ch == 0x0e26) 
		{
			return CC_FV3;
		}
		else if (ch == 0x0e34)
		{
			return CC_AV1;
		}
		else if (ch == 0x0e31 || ch == 0x0e36) 
		{
			return CC_AV2;
		}
		else if (ch == 0x0e35 || ch == 0x0e37)
		{
			return CC_AV3;
		}
		else if (ch == 0x0e38)
		{
			return CC_BV1;
		}
		else if (ch == 0x0e39) 
		{
			return CC_BV2;
		}
		else if (ch == 0x0e3a)
		{
			return CC_BD;
		}
		else if (ch >= 0x0e40 && ch <= 0x0e44)
		{
			return CC_LV;
		}
		else if (ch == 0x0e4c || ch == 0x0e4d) 
		{
			return CC_AD1;
		}
		else if (ch == 0x0e47) 
		{
			return CC_AD2;
		}
		else if (ch == 0x0e4e)
		{
			return CC_AD3;
		}
		else if (ch >= 0x0e48 && ch <= 0x0e4b) 
		{
			return CC_TONE;
		}		
		else
		{
			return CC_NON;
		}
	}

	@Override
	public String getName() {
		return "ThaiKeyTranslator";
	}

	@Override
	public int getPrevKeyCode() {
		// No previous key is kept; setPrevKeyCode discards its argument.
		return 0;
	}

	@Override
	public void setPrevKeyCode(int keyCode) {
	}

	@Override
	public  boolean modifiesPreviousChars() {
		return false;
	}

	@Override
	public void clearLocalComposition() {
		
	}

	@Override
	public boolean isDummy() {
		return false;
	}
}
