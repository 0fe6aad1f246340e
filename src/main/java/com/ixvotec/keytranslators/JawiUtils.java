/*
 * Reports whether a string holds any Arabic or Arabic Supplement character; the whole-string check
 * delegates to the prefix scan, and null gives false.
 */
package com.ixvotec.keytranslators;

public class JawiUtils {
    public static boolean hasArabic(String arabicString, int len) {
        if (arabicString != null) {
            // Only the first len chars are scanned; len must not exceed the string length.
            for (int i = 0; i < len; i++) {
                if (isArabic(arabicString.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasArabic(String arabicString) {
        if (arabicString != null) {
            return hasArabic(arabicString, arabicString.length());
        } else {
            return false;
        }
    }

    // Arabic block and Arabic Supplement block
    public static boolean isArabic(int c) {
        // For example, 0x0627 is true, while 0x0700 falls between the blocks and is false.
        return (c >= 0x600 && c <= 0x6FF) || (c >= 0x750 && c <= 0x77F);
    }
}
