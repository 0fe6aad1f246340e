/*
 * Telex-style Vietnamese translator that edits the composing text in place for each typed key and
 * returns the same builder. Tone keys hand a tone number to MNVietnameseToneMarker.applyToneMark;
 * a, e, o and d toggle their marked letter; w tries a chain of horn and breve rules in order; any
 * other key is appended. Undoing a letter mark appends the typed key, so pressing a mark key twice
 * gives the plain letter followed by that key. isValidSequence accepts every key, and
 * modifiesPreviousChars reports true because earlier letters get rewritten.
 */
package com.ixvotec.keytranslators.viet;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;

import com.ixvotec.keytranslators.MNKeyTranslator;

public class MNKeyTranslatorVietTelex implements MNKeyTranslator
{
	public static final String TAG = "VietTelex";
	StringBuilder mLocalComposing = new StringBuilder(); 
	
	@Override 
	public CharSequence translateComposition(CharSequence composingText, int keyCode, boolean fromSuggestionBox) {
		// Copying means the caller's CharSequence is never changed; only the returned builder is.
		StringBuilder composingTextBuilder = new StringBuilder(composingText);
		return translateComposition(composingTextBuilder, keyCode, fromSuggestionBox);
	}
	
	@Override
	public StringBuilder translateComposition(int keyCode, boolean fromSuggestionBox) {
		// Starts from an empty builder, so the result depends only on this key.
		StringBuilder composingTextBuilder = new StringBuilder();
		return translateComposition(composingTextBuilder, keyCode, fromSuggestionBox);
	}
	
	public StringBuilder translateComposition(StringBuilder composingText, int keyCode, boolean fromSuggestionBox) {
		if (BuildConfig.DEBUG) Log.i(TAG, "key translator received=" + keyCode);
		// Every branch mutates composingText and returns it, so a caller of the StringBuilder
		// overload sees its own builder changed.
		switch (keyCode)
		{
		// Telex tone keys
		case 'f':
		case 'F':
			// Tone numbers follow the order of "uúùủũụ" used in the w branch: s 1 acute, f 2
			// grave, r 3 hook, x 4 tilde, j 5 dot below, and z passes 0, the index of the unmarked
			// u.
			MNVietnameseToneMarker.applyToneMark(composingText, 2, keyCode);
			return composingText;
		case 's':
		case 'S':
			MNVietnameseToneMarker.applyToneMark(composingText, 1, keyCode);
			return composingText;
		case 'r':
		case 'R':
			MNVietnameseToneMarker.applyToneMark(composingText, 3, keyCode);				
			return composingText;
		case 'x':
		case 'X':
			MNVietnameseToneMarker.applyToneMark(composingText, 4, keyCode);				
			return composingText;
		case 'j':
		case 'J':
			MNVietnameseToneMarker.applyToneMark(composingText, 5, keyCode);				
			return composingText;
		case 'z':
		case 'Z':
			MNVietnameseToneMarker.applyToneMark(composingText, 0, keyCode);				
			return composingText;
		case 'a':
		case 'A':
			// A second a turns the last a into â; another one turns it back
			// into a and is appended.
			int indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "aA");
			if (indexOfLetter >= 0) {
				// Paired strings keep case: "ba" + a finds the a at 1 and gives "bâ" without
				// appending; "bâ" + a then takes the else branch and gives "baa".
				composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "âÂ".charAt("aA".indexOf(composingText.charAt(indexOfLetter))));
			} else {
				indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "âÂ");
				if (indexOfLetter >= 0) {
					composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "aA".charAt("âÂ".indexOf(composingText.charAt(indexOfLetter))));
				}
				// Appended whether or not an â was found, so the first a of a word is simply
				// typed.
				composingText.append((char) keyCode);
			}
					
			return composingText;
		case 'e':
		case 'E':
			// e toggles ê the same way
			indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "eE");
			if (indexOfLetter >= 0) {
				composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "êÊ".charAt("eE".indexOf(composingText.charAt(indexOfLetter))));
			} else {
				indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "êÊ");
				if (indexOfLetter >= 0) {
					composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "eE".charAt("êÊ".indexOf(composingText.charAt(indexOfLetter))));
				}
				composingText.append((char) keyCode);
			}					
			return composingText;
		case 'o':
		case 'O':
			// o toggles ô the same way
			indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "oO");
			if (indexOfLetter >= 0) {
				composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "ôÔ".charAt("oO".indexOf(composingText.charAt(indexOfLetter))));
			} else {
				indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "ôÔ");
				if (indexOfLetter >= 0) {
					composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "oO".charAt("ôÔ".indexOf(composingText.charAt(indexOfLetter))));
				}
				composingText.append((char) keyCode);
			}							
			return composingText;
		case 'd':
		case 'D':
			// d toggles đ the same way
			indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "dD");
			// d and đ go through the same lookup helper with "dD" as the set, so the scheme is
			// identical to the vowels.
			if (indexOfLetter >= 0) {
				composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "đĐ".charAt("dD".indexOf(composingText.charAt(indexOfLetter))));
			} else {
				indexOfLetter = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "đĐ");
				if (indexOfLetter >= 0) {
					composingText.replace(indexOfLetter, indexOfLetter + 1, "" + "dD".charAt("đĐ".indexOf(composingText.charAt(indexOfLetter))));
				}
				composingText.append((char) keyCode);
			}							
			return composingText;
		case 'w':
		case 'W':
			// w adds or removes the horn and breve marks on u, o and a.
			boolean tryAnotherApproach = true;
			
			// #1: A "uo" whose u may carry a tone mark.
			int vi = MNVietnameseToneMarker.getIndexOfUOWithToneMark(composingText);
			boolean keepTone = false;
			// vi is taken as the u, with its o at vi + 1; the vi > 0 guard keeps vi - 1 in range
			// when the u starts the text.
			if (vi > 0) {
				char c = composingText.toString().toLowerCase().charAt(vi-1);
				if (c == 'q') {
					keepTone = true;
				}
			}
			if (vi >= 0) {
				tryAnotherApproach = false;
				// Example: "quo" + w sets keepTone from the q, and "thuo" + w ends with "uo", so
				// both go to the else branch and become "quơ" and "thuơ".
				if (!keepTone && !composingText.toString().toLowerCase().endsWith("uo")) {
					// Turn u into ư and o into ơ, then put the u's tone back on.
					int toneValue = "uúùủũụ".indexOf(composingText.toString().toLowerCase().charAt(vi));
					// Example: "thúoc" with vi 2 gives toneValue 1 and keyValue 0x31, the digit
					// '1'; ú becomes plain ư, o becomes ơ, and the acute is then reapplied through
					// applyToneMark.
					int keyValue = toneValue + 0x30;
					int vc = composingText.charAt(vi);
					// The u must be one of the twelve listed forms and the o at vi + 1 a plain o
					// or O; otherwise indexOf returns -1 and charAt throws
					// StringIndexOutOfBoundsException.
					composingText.replace(vi, vi+1, "" + "ƯưƯưƯưƯưƯưƯư".charAt("UuÚúÙùỦủŨũỤụ".indexOf(vc)));
					
					// Also, replace the O
					composingText.replace(vi+1, vi+2, "" + "ơƠ".charAt("oO".indexOf(composingText.charAt(vi+1))));
					
					if (toneValue > 0) {
						MNVietnameseToneMarker.applyToneMark(composingText, toneValue, keyValue);
					}
				} 
				else 
				{
					// After q, or with "uo" at the end, only the o becomes ơ.
					vi++;
					composingText.replace(vi, vi+1, "" + "ơƠ".charAt("oO".indexOf(composingText.charAt(vi))));
				}
			}
			
			if (tryAnotherApproach)
			{
				// #2: An "ươ" goes back to "uo", keeps its tone and the w is appended.
				int ui = MNVietnameseToneMarker.getIndexOfUOWithToneAndQualityMark(composingText);
				if (ui >= 0)
				{
					String s = composingText.toString().toLowerCase();
					int oi = ui + 1;
					int toneVal = "ơớờởỡợ".indexOf(s.charAt(oi));
					int toneKey = toneVal + 0x30;
					
					// replace(ui, oi) covers only the one character at ui, since the end index is
					// exclusive.
					composingText.replace(ui, oi, "" + "uU".charAt("ưƯ".indexOf(composingText.charAt(ui))));
					// Every tone form of ơ maps back to plain o with its case, and the tone read
					// from s is reapplied afterwards.
					composingText.replace(oi, oi + 1, "" + "OoOoOoOoOoOo".charAt(
							"ƠơỚớỜờỞởỠỡỢợ".indexOf(composingText.charAt(oi))));
					if (toneVal > 0) {
						MNVietnameseToneMarker.applyToneMark(composingText, toneVal, toneKey);
					}
					
					composingText.append((char)keyCode);
				}
				else
				{
					// #3: A u, with or without tone mark, becomes ư.
					ui = MNVietnameseToneMarker.getIndexOfUUWithToneMark(composingText);
					if (ui >= 0)
					{
						// Tone and case survive: "tú" + w becomes "tứ", and the w is not appended.
						composingText.replace(ui, ui+1, "" + "ƯưỨứỪừỬửỮữỰự".charAt("UuÚúÙùỦủŨũỤụ".indexOf(composingText.charAt(ui))));					
					}
					else
					{
						// An ư goes back to u and the w is appended.
						ui = MNVietnameseToneMarker.getIndexOfUUWithToneAndQualityMark(composingText);
						if (ui >= 0) {
							composingText.replace(ui, ui+1, "" + "UuÚúÙùỦủŨũỤụ".charAt("ƯưỨứỪừỬửỮữỰự".indexOf(composingText.charAt(ui))));
							composingText.append((char)keyCode);
						}
					}
					
					// Reached only when neither a u nor an ư was found by the two lookups above.
					if (ui < 0)
					{
						String composingStringBeforeQualityMarking = MNVietnameseStringSimplifier.simplifiedString(composingText.toString());
						if (BuildConfig.DEBUG) Log.i(TAG, "===> Keycode='w' received. OriginalString='" + composingText.toString() + "'. Checking string='" + composingStringBeforeQualityMarking + "'");
						
						int tvi = 0;
						// The "ua" test runs on the simplified string, not on the raw text with
						// its marks.
						if (composingStringBeforeQualityMarking.contains("ua"))
						{
							// #4: Toggle the quality mark on the vowel that takes the tone;
							// removing it also appends a w.
							tvi = MNVietnameseToneMarker.getIndexOfVowelForToneMark(composingText.toString());
							Log.i(TAG, "Vowel index in compose buffer:" + tvi);
							if (tvi >= 0)
							{	
								char c = composingText.charAt(tvi);
								if (BuildConfig.DEBUG) Log.i(TAG, "   Affected char: " + c);
								// Stripping appends the w but adding does not, so a second w
								// undoes the mark and types w.
								if (MNVietnameseQualityMarker.hasQualityMark(c)) {
									Log.i(TAG, "      Affected char has quality mark - stripping");
									composingText.replace(tvi, tvi+1, "" + MNVietnameseQualityMarker.stripQualityMark(c));
									composingText.append((char)keyCode);
								}
								else {
									Log.i(TAG, "      Affected char has NO quality mark - adding");
									composingText.replace(tvi, tvi+1, "" + MNVietnameseQualityMarker.addQualityMark(c, 0x38));
								}
								if (BuildConfig.DEBUG) Log.i(TAG, "   Result: " + composingText);
							}
						}
						else
						{
							// #5: The last a, o or u becomes ă, ơ or ư; if there is none,
							// the last ă, ơ or ư goes back and the w is appended.
							tvi= MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "aouAOU");
							if (tvi >= 0)
							{
								composingText.replace(tvi, tvi + 1, "" + "ăơưĂƠƯ".charAt("aouAOU".indexOf(composingText.charAt(tvi))));
							}
							else
							{
								tvi = MNVietnameseToneMarker.getIndexOfLastVowel(composingText, "ăơưĂƠƯ");
								if (tvi >= 0)
								{
									composingText.replace(tvi, tvi + 1, "" + "aouAOU".charAt("ăơưĂƠƯ".indexOf(composingText.charAt(tvi))));
								}
								
								composingText.append((char)keyCode);										
							}
						}
					}
				}
			}			
			return composingText;
		default:
			// The key code is cast to char, so only its low 16 bits are appended.
			composingText.append((char) keyCode);
			return composingText;
		}
	}

	@Override
	public String getName() {
		return "VietTelex";
	}

	@Override
	public int getPrevKeyCode() {
		return 0;
	}

	@Override
	public void setPrevKeyCode(int keyCode) {
	}

	@Override
	public  boolean modifiesPreviousChars() {
		return true;
	}
	
	@Override
	public  boolean isValidSequence(StringBuilder buffer, int keycode, boolean autoReplaceOn)
	{
		// Every key is accepted regardless of the buffer or autoReplaceOn.
		return true;
	}

	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}	
	
	@Override
	public boolean isDummy() {
		return false;
	}
}
