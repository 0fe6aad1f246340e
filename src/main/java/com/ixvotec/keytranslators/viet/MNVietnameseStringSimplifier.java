/*
 * Reduces Vietnamese text to a lowercase skeleton for matching. NFD splits each accented letter
 * into a base letter plus combining marks, and the regex then deletes those marks.
 */
package com.ixvotec.keytranslators.viet;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MNVietnameseStringSimplifier {
	
    public static final char DEFAULT_REPLACE_CHAR = '-';
    public static final String DEFAULT_REPLACE = String.valueOf(DEFAULT_REPLACE_CHAR);

	
	//================================================================================
    // Compiled patterns
    //================================================================================

    public static final Pattern DIACRITICS_AND_FRIENDS
            = Pattern.compile("[\\p{InCombiningDiacriticalMarks}]+");

    
    public static String simplifiedString(String str) {
        if (str == null)
            return null;
        String converted = stripDiacritics(str);
        // When nothing remains, as for empty input, the original string is returned without
        // lowercasing.
        if(converted.length() == 0) {
        	return str;
        }
        return converted.toLowerCase();
    }

    private static String stripDiacritics(String str) {
        str = Normalizer.normalize(str, Normalizer.Form.NFD);
        final Matcher matcher = DIACRITICS_AND_FRIENDS.matcher(str);
        return matcher.replaceAll("");
    } 

}
