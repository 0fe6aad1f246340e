/*
 * Splits Myanmar text into syllables. Each char gets a one-letter class, and the classes of a char
 * and the next one are looked up in CHAR_CLASS_CHECKS, whose entry says whether the syllable ends
 * after one or two chars, stays open or is out of order. An entry of 9 defers to
 * TWO_CHAR_CLASS_CHECKS with the third char, then THREE_CHAR_CLASS_CHECKS with the fourth.
 * syllablizeString walks the text, appends the chars each code covers to a buffer and closes it as
 * a syllable on a positive code; getLastSyllableInWord takes the final entry.
 */
package com.ixvotec.keytranslators.myanmar;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;

import java.util.ArrayList;

public class MyanmarSyllablizer {

    /**
     * Appended after an out-of-order pair, then searched for to reject that syllable; a literal
     * '?' in the text is unclassified and resets the buffer, so it never reaches it.
     */
    private final static String ILLEGAL_ORDER_MARK = "?";

    // bpoint values

    private final static int BREAK_AFTER_FIRST_CHAR  = 1;
    /**
     * Positive codes count the chars, from the current index, appended before the syllable closes;
     * syllablizeString advances the index by the same count.
     */
    private final static int BREAK_AFTER_SECOND_CHAR = 2;
    private final static int BREAK_AFTER_THIRD_CHAR  = 3;
    private final static int BREAK_AFTER_FOURTH_CHAR = 4;
    /**
     * Appends only the current char and leaves the syllable open for the next one.
     */
    private final static int NO_BREAK_AFTER_FIRST_CHAR = 0;
    /**
     * Appends the pair plus the mark but advances one char, so the pair's second char is
     * classified again.
     */
    private final static int ILLEGAL_ORDER = -1;
    /**
     * The current char has no class; the caller discards the open buffer.
     */
    private final static int NON_BURMESE = -2;

    /* Virama, Great Sa, Dependent Various Signs 1036-1038, Independant Various Vowel signs, Digits, punctuations */
    private final static String MYIndependantVowelsAndSigns =   "\u1024\u1027\u102A\u104C\u104D\u104F";
    private final static String MYIndependantVowelsAndSymbols = "\u1023\u1025\u1026\u1029\u104E";
    private final static String MYDigits = "\u1040\u1041\u1042\u1043\u1044\u1045\u1046\u1047\u1048\u1049";
    private final static String MYPunctuations = "\u104A\u104B";

    private final static String MYDependantVowelSigns = "\u102B\u102C\u102D\u102E\u102F\u1030\u1031\u1032";
    private final static String MYVirama = "\u1039";
    private final static String MYGreatSa = "\u103F";
    private final static String MYDependantVariousSigns = "\u1036\u1037\u1038";
    private final static String MYAsat = "\u103A";

    private final static String      MYConsonants = "\u1000\u1001\u1002\u1003\u1004\u1005\u1006\u1007\u1008\u1009\u100A\u100B\u100C\u100D\u100E\u100F\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019\u101A\u101B\u101C\u101D\u101E\u101F\u1020\u1021";
    private final static String      MYMedials = "\u103B\u103C\u103D\u103E";
    /**
     * Class W; since W followed by W gives 0, a run of whitespace collects into one entry, which
     * is emitted as a single space.
     */
    private final static String      MYWhiteSpace = " \n\t";


    private final static String TAG = "MyanmarSyllablizer";

    /**
     * Returns null when nothing was produced, as for empty text or text with no classified chars;
     * the last entry can be a single-space placeholder.
     */
    static public CharSequence getLastSyllableInWord(CharSequence charSequence) {
        ArrayList<CharSequence> syllables = syllablizeString(charSequence);

        if (syllables.size() > 0) {
            return syllables.get(syllables.size() - 1);
        } else {
            return null;
        }
    }
    

    /**
     * Example: a consonant then vowel sign U+102C gives C,V = 0, so the consonant is appended and
     * the syllable stays open; at the vowel sign the text ends, giving 1, so the two-char buffer
     * is added. Entries keep text order, and a syllable carrying the illegal-order mark is also
     * replaced by a single space. The argument must not be null, as its length is read on each
     * pass.
     */
    static public ArrayList<CharSequence> syllablizeString(CharSequence charSequence) {
        
        if (BuildConfig.DEBUG) Log.i(TAG,String.format("Syllablelizing string '%s' of length: %d", charSequence.toString(), charSequence.length()));

        ArrayList<CharSequence> syllablesToReturn = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();

        int i = 0;
        int bpoint = 0;

        while (i < charSequence.length()) {

            Log.i(TAG,String.format("---> Checking character at index %d", i));

            bpoint = breakPointFromIndex(charSequence, i);
            
            Log.i(TAG,String.format("---> bpoint is %d: %s", bpoint, descriptionOfBPointValue(bpoint)));

            switch (bpoint) {
                case ILLEGAL_ORDER:
                    // The second char exists, as -1 comes only from CHAR_CLASS_CHECKS, which is
                    // read only after the next char was found.
                    buffer.append(String.format("%c%c%s", charSequence.charAt(i), charSequence.charAt(i + 1), ILLEGAL_ORDER_MARK));
                    break;

                case NO_BREAK_AFTER_FIRST_CHAR:
                    buffer.append(String.format("%c", charSequence.charAt(i)));
                    break;

                case BREAK_AFTER_FIRST_CHAR:
                    buffer.append(String.format("%c", charSequence.charAt(i)));
                    break;

                case BREAK_AFTER_SECOND_CHAR:
                    buffer.append(String.format("%c%c", charSequence.charAt(i), charSequence.charAt(i + 1)));
                    i = i + 1;
                    break;
                case BREAK_AFTER_THIRD_CHAR:
                    // Codes 3 and 4 come only from the two- and three-class tables, reached only
                    // after the third or fourth char was checked to exist, so these reads stay in
                    // range.
                    buffer.append(String.format("%c%c%c", charSequence.charAt(i), charSequence.charAt(i + 1), charSequence.charAt(i + 2)));
                    i = i + 2;
                    break;
                case BREAK_AFTER_FOURTH_CHAR:
                    buffer.append(String.format("%c%c%c%c", charSequence.charAt(i), charSequence.charAt(i + 1), charSequence.charAt(i + 2), charSequence.charAt(i + 3)));
                    i = i + 3;
                    break;
                case NON_BURMESE:
                    // A non-Myanmar char is not kept; the Myanmar char before it has already
                    // closed its syllable.
                    buffer = new StringBuilder();
                    break;
            }

            // Only positive codes close the syllable; 0 and -1 leave the buffer open and -2 has
            // already emptied it.
            if (bpoint >= 1) {

                char firstCharClass = 0;

                // Each positive case appends at least one char just before this, so the zero class
                // is only a default.
                if (buffer.length() > 0) { // which it should
                    firstCharClass = characterClass(buffer.charAt(0));
                }



                // Drop the syllable if it starts with a punctuation or a whitespace
                if (firstCharClass == 'P' || firstCharClass == 'W'){
                    if (BuildConfig.DEBUG) Log.i(TAG,String.format("===> Syllable '%s' is of class 'P' or 'W'. Dropping!", buffer.toString()));
                    syllablesToReturn.add(" ");
                } else if (buffer.toString().indexOf(ILLEGAL_ORDER_MARK.charAt(0)) >= 0) {
                    if (BuildConfig.DEBUG) Log.i(TAG,String.format("===> Syllable '%s' has an illegal order. Dropping!", buffer.toString()));
                    syllablesToReturn.add(" ");
                } else {
                    // The builder itself is stored; replacing the buffer below, instead of
                    // clearing it, keeps the stored syllable unchanged.
                    syllablesToReturn.add(buffer);
                    if (BuildConfig.DEBUG) Log.i(TAG, String.format("===> Added syllable '%s'", buffer.toString()));

                }

                buffer = new StringBuilder();
            }

            // Together with any skip done in the switch, this moves past every char just appended.
            i = i + 1;

        } // end while loop of bpoints

        return syllablesToReturn;
    }
    
    // Private methods

    // Function to calculate the break point in char class lookup and order checking tables

    // i is the char index in the sequence
    private static int breakPointFromIndex(CharSequence charSequence, int i) {

        // Returns a bpoint code for the char at i. A missing or unclassified later char ends the
        // syllable after the first char, as the end of the text does.
        char c1 = charSequence.charAt(i);

        // Get the index for this char
        char cc1 = characterClass(c1);


        int ccc1 = indexOfCharClass(cc1);

        if (BuildConfig.DEBUG) Log.i(TAG,String.format("     c1 is %c of class %c whose index is %d", c1, cc1, ccc1));

        if (ccc1 == -2) {
            // unrecognized char
            return NON_BURMESE;
        }

        // if char doesn't have a next char, it has only one char (of course)
        if (i + 1 >= charSequence.length()) {
            return BREAK_AFTER_FIRST_CHAR;
        }

        char c2 =  charSequence.charAt(i + 1);

        char cc2 = characterClass(c2);
        int ccc2 = indexOfCharClass(cc2);

        if (BuildConfig.DEBUG) Log.i(TAG,String.format("     c2 is %c of class %c whose index is %d", c2, cc2, ccc2));

        // A non-Myanmar char after this one ends the syllable here, as the end of the text does.
        if (ccc2 == -2) {
            return BREAK_AFTER_FIRST_CHAR;
        }
        
        // Rows and columns follow "ACDEFGIMPSVW". Example: asat then consonant is row 0, column 1,
        // entry 9, so the third char decides.
        int bpoint = CHAR_CLASS_CHECKS[ccc1][ccc2];



        // If 9, check the next plus one char in the static word
        if (bpoint == 9) {
            // TODO : Refactor this code to prevent repetition

            // if char doesn't have a next char, it has only one char (of course)
            if (i + 2 >= charSequence.length()) {
                return BREAK_AFTER_FIRST_CHAR;
            }

            char c3 = charSequence.charAt(i + 2);

            char cc3 = characterClass(c3);
            int ccc3 = indexOfCharClass(cc3);

            if (BuildConfig.DEBUG) Log.i(TAG,String.format("        c3 is %c of class %c whose index is %d", c3, cc3, ccc3));

            if (ccc3 == -2) {
                return BREAK_AFTER_FIRST_CHAR;
            }


            // Every 9 in CHAR_CLASS_CHECKS sits in the C column of a row among A, C, E, F, M and
            // V, so this index is never -2 and the second char is a C.
            int c_ccc1 = indexOfTwoCharClassWithFirstCharClass(cc1);

            // Row is the first class, column the third. Example: A, C, A gives entry 3, closing
            // all three chars; C, C, A gives 0 and keeps the syllable open.
            bpoint = TWO_CHAR_CLASS_CHECKS[c_ccc1][ccc3];

            // If 9, check the next plus two char in the static word
            if (bpoint == 9) {

                // only look further when a fourth char exists
                if (i + 3 < charSequence.length()) {

                    char c4 = charSequence.charAt(i + 3);

                    char cc4 = characterClass(c4);
                    int ccc4 = indexOfCharClass(cc4);

                    if (BuildConfig.DEBUG) Log.i(TAG,String.format("        c4 is %c of class %c whose index is %d", c4, cc4, ccc4));

                    if (ccc4 == -2) {
                        return BREAK_AFTER_FIRST_CHAR;
                    }


                    // The 9s of the two-class table lie only in rows A, F and V and column M, so
                    // this index is valid and the third char is an M.
                    int c_ccc1_1 = indexOfThreeCharClassWithFirstCharClass(cc1);

                    // A fourth char of class A gives 4 and closes all four chars; any other class
                    // gives 1.
                    bpoint = THREE_CHAR_CLASS_CHECKS[c_ccc1_1][ccc4];
                } else {
                    // With no fourth char the triple is cut after the first char, as the pair is.
                    bpoint = BREAK_AFTER_FIRST_CHAR;
                }
            }
        }

        return bpoint;
    }

    // Function to calulate the character class from the char code
    private static char characterClass(char number) {

        if (MYConsonants.indexOf(number) >= 0)
            return 'C';
        if (MYMedials.indexOf(number) >= 0)
            return 'M';
        if (MYDependantVowelSigns.indexOf(number) >= 0)
            return 'V';
        if (MYVirama.indexOf(number) >= 0)
            return 'S';
        if (MYAsat.indexOf(number) >= 0)
            return 'A';
        if (MYDependantVariousSigns.indexOf(number) >= 0)
            return 'F';
        if (MYIndependantVowelsAndSigns.indexOf(number) >= 0)
            return 'I';
        if (MYIndependantVowelsAndSymbols.indexOf(number) >= 0)
            return 'E';
        if (MYGreatSa.indexOf(number) >= 0)
            return 'G';
        if (MYDigits.indexOf(number) >= 0)
            return 'D';
        if (MYPunctuations.indexOf(number) >= 0)
            return 'P';
        if (MYWhiteSpace.indexOf(number) >=0)
            return 'W';

        // X for any unmatched char
        return 'X';

    }



    // Index of a one char class in the string "ACDEFGIMPSVW"
    private static int indexOfCharClass(char number) {

        // Maps a class to its row or column in CHAR_CLASS_CHECKS and its column in the other two
        // tables; X gives -2, the NON_BURMESE code.
        String ONE_CHAR_CLASS_SEQUENCE = "ACDEFGIMPSVW";

        int result = ONE_CHAR_CLASS_SEQUENCE.indexOf(number);
        if (result < 0) {
            result = -2;
        }

        return result;
    }

    private static int indexOfTwoCharClassWithFirstCharClass(char number) {
        String TWO_CHAR_CLASS_SEQUENCE = "ACEFMV";
        int result = TWO_CHAR_CLASS_SEQUENCE.indexOf(number);
        if (result < 0) {
            result = -2;
        }

        return result;
    }

    private static int indexOfThreeCharClassWithFirstCharClass(char number) {
        String THREE_CHAR_CLASS_SEQUENCE = "AFV";
        int result = THREE_CHAR_CLASS_SEQUENCE.indexOf(number);
        if (result < 0) {
            result = -2;
        }
        return result;
    }

    /**
     * Row is the current char's class, column the next char's. Entries are codes 0, 1, 2 or -1, or
     * 9 for lookahead; M followed by A gives 2, closing the syllable after the asat.
     */
    private static final int[][] CHAR_CLASS_CHECKS  =
            {
                    // A       C       D       E       F       G       I       M       P       S       V       W
                    { -1,      9,      1,      1,      0,      -1,     1,      0,      1,      0,      0,      1   },    // A
                    { 0,       9,      1,      1,      0,      0,      1,      0,      1,      0,      0,      1   },    // C
                    { -1,      1,      0,      1,      -1,     -1,     1,      -1,     1,      -1,     -1,     1   },    // D
                    { -1,      9,      1,      1,      2,      0,      1,      -1,     1,      -1,     0,      1   },    // E
                    { -1,      9,      1,      1,      2,      -1,     1,      -1,     1,      -1,     -1,     1   },    // F
                    { -1,      1,      1,      1,      0,      -1,     1,      -1,     1,      -1,     0,      1   },    // G
                    { -1,      1,      1,      1,      -1,     -1,     1,      -1,     1,      -1,     -1,     1   },    // I
                    { 2,       9,      1,      1,      0,      0,      1,      0,      1,      -1,     0,      1   },    // M
                    { -1,      1,      1,      1,      -1,     -1,     1,      -1,     1,      -1,     -1,     1   },    // P
                    { -1,      0,      -1,     -1,     -1,     -1,     -1,     -1,     -1,     -1,     -1,     -1  },    // S
                    { 2,       9,      1,      1,      0,      0,      1,      -1,     1,      -1,     0,      1   },    // V
                    { -1,      1,      1,      1,      -1,     -1,     1,      -1,     1,      -1,     -1,     0   }     // W
            };
    /**
     * Rows are first-char classes A, C, E, F, M, V; columns are third-char classes in the first
     * table's order.
     */
    private static final int[][] TWO_CHAR_CLASS_CHECKS =
            {
                    // A       C       D       E       F       G       I       M       P       S       V       W
                    { 3,       1,      1,      1,      1,      1,      1,      9,      1,      1,      1,      1   },    // A
                    { 0,       1,      1,      1,      1,      1,      1,      1,      1,      0,      1,      1   },    // C
                    { 0,       1,      1,      1,      1,      1,      1,      1,      1,      0,      1,      1   },    // E
                    { 3,       1,      1,      1,      1,      1,      1,      9,      1,      1,      1,      1   },    // F
                    { 0,       1,      1,      1,      1,      1,      1,      1,      1,      0,      1,      1   },    // M
                    { 0,       1,      1,      1,      1,      1,      1,      9,      1,      0,      1,      1   }     // V
            };
    /**
     * Rows are first-char classes A, F, V; columns are fourth-char classes.
     */
    private static final int[][] THREE_CHAR_CLASS_CHECKS =
            {
                    { 4,       1,      1,      1,      1,      1,      1,      1,      1,      1,      1,      1   },    // A
                    { 4,       1,      1,      1,      1,      1,      1,      1,      1,      1,      1,      1   },    // F
                    { 4,       1,      1,      1,      1,      1,      1,      1,      1,      1,      1,      1   }     // V
            };

    private static boolean hasMyanmarCharacter(String aString, char myanmarChar) {

        int len = aString.length();
        for(int i = 0; i < len; i++) {
            if (aString.charAt(i) == myanmarChar) {
                return true;
            }
        }
        return false;
    }

    /**
     * Names a bpoint code for log messages; any other value gets a marker text.
     */
    private static String descriptionOfBPointValue(int bpoint) {
        String result = "";

        switch (bpoint) {
            case 0: result = "NO_BREAK_AFTER_FIRST_CHAR"; break;
            case 1: result = "BREAK_AFTER_FIRST_CHAR";    break;
            case 2: result = "BREAK_AFTER_SECOND_CHAR";   break;
            case 3: result = "BREAK_AFTER_THIRD_CHAR";    break;
            case 4: result = "BREAK_AFTER_FOURTH_CHAR";   break;
            case -1: result = "ILLEGAL_ORDER";            break;
            case -2: result = "NON_BURMESE";             break;
            default:
                result = "!!! Invalid bpoint !!!";
        }
        return result;
    }
}
