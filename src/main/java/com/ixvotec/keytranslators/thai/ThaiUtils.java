/*
 * Inclusive range checks that class a code point as within 0x0e00-0x0eff, or as a consonant in
 * 0x0e01-0x0e2e.
 */
package com.ixvotec.keytranslators.thai;

public class ThaiUtils
{
	public static Boolean isThai(int character)
	{
		return (character >= 0x0e00 && character <= 0x0eff);
	}
	
	public static Boolean isThaiConsonant(int character)
	{
		return (character >= 0x0e01 && character <= 0x0e2e);
	}
}
