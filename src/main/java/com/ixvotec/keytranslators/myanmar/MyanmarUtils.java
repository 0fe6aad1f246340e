/*
 * Static checks that class code points for Myanmar text, plus two helpers over char arrays. Each
 * predicate tests membership with an inclusive range or with indexOf on a literal string, so
 * widening a class means editing that string. wordHasOnlyOneConsonant builds on isMyanmarConsonant
 * and counts the given value separately.
 */
package com.ixvotec.keytranslators.myanmar;

public class MyanmarUtils
{
	/**
	 * Searched by isMyanmar with indexOf, so each code point listed here counts as Myanmar
	 * although it lies outside 0x1000-0x10ff.
	 */
	static private String zawgyiSubscripts25CC = "\u1c50\u1c51\u1c52\u1c53\u1c54\u1c55\u1c56\u1c57"
		+ "\u1c58\u1c59\u1c5a\u1c5b\u1c5c\u1c5d\u1c5e\u1c5f\u1c60\u1c61\u1c62\u1c63\u1c64\u1c65\u1c66"
		+ "\u1c67\u1c68\u1c69\u1c6a\u1c6b\u1c6c\u1c6d\u1c6e";
	
	static private int zawgyiVirama = 0x208a;
	
	public static Boolean isMyanmar(int character)
	{
		return ((character >= 0x1000 && character <= 0x10ff) // The Myanmar code block
				|| character == zawgyiVirama 				 // The Zawgyi virama
				|| character == 0x1d4b
				|| zawgyiSubscripts25CC.indexOf(character) >= 0); // The Zawgyi explicit subscript forms for 25CC
	}
	
	// The Myanmar letters
	public static Boolean isMyanmarLetter(int character)
	{
		// The (char) cast makes the concatenation append the virama as one character; without it
		// the int would be appended as its decimal digits, and those digits would then count as
		// letters.
		return ("\u1000\u1001\u1002\u1003\u1004\u1005\u1006\u1007\u1008\u1009\u100a\u100b\u100c\u100d" +
				"\u100e\u100f\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019\u101a\u101b" +
				"\u101c\u101d\u101e\u101f\u1020\u1021\u1022\u1023\u1024\u1025\u1026\u1027\u1029\u102a" +
				"\u103f\u104e\u103a\u1039\u103b\u103c\u103d\u103e\u1031\u102d\u102e\u1032\u102f\u1030" +
				"\u102b\u102c\u1036\u1037\u1038" + (char) zawgyiVirama + "\u1d4b").indexOf(character) >= 0;
	}
	
	// The Myanmar non-letters
	public static Boolean isMyanmarNonLetter(int character)
	{
		return "\u104a\u104b\u104c\u104d\u104f\u1040\u1041\u1042\u1043\u1044\u1045\u1046\u1047\u1048\u1049".indexOf(character) >= 0;
	}
	
	// The Myanmar main consonants, full forms.
	public static Boolean isMyanmarConsonant(int character)
	{
		return ("\u1000\u1001\u1002\u1003\u1004\u1005\u1006\u1007\u1008\u1009\u100a\u100b\u100c\u100d"
				+ "\u100e\u100f\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019\u101a\u101b"
				+ "\u101c\u101d\u101e\u101f\u1020\u1021\u103f\u1086").indexOf(character) >= 0;
	}
	
	// True only if the range holds exactly one consonant and that consonant
	// is the given LK value.
	public static Boolean wordHasOnlyOneConsonant(char buffer[], int start, int len, int consonantLKValue)
	{
		int lkCount = 0;
		int consonantCount = 0;
		
		// Precondition: start + len must not exceed buffer.length, or the loop throws
		// ArrayIndexOutOfBoundsException; a len of zero leaves lkCount at zero and returns false.
		for (int i = start; i < start+len; i++)
		{
			// The given value counts as a consonant even when isMyanmarConsonant would reject it.
			if (buffer[i] == consonantLKValue) {
				lkCount++;
				consonantCount++;
			} else if (isMyanmarConsonant(buffer[i])) {
				consonantCount++;
			}
			
			if (consonantCount > 1)
				return false; // Bail out early
		}
		
		// Needed because one other consonant also gives consonantCount 1; a range holding only
		// 0x1000, checked with consonantLKValue 0x1001, returns false here.
		if (lkCount == 0)
			return false;
			
		return consonantCount == 1;
	}
	
	public static String makeString(char[] array, int start, int len)
	{
		String s = "";
		
		// A len of zero or less returns the empty string; otherwise start + len must stay within
		// the array.
		for (int i = start; i < start+len; i++){
			s += array[i];
		}
		
		return s;
	}
}
