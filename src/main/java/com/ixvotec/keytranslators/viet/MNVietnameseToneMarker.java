/*
 * Places, replaces or removes Vietnamese tone marks on a syllable held in a StringBuilder. It
 * relies on five tone strings laid out column for column against a string of base vowels.
 * applyToneMark first looks for a toned vowel that is already there. If there is none,
 * getIndexOfVowelForToneMark walks an ordered list of spelling rules to pick the vowel, and
 * substituteTonedVowel swaps in the character from the same column of the chosen tone string. The
 * other public helpers look up vowel pairs or single toned letters in an already marked string;
 * all of them share only static strings that are read here.
 */
package com.ixvotec.keytranslators.viet;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;

/**
 * Static methods for marking Vietnamese Language tones.
 */
public class MNVietnameseToneMarker {

    public static final String TAG = "VietToneMarker";
    /**
     * Tone codes 1 to 5 follow one another, and each value equals the position of that tone in the
     * six-letter strings used by getToneMarkIndexForO and applyToneMarkForA, e.g. TONE_HIGH_RISING
     * 1 selects 'á'.
     */
    public static final int TONE_HIGH_RISING = 1;
    public static final int TONE_LOW_FALLING = TONE_HIGH_RISING + 1;
    public static final int TONE_DIPPING = TONE_LOW_FALLING + 1;
    public static final int TONE_GLOTTAL_RISING = TONE_DIPPING + 1;
    public static final int TONE_GLOTTAL_FALLING = TONE_GLOTTAL_RISING + 1;
    /**
     * Zero means no tone; applyToneMark uses it to strip an existing mark.
     */
    public static final int TONE_NONE = 0;


    /**
     * Replacement pairs for gi and qu in three capitalisations, read by the encode and decode
     * helpers.
     */
    static String giConstComb = "\uFF47\uFF49";
    static String GiConstComb = "\uFF27\uFF49";
    static String GIConstComb = "\uFF27\uFF29";
    static String quConstComb = "\uFF51\uFF55";
    static String QuConstComb = "\uFF31\uFF55";
    static String QUConstComb = "\uFF31\uFF35";

    /**
     * Each tone string below holds 24 characters aligned with baseVowels: column i is the same
     * vowel, upper case at even and lower case at odd positions, so a column found in one string
     * indexes any other, and edits must keep this alignment.
     */
    static String baseVowels = "AaĂăÂâEeÊêIiOoÔôƠơUuƯưYy";
    /**
     * The 12 plain vowel letters and the 12 quality-marked ones, kept apart so the rules can count
     * each kind.
     */
    static String baseVowelsWithNoQualityMark = "AaEeIiOoUuYy";
    static String baseVowelsWithQualityMark = "ĂăÂâÊêÔôƠơƯư";

    static String lowFalling = "ÀàẰằẦầÈèỀềÌìÒòỒồỜờÙùỪừỲỳ";
    static String highRising = "ÁáẮắẤấÉéẾếÍíÓóỐốỚớÚúỨứÝý";
    static String dipping = "ẢảẲẳẨẩẺẻỂểỈỉỎỏỔổỞởỦủỬửỶỷ";
    static String glottalRising = "ÃãẴẵẪẫẼẽỄễĨĩÕõỖỗỠỡŨũỮữỸỹ";
    static String glottalFalling = "ẠạẶặẬậẸẹỆệỊịỌọỘộỢợỤụỰựỴỵ";

    /**
     * Applies tone mark on the syllable and outputs a syllable with the tone
     * mark.
     * <p>
     * If no vowel is available for marking, then the marking character
     * is pushed onto the string builder as it is. The same happens for a
     * {@link #TONE_NONE} marking with 'z' or 'Z' on an unmarked syllable.
     * <p>
     * If the syllable already has a tone mark, then the tone mark will either
     * be removed or substituted with a different one. If the marking type
     * is the same as the existing one, then the mark is removed and the marking
     * character is pushed onto the string builder. If, however, the marking
     * type is different from the tone mark that previously exists in the syllable,
     * then the tone mark is substituted with a different one.
     *
     * @param builder          the syllable to mark
     * @param markingType      one of the TONE_ constants
     * @param markingCharacter the key that was typed for the marking
     * @return the builder holding the resulting syllable
     */

    public static StringBuilder applyToneMark(StringBuilder builder, int markingType, int markingCharacter) {
        // Taken before any edit, so the searches below see the syllable as it was passed in.
        String syllable = builder.toString();
        int currentMarkIndex = syllableAlreadyHasToneMark(syllable);
        if (currentMarkIndex >= 0) { // We have a mark already
            Log.i(TAG, "Syllable already has a tone mark. Replacing it");
            char c = builder.charAt(currentMarkIndex);
            int currentMarkingType = getToneMarkType(c);
            // Column of the toned vowel, e.g. 'ấ' sits at column 5 of highRising, and column 5 of
            // baseVowels is 'â'.
            int vowelIndex = getIndexOfTonedVowelInMatrix(c, currentMarkingType);
            // Applying the same tone twice undoes it: the base vowel is written back and the typed
            // key is appended as a plain character.
            if (markingType == currentMarkingType) {
                Log.i(TAG, "It's the same mark, so dropping the mark and appending the marking key as it is");
                builder.replace(currentMarkIndex, currentMarkIndex + 1, "" + baseVowels.charAt(vowelIndex));
                builder.append((char) markingCharacter);
                return builder;
            }
            Log.i(TAG, "Different mark. I should replace the mark here");
            // currentMarkingType is never TONE_NONE here, so a TONE_NONE request lands in
            // substituteTonedVowel and strips the mark without appending the key.
            return substituteTonedVowel(builder, currentMarkIndex, markingType, vowelIndex);
        } else if (!((markingType == TONE_NONE) && (markingCharacter == 'z' || markingCharacter == 'Z'))) {
            Log.i(TAG, "Getting index of tone-mark in syllable string");
            int markerIndex = getIndexOfVowelForToneMark(syllable);
            Log.i(TAG, "   ... " + markerIndex);
            if (markerIndex >= 0) {
                char base = builder.charAt(markerIndex);
                // The syllable had no toned vowel, so the chosen character is looked up in
                // baseVowels and its column picks the replacement.
                return substituteTonedVowel(builder, markerIndex, markingType, baseVowels.indexOf(base));
            }
        }
        // Reached for the z case or when no vowel qualifies, e.g. 'ng' simply becomes 'ng' plus
        // the key.
        builder.append((char) markingCharacter);
        return builder;
    }



    /**
     * Returns the index of the vowel on which the tone mark should be applied.
     * The vowel might be unmarked or marked. So, this function has to take care
     * of both. Since this input to this function is a syllable, we are assuming that
     * the syllable only has one word in it.
     *
     * @param syllable the syllable to inspect
     * @return the index of the vowel on which the tone mark is to be applied. -1 if not found.
     */
    public static int getIndexOfVowelForToneMark(String syllable) {
        Log.i(TAG, "Getting index of Vowel for tone mark");

        /* If the syllable already has a tone mark, then we need to figure out where that is */

        int magic = syllableAlreadyHasToneMark(syllable);
        // An existing mark fixes the position, so marking again replaces that tone instead of
        // adding a second one.
        if (magic >= 0) {
            Log.i(TAG, "   Syllable already has tone mark. returning " + magic);
            return magic;
        }

        /* Not so magical. So, just figure out which vowel needs to be marked */

        /* first check if there's a special combination in the word */
        String est = encodeConsonantVowels(syllable);
        if (BuildConfig.DEBUG) Log.i(TAG, "   Syllable='" + est + "'");

        // The rules below run in a fixed order and the first hit wins; after qu the vowel at index
        // 2 takes the mark, e.g. 'quan' gives 2, while 'qu' alone is too short and falls through.
        if ((est.length() >= 3) && (est.toLowerCase().startsWith("qu"))) {
            char c = est.charAt(2);
            if (baseVowels.indexOf(c) >= 0) {
                Log.i(TAG, "      Syllable has 'qu' with the next character as a vowel. tone mark goes on  at index 2");
                return 2;
            }
        }
        // Only the exact syllable gia, in any case, takes this path; 'giang' is left to the later
        // rules.
        if (est.equalsIgnoreCase("Gia")) {
            Log.i(TAG, "      Syllable is a special case where tone mark goes on 'a' at index 2");
            return 2;
        }

        int x = syllableHasOnlyOneVowel(est);
        if (x >= 0) {
            Log.i(TAG, "      Syllable only has one vowel. returning " + x);
            return x;
        }
        int y = syllableHasOnlyOneVowelWithQualityMark(est);
        if (y >= 0) {
            Log.i(TAG, "      Syllable only has one vowel with quality mark. returning " + y);
            return y;
        }
        int z = syllableHasTwoVowelsAndEndsWithConsonantOrCombination(est);
        if (z >= 0) {
            Log.i(TAG, "      Syllable has two vowels and ends with consonant or combination. returning " + z);
            return z;
        }
        int w = syllableEndsWithOaOeUy(est);
        if (w >= 0) {
            Log.i(TAG, "      Syllable ends with oa, oe or uy. returning " + w);
            return w;
        }
        int v = syllableEndsWithTwoOrThreeVowels(est);
        if (v >= 0) {
            Log.i(TAG, "      Syllable ends with two or three vowels. returning " + v);
            return v;
        }

        return -1;
    }

    /**
     * Returns the first index whose character appears in any of the five tone strings, or -1,
     * including for an empty syllable.
     */
    private static int syllableAlreadyHasToneMark(String syllable) {
        for (int i = 0; i < syllable.length(); i++) {
            if (highRising.indexOf(syllable.charAt(i)) >= 0 ||
                    lowFalling.indexOf(syllable.charAt(i)) >= 0 ||
                    dipping.indexOf(syllable.charAt(i)) >= 0 ||
                    glottalRising.indexOf(syllable.charAt(i)) >= 0 ||
                    glottalFalling.indexOf(syllable.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts every vowel from baseVowels, plain or quality-marked; with exactly one it returns
     * that index, e.g. 'tôm' gives 1, and zero or several give -1.
     */
    private static int syllableHasOnlyOneVowel(String syllable) {
        int count = 0;
        int index = -1;
        for (int i = 0; i < syllable.length(); i++) {
            if (baseVowels.indexOf(syllable.charAt(i)) >= 0) {
                count++;
                index = i;
            }
        }
        return (count == 1) ? index : -1;
    }

    @SuppressWarnings("AlibRedundantStringIndexOf")
    private static int syllableHasOnlyOneVowelWithQualityMark(String syllable) {
        int count = 0;
        int index = -1;
        for (int i = 0; i < syllable.length(); i++) {
            if (baseVowelsWithQualityMark.indexOf(syllable.charAt(i)) >= 0) {
                count++;
                index = i;
            }
        }
        Log.i(TAG, "Syllable has " + count + " vowels with quality marks.");
        // Two quality-marked vowels are accepted only as the ươ pair, and the mark goes on the
        // second, e.g. 'đươc' finds the pair at 1 and returns 2.
        if (count == 2 &&
                syllable.toLowerCase().indexOf("ươ") >= 0) {
            index = syllable.toLowerCase().indexOf("ươ") + 1;
            Log.i(TAG, "---> Vowel index is at " + index);
            count = 1;
        }
        return (count == 1) ? index : -1;
    }

    /**
     * Counts only plain vowels and returns the last one when there are exactly two and a character
     * follows it, e.g. 'toan' gives 2, while 'hoa' gives -1 because 'a' ends the string.
     */
    private static int syllableHasTwoVowelsAndEndsWithConsonantOrCombination(String syllable) {
        int count = 0;
        int index = -1;
        for (int i = 0; i < syllable.length(); i++) {
            char c = syllable.charAt(i);
            if (baseVowelsWithNoQualityMark.indexOf(c) >= 0) {
                count++;
                index = i;
            }
        }
        Log.i(TAG, "syllable has " + count + " vowel(s) and the last vowel index is at " + index +
                ". The length of the syllable is " + syllable.length());
        return ((count == 2) && (index < (syllable.length() - 1))) ? index : -1;
    }

    /**
     * Compares the ending without regard to case: "oe" puts the mark on the final e, and "ua" puts
     * it on the u, e.g. 'mua' gives 1.
     */
    private static int syllableEndsWithOaOeUy(String syllable) {
        if (BuildConfig.DEBUG) Log.i(TAG, "Checking for uu in " + syllable);
        if (syllable.toLowerCase().endsWith("oe")) {
            return syllable.length() - 1;
        }
        if (syllable.toLowerCase().endsWith("ua")) {
            return syllable.length() - 2;
        }
        return -1;
    }

    /**
     * When the last two characters are both vowels the mark goes on the second-to-last, e.g. 'hoa'
     * gives 1; input shorter than two gives -1.
     */
    private static int syllableEndsWithTwoOrThreeVowels(String syllable) {
        int len = syllable.length();
        if (syllable.length() >= 2) {
            if (baseVowels.indexOf(syllable.charAt(len - 1)) >= 0 &&
                    baseVowels.indexOf(syllable.charAt(len - 2)) >= 0) {
                return len - 2;
            }
        }
        return -1;
    }

    /**
     * Checks the tone strings in a fixed order; a character found in none of them yields
     * TONE_NONE.
     */
    private static int getToneMarkType(char markedChar) {
        char c = markedChar;
        if (highRising.indexOf(c) >= 0) {
            return TONE_HIGH_RISING;
        }
        if (lowFalling.indexOf(c) >= 0) {
            return TONE_LOW_FALLING;
        }
        if (dipping.indexOf(c) >= 0) {
            return TONE_DIPPING;
        }
        if (glottalRising.indexOf(c) >= 0) {
            return TONE_GLOTTAL_RISING;
        }
        if (glottalFalling.indexOf(c) >= 0) {
            return TONE_GLOTTAL_FALLING;
        }
        return TONE_NONE;
    }

    private static String encodeConsonantVowels(String syllable) {
        syllable.replace("GI", GIConstComb);
        syllable.replace("Gi", GiConstComb);
        syllable.replace("gi", giConstComb);
        syllable.replace("QU", QUConstComb);
        syllable.replace("Qu", QuConstComb);
        syllable.replace("qu", quConstComb);
        return syllable;
    }

    private static String decodeConsonantVowels(String syllable) {
        syllable.replace(GIConstComb, "GI");
        syllable.replace(GiConstComb, "Gi");
        syllable.replace(giConstComb, "gi");
        syllable.replace(QUConstComb, "QU");
        syllable.replace(QuConstComb, "Qu");
        syllable.replace(quConstComb, "qu");
        return syllable;
    }

    /**
     * Rewrites one character in place without appending. vowelIndex is the matrix column and must
     * lie in 0 to 23 or charAt throws, and an unknown markingType leaves the character unchanged.
     */
    private static StringBuilder substituteTonedVowel(StringBuilder builder, int index, int markingType, int vowelIndex) {
        char v = builder.charAt(index);
        switch (markingType) {
            case TONE_NONE:
                v = baseVowels.charAt(vowelIndex);
                break;
            case TONE_HIGH_RISING:
                v = highRising.charAt(vowelIndex);
                break;
            case TONE_LOW_FALLING:
                v = lowFalling.charAt(vowelIndex);
                break;
            case TONE_DIPPING:
                v = dipping.charAt(vowelIndex);
                break;
            case TONE_GLOTTAL_RISING:
                v = glottalRising.charAt(vowelIndex);
                break;
            case TONE_GLOTTAL_FALLING:
                v = glottalFalling.charAt(vowelIndex);
                break;
        }
        builder.replace(index, index + 1, "" + v);
        return builder;
    }

    /**
     * Inverse of the lookup in substituteTonedVowel: gives the column of c in the string for the
     * given tone, or -1 if c is not there.
     */
    private static int getIndexOfTonedVowelInMatrix(char c, int currentMarkingType) {
        switch (currentMarkingType) {
            case TONE_NONE:
                return baseVowels.indexOf(c);
            case TONE_DIPPING:
                return dipping.indexOf(c);
            case TONE_GLOTTAL_FALLING:
                return glottalFalling.indexOf(c);
            case TONE_GLOTTAL_RISING:
                return glottalRising.indexOf(c);
            case TONE_HIGH_RISING:
                return highRising.indexOf(c);
            case TONE_LOW_FALLING:
                return lowFalling.indexOf(c);
        }
        /* We can't get here */
        return -1;
    }

    /**
     * Tries the characters of useSyllable in their given order and returns the last position of
     * the first one present in the builder, so the order of useSyllable decides, e.g. "ae" on
     * "bea" gives 2; an empty useSyllable or no match gives -1.
     */
    public static int getIndexOfLastVowel(StringBuilder toneMarkedString, String useSyllable) {
        if (BuildConfig.DEBUG) Log.i(TAG," getIndexOfLastVowel : " + toneMarkedString);
        if (BuildConfig.DEBUG) Log.i(TAG," useSyllable : " + useSyllable);

        for (int i = 0; i < useSyllable.length() ;i ++)
        {
            int index = toneMarkedString.lastIndexOf(""+useSyllable.charAt(i));
            if (index >= 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Searches a lower-cased copy for a u followed by a plain u, trying the untoned first u and
     * then each toned form; the result is the first u of the first pattern found, not the earliest
     * position overall.
     */
    public static int getIndexOfUUWithToneMark(StringBuilder toneMarkedString) {
        int index;
        index = toneMarkedString.toString().toLowerCase().indexOf("uu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("úu");
        if (index >= 0) {
            return index;
        }
         index = toneMarkedString.toString().toLowerCase().indexOf("ùu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ủu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ũu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ụu");
        if (index >= 0) {
            return index;
        }
        return -1;
    }

    /**
     * Same search, with the quality-marked first letter in its untoned and toned forms.
     */
    public static int getIndexOfUUWithToneAndQualityMark(StringBuilder toneMarkedString) {
        int index;
        index = toneMarkedString.toString().toLowerCase().indexOf("ưu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ứu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ừu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ửu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ữu");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ựu");
        if (index >= 0) {
            return index;
        }
        return -1;
    }

    /**
     * Like the uu search, but for a plain or toned u followed by a plain o.
     */
    public static int getIndexOfUOWithToneMark(StringBuilder toneMarkedString) {
        int index;
        index = toneMarkedString.toString().toLowerCase().indexOf("uo");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("úo");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ùo");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ủo");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ũo");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("ụo");
        if (index >= 0) {
            return index;
        }
        return -1;
    }

    /**
     * Checks six two-character sequences in order and returns the start of the first one found, or
     * -1.
     */
    public static int getIndexOfUOWithToneAndQualityMark(StringBuilder toneMarkedString) {
        int index;
        index = toneMarkedString.toString().toLowerCase().indexOf("\u01b0\u01a1");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("\u01b0\u1edb");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("\u01b0\u1edd");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("\u01b0\u1edf");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("\u01b0\u1ee1");
        if (index >= 0) {
            return index;
        }
        index = toneMarkedString.toString().toLowerCase().indexOf("\u01b0\u1ee3");
        if (index >= 0) {
            return index;
        }
        return -1;
    }

    /**
     * Folds c to lower case first. Its position among the six o forms equals the TONE_ value, 0
     * for plain o, and any other letter gives -1.
     */
    public static int getToneMarkIndexForO(char c) {
        return "oóòỏõọ".indexOf(Character.toLowerCase(c));
    }

    /**
     * Inverse for a: index 0 to 5 selects the form in the TONE_ numbering and the case of c is
     * copied, and an index outside that range throws.
     */
    public static char applyToneMarkForA(char c, int index) {
        char d = "aáàảãạ".charAt(index);
        return Character.isUpperCase(c) ? Character.toUpperCase(d) : d;
    }
}
