/*
 * Rewrites the composing text for VNI-style typing. Full-width digits act as modifier keys: ６
 * gives a/e/o a circumflex, ７ adds a horn to u/o, ８ adds a quality mark through
 * MNVietnameseQualityMarker, ９ strokes d, and １–５ pass a tone to MNVietnameseToneMarker. Any other
 * key is appended as typed. Pressing a modifier when its mark is already present removes the mark
 * and appends the plain digit. Both interface overloads copy their input into a new builder and
 * hand it to the three-argument method, which edits that builder in place and returns it.
 */
package com.ixvotec.keytranslators.viet;

import com.ixvotec.keytranslators.MNKeyTranslator;

public class MNKeyTranslatorVietVNI implements MNKeyTranslator {
	public static final String TAG = "VietIM" + "-" + "MNKeyTranslatorVietTelex";
	
	/**
	 * Only clearLocalComposition touches this builder; translation works on the builder it is
	 * given, not on this one.
	 */
	StringBuilder mLocalComposing = new StringBuilder();
	
	@Override
	public boolean isDummy() {
		return false;
	}
	
	@Override public String getName() { return "VietVNI"; }

	@Override
	public int getPrevKeyCode() {
		// No previous key is tracked, so this is always 0, and the setter below ignores its
		// argument.
		return 0;
	}

	@Override
	public void setPrevKeyCode(int previousKeyCode) {
	}
	
	@Override
	public boolean modifiesPreviousChars() { return true; }
	
	@Override
	public boolean isValidSequence(StringBuilder chars, int keyCode, boolean compStart) {
		// Every key sequence is accepted; validity is never checked.
		return true;
	}

	@Override
	public CharSequence translateComposition(CharSequence s, int keyCode, boolean compStart) {
		// Copying s into a fresh builder leaves the caller's sequence untouched; the copy is what
		// gets edited and returned.
		StringBuilder charsFull = new StringBuilder(s);
		return translateComposition(charsFull, keyCode, compStart);
	}
	
	@Override
	public StringBuilder translateComposition(int keyCode, boolean compStart) {
		StringBuilder charsFull = new StringBuilder();
		// Starting from empty text means a modifier finds no vowel to mark, so ６ alone yields "6".
		return translateComposition(charsFull, keyCode, compStart);
	}

	/**
	 * Edits chars in place and returns the same instance, and the branches are exclusive on
	 * keyCode. getIndexOfLastVowel locates the character to change.
	 */
	public StringBuilder translateComposition(StringBuilder chars, int keyCode, boolean compStart) {
		String vowels = "aeoAEO";
		String vowelsWithGrave = "âêôÂÊÔ";
		// modifier keys arrive as full width digits
		int grave = '６';
		int hook = '７';
		int tilde = '８';
		int Dstroke = '９';
		
		// Works as a toggle: "to" + ６ gives "tô", and "tô" + ６ gives "to6".
		if(keyCode == grave) {
			int index = MNVietnameseToneMarker.getIndexOfLastVowel(chars, vowels);
			if(index >= 0) {
				// The two strings line up by position, so a→â and O→Ô with case kept.
				chars.replace(index, index +1, "" + vowelsWithGrave.charAt(vowels.indexOf(chars.charAt(index))));
			}
			else {
				index = MNVietnameseToneMarker.getIndexOfLastVowel(chars, vowelsWithGrave);
				if(index >= 0) {
					chars.replace(index, index +1, "" + vowels.charAt(vowelsWithGrave.indexOf(chars.charAt(index))));
				}
				// The digit is appended even when no circumflex was found to remove, so text
				// without a/e/o simply gets a literal 6.
				chars.append('6'); // simply append the digit;
			}
		}
		else if (keyCode == hook) {
			// The hook cases are tried in order: a u+o pair, a hooked ư+ơ pair to undo, a single
			// u, a hooked ư to undo, then any last u/o.
			int iUO = MNVietnameseToneMarker.getIndexOfUOWithToneMark(chars);
			// The iUO > 0 check keeps charAt(iUO - 1) inside the string.
			boolean previousCharacterIsQ = iUO > 0 && chars.toString().toLowerCase().charAt(iUO - 1) == 'q';
			// after "q", or when the text ends in "uo", only the o gets the hook
			if(iUO >= 0) {
				if(!previousCharacterIsQ && !chars.toString().toLowerCase().endsWith("uo")) {
					String shouldHaveHook = "uúùủũụ";
					String uWithTones = "UuÚúÙùỦủŨũỤụ";
					
					char lC = chars.toString().toLowerCase().charAt(iUO); // the lower case new char
					// A plain u gives 0 and a toned u gives 1–5, e.g. ú gives 1 and digit '1'; 0
					// means no tone needs reapplying.
					int toneDigit = shouldHaveHook.indexOf(lC);
					int digit = toneDigit + '0';
					// Every position in the target string holds Ư or ư, so the tone is dropped
					// here, then restored below through applyToneMark.
					char Uu = "ƯưƯưƯưƯưƯưƯư".charAt(uWithTones.indexOf(chars.charAt(iUO))); // puts hook on either U or u;
					chars.replace(iUO, iUO+1, Uu + ""); 
					int oo = iUO+1;
					String shouldHaveHook7 = "oO";
					char Oo = "ơƠ".charAt(shouldHaveHook7.indexOf(chars.charAt(oo))); // puts hook on either O or o;
					chars.replace(oo, oo+1, "" + Oo + "");
	
					if(toneDigit > 0) {
						MNVietnameseToneMarker.applyToneMark(chars, toneDigit, digit);
					}
				}
				else {
					int oo = iUO+1;
					String shouldHaveHook7 = "oO";
					char Oo = "ơƠ".charAt(shouldHaveHook7.indexOf(chars.charAt(oo))); // puts hook on either O or o;
					chars.replace(oo, oo+1, "" + Oo + "");
				}
			}
			else {
				iUO = MNVietnameseToneMarker.getIndexOfUOWithToneAndQualityMark(chars);
				if(iUO >= 0) {
					String shouldHaveNoHook = "ơớờởỡợ";
					String hookedO = "ƠơỚớỜờỞởỠỡỢợ";
					// The tone is read from the hooked o, e.g. ớ gives 1 and ơ gives 0.
					int toneDigit = shouldHaveNoHook.indexOf(chars.toString().toLowerCase().charAt(iUO + 1));
					int digit = toneDigit + '0';
		
					// no hook
					char ui = "uU".charAt("ưƯ".indexOf(chars.charAt(iUO)));
					chars.replace(iUO, iUO+1, "" + ui + "");
					int o = iUO+1;
					// Each hooked O/o, toned or not, maps back to a plain O or o of the same case.
					char oh = "OoOoOoOoOoOo".charAt(hookedO.indexOf(chars.charAt(o)));
					chars.replace(o, o+1, "" + oh + "");
					if(toneDigit > 0) { 
						MNVietnameseToneMarker.applyToneMark(chars, toneDigit, digit);
					}
					
					// Undoing the horn appends the digit: "ươ" + ７ gives "uo7".
					chars.append('7'); // simply append the digit;
				}
				else {
					iUO = MNVietnameseToneMarker.getIndexOfUUWithToneMark(chars);
					if(iUO >= 0) {
						// The u keeps its tone while gaining the horn: ú→ứ.
						char mark = "ƯưỨứỪừỬửỮữỰự".charAt("UuÚúÙùỦủŨũỤụ".indexOf(chars.charAt(iUO)));
						chars.replace(iUO, iUO+1, "" + mark + "");
					}
					else {
						iUO = MNVietnameseToneMarker.getIndexOfUUWithToneAndQualityMark(chars);
						if(iUO >= 0) {
							char mark = "UuÚúÙùỦủŨũỤụ".charAt("ƯưỨứỪừỬửỮữỰự".indexOf(chars.charAt(iUO)));
							chars.replace(iUO, iUO+1, "" + mark + "");
							chars.append('7'); // simply append the digit;
						}
					}
					
					// If neither u case matched, the last plain u/o gets a horn; failing that, the
					// last ư/ơ loses its horn and 7 is appended.
					if(iUO < 0) {
						iUO = MNVietnameseToneMarker.getIndexOfLastVowel(chars, "uoUO");
						if(iUO >= 0) {
							char mark = "ươƯƠ".charAt("uoUO".indexOf(chars.charAt(iUO)));
							chars.replace(iUO, iUO+1, "" + mark + "");
						}
						else {
							iUO = MNVietnameseToneMarker.getIndexOfLastVowel(chars, "ươƯƠ");
							if(iUO >= 0) {
								char mark = "uoUO".charAt("ươƯƠ".indexOf(chars.charAt(iUO)));
								chars.replace(iUO, iUO+1, "" + mark + "");
							}
							chars.append('7'); // simply append the digit;
						}
					}
				}
			}
		}
		else if(keyCode == tilde) {
			// Stripping diacritics and lowercasing lets ă, â and ấ all count as "a".
			String s = MNVietnameseStringSimplifier.simplifiedString(chars.toString());
			
			if(s.contains("ua") || s.contains("a")) {
				int index = MNVietnameseToneMarker.getIndexOfVowelForToneMark(chars.toString());
				if(s.contains("oa")) {
					// In "oa" the found index is moved one place right, onto the a.
					index = index + 1;	// with "oa" the mark goes on the following vowel
				}
				// With no vowel found, 0 stands in; hasQualityMark reports false for it and the
				// index check below skips the edit.
				char lastVowel = index >= 0 ? chars.charAt(index) : 0;
				boolean hasTilde = MNVietnameseQualityMarker.hasQualityMark(lastVowel);
				// Any existing quality mark, circumflex included, is removed: "ă" + ８ gives "a8".
				if(hasTilde) {
					lastVowel = MNVietnameseQualityMarker.stripQualityMark(lastVowel);
					chars.replace(index, index+1, "" + lastVowel + "");
					chars.append('8'); // simply append the digit;
				}
				else if (index >= 0) {
					// With '8' as keyCode, addQualityMark turns a into ă and o into ơ, keeping the
					// tone.
					lastVowel = MNVietnameseQualityMarker.addQualityMark(lastVowel, '8');
					chars.replace(index, index+1, "" + lastVowel + "");
				}
			} else {
				chars.append('8'); // simply append the digit;
			}
		}
		else if(keyCode == Dstroke) {
			// Same toggle for d: "d" + ９ gives "đ", and "đ" + ９ gives "d9".
			int index = MNVietnameseToneMarker.getIndexOfLastVowel(chars, "dD");
			if(index >= 0) {
				chars.replace(index, index +1, "" + "đĐ".charAt("dD".indexOf(chars.charAt(index))));
			}
			else {
				index = MNVietnameseToneMarker.getIndexOfLastVowel(chars, "đĐ");
				if(index >= 0) {
					chars.replace(index, index +1, "" + "dD".charAt("đĐ".indexOf(chars.charAt(index))));
				}
				chars.append('9'); // simply append the digit;
			}
		}
		else if("１２３４５".indexOf(keyCode) >= 0) { // full width digits
			// The ASCII digit is passed alongside the tone number 1–5.
			char modifierNumKey = "12345".charAt("１２３４５".indexOf(keyCode));
			char tone = keyCode == '１' ? (char) 1
					: keyCode == '２' ? (char) 2
					: keyCode == '３' ? (char) 3
					: keyCode == '４' ? (char) 4
					: keyCode == '５' ? (char) 5
					: (char) 0;
			MNVietnameseToneMarker.applyToneMark(chars, tone, modifierNumKey);
		}
		else if("０１２３４５６７８９".indexOf(keyCode) >= 0) { // full width digits
			chars.append("0123456789".charAt("０１２３４５６７８９".indexOf(keyCode))); // simply append the digit;
		}
		else {
			chars.append((char)keyCode);
		}
		
		return chars;
	}

	@Override
	public void clearLocalComposition() {
		mLocalComposing.setLength(0);
	}


}
