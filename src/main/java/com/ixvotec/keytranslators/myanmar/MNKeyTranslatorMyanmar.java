/*
 * Rewrites the composing text of a Myanmar keyboard each time a key is typed. translateComposition
 * appends the key to the composition, returns it unchanged for non-Myanmar keys, and otherwise
 * picks one of three paths by the two mode flags. The paths are Zawgyi display-order shaping,
 * typing order to Unicode reordering, or expanding the fake Kinzi key. Each reordering path scans
 * the string and records the index of each syllable part in one shared CPositions. At each
 * syllable boundary it calls a reorder method that emits the parts in a fixed order, then resets
 * the positions. The character-class fields are filled by initInternal from the constructor, so
 * every scan depends on that having run, and translateUnicodeToTypingOrder runs the reordering in
 * the reverse direction.
 */
package com.ixvotec.keytranslators.myanmar;

import android.util.Log;

import com.android.inputmethod.latin.BuildConfig;
import com.android.inputmethod.latin.settings.Settings;
import com.ixvotec.keytranslators.MNKeyTranslator;

/**
 * Holds its mode flags and character classes as instance state, so one instance serves one mode at
 * a time.
 */
public class MNKeyTranslatorMyanmar implements MNKeyTranslator {
    private static final String TAG = "CompositionTranslator";

    /**
     * Built when the class loads, so the constructor's Settings lookup runs at that moment and
     * Settings must already be usable.
     */
    private static final MNKeyTranslatorMyanmar sInstance = new MNKeyTranslatorMyanmar();

    // This is the Kinzi string that is to be translated from Typing Order to Unicode
    private static final String MY_KINZI_STRING = "\u1004\u103a\u1039";
    /**
     * Key code that, cast to char, marks a Kinzi key press in the composition;
     * translateComposition expands it to MY_KINZI_STRING, and the typing-order scanner treats it
     * as a Kinzi mark.
     */
    public static final int MY_KINZI_FAKE_KEY = 7499;
    // A noncharacter, so that no letter of the text is taken for the collapsed Kinzi
    private static final int MY_KINZI_PLACEHOLDER = 0xFFFF;
    /**
     * Zero-width space: every scanner closes the pending syllable on it and drops it, and the
     * typing-order scanner writes one before a final E or Med Ra that has no consonant yet.
     */
    private static final int ZWSP = 0x0000200B;

    private static final char MY_ASAT = 0x103a;
    private static final char MY_VIRAMA = 0x1039;
    private static final char MY_MED_YA = 0x103b;
    private static final char MY_MED_RA = 0x103c;
    private static final char MY_MED_WA = 0x103d;
    private static final char MY_MED_HA = 0x103e;

    // Zawgyi characters
    private static final char ZY_ASAT = 0x1039;
    /**
     * Used as VIRAMA in Zawgyi mode, so the phase-one and phase-two scans of the Zawgyi path look
     * for this char rather than the Unicode virama.
     */
    private static final char ZY_FAKE_VIRAMA = 0x1035;
    private static final char ZY_MED_RA = 0x103b;
    private static final char ZY_MED_YA = 0x103a;
    /**
     * Alternate Med Ya glyph; the Zawgyi scanner accepts both Med Ya forms, and
     * reorderSyllableZawgyi picks this one whenever Med Wa is also present.
     */
    private static final char ZY_MED_YA2 = 0x107d;
    private static final char ZY_MED_WA = 0x103c;
    private static final char ZY_MED_HA = 0x103d;
    private static final char ZY_KINZI = 0x1064;
    private static final char ZY_LOWER_DOT2 = 0x1094;
    private static final char ZY_LOWER_DOT3 = 0x1095;
    private static final char ZY_GREAT_SA = 0x1086;
    /**
     * These seven reshaped Med Ra glyphs, with ZY_MED_RA, are what reorderSyllableZawgyi chooses
     * from, by consonant width and by whether signs sit above or below.
     */
    private static final char ZY_MED_RA_DOUBLE = 0x107e;
    private static final char ZY_MED_RA_DOUBLE_NOTOP = 0x1080;
    private static final char ZY_MED_RA_DOUBLE_NOBOTTOM = 0x1082;
    private static final char ZY_MED_RA_DOUBLE_NOBOTH = 0x1084;
    private static final char ZY_MED_RA_NOTOP = 0x107f;
    private static final char ZY_MED_RA_NOBOTTOM = 0x1081;
    private static final char ZY_MED_RA_NOBOTH = 0x1083;
    // All Med Ra shapes
    private static final String ZY_MED_RA_ALL = "\u103b\u107e\u107f\u1080\u1081\u1082\u1083\u1084";

    /**
     * Zawgyi output mode; initInternal leaves it false, and isUsingZawgyi reports it.
     */
    private boolean mIsZawgyi;
    /**
     * When true in Unicode mode, input is already in Unicode order and only the Kinzi key is
     * expanded.
     */
    private boolean useUnicodeOrder;

    // Set in initInternal()
    private char VIRAMA;
    private char MEDYA;
    private char MEDRA;
    private char MEDWA;
    private char MEDHA;
    private char ASAT;
    private char VOWEL_E;
    private char ANUSWARA;
    /**
     * Chars that begin a syllable in every scanner; a consonant while a syllable is open closes
     * that syllable first.
     */
    private String CONSONANTS;
    /**
     * Consonants that, right after VIRAMA, form a stacked subscript; a virama before any other
     * char is kept as a visible virama instead.
     */
    private String STACKED;
    private String VOWEL_UPPER;
    private String VOWEL_LOWER;
    private String VOWEL_A;
    /**
     * In Unicode mode this is the asat, which the Unicode scanners store in viramaPos; in Zawgyi
     * mode it equals ASAT and goes to asatPos.
     */
    private char VIRAMA_VISIBLE;
    private char LOWER_DOT;
    private char VISARGA;
    // Set for Zawgyi only
    private String CONJUNCTS_PRECOM = "";
    private String CONSONANTS_WIDE = "";
    private String CONSONANTS_TALL_U = "";
    /**
     * Index-aligned with SUBSCRIPTS_NORMAL and SUBSCRIPTS_DEEP (22 entries each): the position of
     * the consonant after a virama picks the subscript glyph from one of those two lists.
     */
    private String CONS_W_SUBSCRIPTS = "";
    private String SUBSCRIPTS_NORMAL = "";
    private String SUBSCRIPTS_DEEP = "";
    /**
     * Every subscript glyph either list can produce, plus a few more; the phase-three scan records
     * any of them as stackedPos.
     */
    private String SUBSCRIPTS_ALL = "";
    private String UPPER_COMPOSED = "";
    private String LOWER_COMPOSED = "";

    /**
     * Each new instance reads Settings again through initInternal; getInstance returns the one
     * built at class load.
     */
    public MNKeyTranslatorMyanmar() {
        initInternal();
    }

    public static MNKeyTranslatorMyanmar getInstance() { return sInstance; }

    /**
     * Fills the Unicode character classes first, then, when mIsZawgyi is set, swaps in the Zawgyi
     * medials and extends the classes with the Zawgyi glyph sets.
     */
    private void initInternal() {
        mIsZawgyi = false;
        useUnicodeOrder = Settings.getInstance().getCurrent().mUseUnicodeTypingOrder;
        // Replaces the value just read, so the setting has no effect here; with mIsZawgyi false as
        // well, translateComposition always takes its Kinzi-expansion branch.
        useUnicodeOrder = true;

        // ____ User types in Unicode mode or "Unicode Typing Order" selected in Zawgyi mode ____
        CONSONANTS = "" +
                "\u1000\u1001\u1002\u1003\u1004\u1005\u1006\u1007" +
                "\u1008\u1009\u100a\u100b\u100c\u100d\u100e\u100f" +
                "\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017" +
                "\u1018\u1019\u101a\u101b\u101c\u101d\u101e\u101f" +
                "\u1020\u1021\u1022\u1023\u1024\u1025\u1026\u1027" +
                "\u1029\u102a\u103f\u104e\u1086";
        // Each ternary reads mIsZawgyi as assigned at the top of this method, which is why that
        // assignment has to come first.
        ASAT = (mIsZawgyi) ? ZY_ASAT : MY_ASAT;
        VIRAMA = (mIsZawgyi) ? ZY_FAKE_VIRAMA : MY_VIRAMA;
        // Excludes 0x101A, 0x101B, 0x101D and 0x101F, so a virama typed before one of them is kept
        // as a visible virama, not as a stack.
        STACKED = "\u1000\u1001\u1002\u1003\u1004\u1005" +
                "\u1006\u1007\u1008\u1009\u100a\u100b\u100c\u100d" +
                "\u100e\u100f\u1010\u1011\u1012\u1013\u1014\u1015" +
                "\u1016\u1017\u1018\u1019\u101c\u101e\u1020\u1021";
        MEDYA = (mIsZawgyi) ? ZY_MED_YA : MY_MED_YA;
        MEDRA = (mIsZawgyi) ? ZY_MED_RA : MY_MED_RA;
        MEDWA = (mIsZawgyi) ? ZY_MED_WA : MY_MED_WA;
        MEDHA = (mIsZawgyi) ? ZY_MED_HA : MY_MED_HA;
        VOWEL_E = '\u1031';
        VOWEL_UPPER = "\u102D\u102E\u1032";
        VOWEL_LOWER = "\u102F\u1030";
        VOWEL_A = "\u102B\u102C";
        ANUSWARA = '\u1036';
        VIRAMA_VISIBLE = (mIsZawgyi) ? ZY_ASAT : MY_ASAT;
        LOWER_DOT = '\u1037';

        // The Zawgyi-only sets below stay empty strings otherwise, so their indexOf checks never
        // match in Unicode mode.
        if (mIsZawgyi) {
            CONJUNCTS_PRECOM = "\u106E\u106F\u1091\u1092\u1097";
            CONSONANTS_WIDE = "\u1000\u1003\u1006\u1008\u100F\u1010\u1011" +
                    "\u1018\u101A\u101C\u101E\u101F\u1021\u103F";
            CONSONANTS_TALL_U = "\u1008\u100A\u100B\u100C\u100D\u1020\u1023\u1024" +
                    "\u1025\u1026\u1027";
            // A precomposed conjunct under a lower vowel also makes useLongFormZyUVowel pick the
            // tall vowel form.
            CONSONANTS_TALL_U += CONJUNCTS_PRECOM;
            // CONS_W_SUBSCRIPTS and both subscript lists must keep the same length and order,
            // since phase two indexes the lists with a position found in CONS_W_SUBSCRIPTS.
            CONS_W_SUBSCRIPTS = "\u1000\u1001\u1002\u1003\u1005" +
                    "\u1006\u1007\u1008\u100B\u100C\u100F\u1010\u1011" +
                    "\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019\u101C";
            SUBSCRIPTS_NORMAL = "\u1060\u1061\u1062\u1063\u1065" +
                    "\u1067\u1068\u1069\u106C\u106D\u1070\u1072" +
                    "\u1074\u1075\u1076\u1077\u1078\u1079\u107A" +
                    "\u1093\u107C\u1085";
            // Differs from SUBSCRIPTS_NORMAL only at some indices; at index 5, for 0x1006, this
            // list gives 0x1066 where the normal list gives 0x1067.
            SUBSCRIPTS_DEEP = "\u1060\u1061\u1062\u1063\u1065" +
                    "\u1066\u1068\u1069\u106C\u106D\u1070\u1071" +
                    "\u1073\u1075\u1076\u1077\u1078\u1079\u107A" +
                    "\u107B\u107C\u1085";
            // Zawgyi also has tall forms of the lower vowels
            VOWEL_LOWER += "\u1033\u1034";
            SUBSCRIPTS_ALL = "\u1060\u1061\u1062\u1063\u1065" +
                    "\u1066\u1067\u1068\u1069\u106C\u106D\u1070\u1071" +
                    "\u1072\u1073\u1074\u1075\u1076\u1077\u1078\u1079" +
                    "\u107A\u107B\u1093\u107C\u1085";
            // Precomposed conjuncts count as consonants
            CONSONANTS = CONSONANTS + CONJUNCTS_PRECOM;
            // Kinzi glyphs already merged with an upper sign; the scanner records them as
            // zyUpperComposedPos, and they count as a top sign when Med Ra is shaped.
            UPPER_COMPOSED = "\u108B\u108C\u108D";
            LOWER_COMPOSED = "\u1069\u1088\u1089\u108A";
        }
    }


    /**
     * Per-syllable record: each field holds the index, in the string being scanned, of the last
     * char seen of that class, or -1 if none. A later char of the same class overwrites the index.
     * The reorder methods read chars back through these indices, so a record is only meaningful
     * for the string it was filled from.
     */
    private class CPositions {
        public int kinziPos;
        public int consonantPos;
        public int asatPos;
        public int stackedPos;
        public int medYaPos;
        public int medRaPos;
        public int medWaPos;
        public int medHaPos;
        public int vowelEPos;
        public int vowelUpperPos;
        public int vowelLowerPos;
        public int vowelAPos;
        public int anuswaraPos;
        public int viramaPos;
        public int lowerDotPos;
        public int visargaPos;
        public int terminatingPos;
        public int zyUpperComposedPos;
        public int zyLowerComposedPos;
        /**
         * Zawgyi-only shape hints for the current consonant; the Unicode scanners never set them.
         */
        public boolean zyConsonantIsWide = false;
        public boolean zyConsonantNeedsTallU = false;

        public CPositions() {
            resetPositions();
        }

        /**
         * True when a medial Ra, Ya or Wa, a stacked subscript or a tall-U consonant sits over the
         * lower vowel; reorderSyllableZawgyi then uses zyGetTallForm for the vowel and
         * ZY_LOWER_DOT3 when a lower vowel is present.
         */
        public boolean useLongFormZyUVowel() {
            if ((medRaPos >= 0) || (medYaPos >= 0) || (medWaPos >= 0) ||
                    (stackedPos >= 0) || zyConsonantNeedsTallU) return true;
            return false;

        }

        /**
         * An asat counts as a top sign only when no vowel A is present.
         */
        public boolean hasTopSignForZyMedRa() {
            if ((kinziPos >= 0) ||
                (((asatPos >= 0) && (vowelAPos < 0))) ||
                (vowelUpperPos >= 0) ||
                (zyUpperComposedPos >= 0)) {
                return true;
            }
            return false;
        }

        /**
         * A stack, Med Wa or a composed lower glyph leaves no room for Med Ra's lower part, so one
         * of the no-bottom shapes is chosen.
         */
        public boolean hasBottomSignForMedRa() {
            if ((stackedPos >= 0) || (medWaPos >= 0) || (zyLowerComposedPos >= 0)) {
                return true;
            }
            return false;
        }

        /**
         * Must run after every flush; otherwise parts of the finished syllable would be emitted
         * again with the next one.
         */
        public void resetPositions() {
            kinziPos = -1;
            consonantPos = -1;
            asatPos = -1;
            stackedPos = -1;
            medYaPos = -1;
            medRaPos = -1;
            medWaPos = -1;
            medHaPos = -1;
            vowelEPos = -1;
            vowelUpperPos = -1;
            vowelLowerPos = -1;
            vowelAPos = -1;
            anuswaraPos = -1;
            viramaPos = -1;
            lowerDotPos = -1;
            visargaPos = -1;
            terminatingPos = -1;
            zyUpperComposedPos = -1;
            zyLowerComposedPos = -1;
            zyConsonantIsWide = false;
            zyConsonantNeedsTallU = false;
        }

        /**
         * Used only in debug logging; prints the fields that are set, and leaves out the
         * Zawgyi-only fields.
         */
        @Override
        public String toString()
        {
            return new StringBuilder()
                    .append("{\n")
                    .append((kinziPos >= 0)? "   kinziPos        = " + kinziPos + "\n" : "")
                    .append((consonantPos >= 0)? "   consonantPos    = " + consonantPos + "\n" : "")
                    .append((asatPos >= 0)? "   asatPos         = " + asatPos + "\n" : "")
                    .append((stackedPos >= 0)? "   stackedPos      = " + stackedPos + "\n" : "")
                    .append((medYaPos >= 0)? "   medYaPos        = " + medYaPos + "\n" : "")
                    .append((medRaPos >= 0)? "   medRaPos        = " + medRaPos + "\n" : "")
                    .append((medWaPos >= 0)? "   medWaPos        = " + medWaPos + "\n" : "")
                    .append((medHaPos >= 0)? "   medHaPos        = " + medHaPos + "\n" : "")
                    .append((vowelEPos >= 0)? "   vowelEPos       = " + vowelEPos + "\n" : "")
                    .append((vowelUpperPos >= 0)? "   vowelUpperPos   = " + vowelUpperPos + "\n" : "")
                    .append((vowelLowerPos >= 0)? "   vowelLowerPos   = " + vowelLowerPos + "\n" : "")
                    .append((vowelAPos >= 0)? "   vowelAPos       = " + vowelAPos + "\n" : "")
                    .append((anuswaraPos >= 0)? "   anuswaraPos     = " + anuswaraPos + "\n" : "")
                    .append((viramaPos >= 0)? "   viramaPos       = " + viramaPos + "\n" : "")
                    .append((lowerDotPos >= 0)? "   lowerDotPos     = " + lowerDotPos + "\n" : "")
                    .append((visargaPos >= 0)? "   visargaPos      = " + visargaPos + "\n" : "")
                    .append((terminatingPos >= 0)? "   terminatingPos  = " + terminatingPos + "\n" : "")
                    .append("}\n")
                    .toString();
        }
    }


    /**
     * prevCharsModified is ignored; the result depends only on the composition and the new key.
     */
    @Override
    public CharSequence translateComposition(CharSequence composed, int primaryCode,
                                                    boolean prevCharsModified) {
        String prevChars = composed.toString();
        return translateComposition(prevChars, primaryCode);
    }

    /**
     * Returns the whole composition rewritten, not only the new key, so the caller replaces the
     * full composing text with the result.
     */
    public StringBuilder translateComposition(String prevChars, int primaryCode) {
        prevChars += (char) primaryCode;
        // A non-Myanmar key leaves the text exactly as typed, with no reordering.
        if (!MyanmarUtils.isMyanmar(primaryCode))
            return new StringBuilder(prevChars);

        if (mIsZawgyi) {
            return translateWithTypingOrderZawgyi(prevChars);
        } else {
            if (!useUnicodeOrder)
                return translateTypingOrderToUnicode(prevChars);
            else
                // Expand the fake Kinzi key into the real Kinzi sequence
                return new StringBuilder().append(prevChars.replace(
                        String.valueOf((char) MY_KINZI_FAKE_KEY), MY_KINZI_STRING));
        }
    }

    // --------------------------------------------------------------------------------
    // This is the main function that converts from Unicode Typing Order to Unicode Everywhere.
    // --------------------------------------------------------------------------------
    private StringBuilder translateTypingOrderToUnicode(String prevChars) {
        // Scans the text once, closing a syllable whenever a char that must begin one arrives, and
        // rebuilds each syllable in Unicode order. Example: E typed before its consonant, 0x1031
        // 0x1000, sets vowelEPos 0; the consonant does not flush because no syllable is open, so
        // it joins as consonantPos 1, and the final flush emits 0x1000 0x1031.
        StringBuilder result = new StringBuilder();
        int prevChar = 0;
        if (prevChars.length() > 1) {
            prevChar = prevChars.charAt(prevChars.length() - 2);
        }
        // We can handle the Kinzi as one char because it's just gonna go right back into this
        prevChars = prevChars.replace(MY_KINZI_STRING, String.valueOf((char) MY_KINZI_PLACEHOLDER));

        int length = prevChars.length();
        char nextChar, c;
        boolean inSyllable = false;
        // One record is reused for the whole scan; each flush below is followed by resetPositions.
        CPositions cp = new CPositions();

        for (int i = 0; i < length; i++) {
            c = prevChars.charAt(i);

            // Don't translate Kinzi, but remove it in the result
            if ((c == MNKeyTranslatorMyanmar.MY_KINZI_PLACEHOLDER) || (c == MY_KINZI_FAKE_KEY) ||
                    (c == ZY_KINZI)) {
                // Only the collapsed Kinzi closes an open syllable first. Clearing inSyllable
                // makes the next consonant join the Kinzi instead of flushing it, so the Kinzi is
                // emitted at the head of that consonant's syllable.
                if ((inSyllable) && (c == MNKeyTranslatorMyanmar.MY_KINZI_PLACEHOLDER)) {
                    result.append(reorderSyllableToUnicode(prevChars, cp));
                    cp.resetPositions();
                }
                cp.kinziPos = i;
                inSyllable = false;
                continue;
            }
            // The following are Consonants that begin a new syllable
            if (CONSONANTS.indexOf(c) >= 0) {
                // With no syllable open, whatever cp already holds (E, Med Ra or Kinzi typed
                // earlier) stays and joins this consonant.
                if (inSyllable) {
                    result.append(reorderSyllableToUnicode(prevChars, cp));
                    cp.resetPositions();
                }
                cp.consonantPos = i;
                inSyllable = true;
                continue;
            }
            // Med Ya, Wa and Ha never close a syllable; they attach to the consonant before them.
            if (c == MEDYA) {
                cp.medYaPos = i;
                continue;
            }
            if (c == MEDRA) {
                // Med Ra is not in the middle of syllables
                // If we encounter one that indicates the start of a syllable
                if (inSyllable) {
                    result.append(reorderSyllableToUnicode(prevChars, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
                // inSyllable is now false, so the consonant typed next joins this Med Ra rather
                // than flushing it, and the reorder puts the consonant first.
                cp.medRaPos = i;
                continue;
            }
            if (c == MEDWA) {
                cp.medWaPos = i;
                continue;
            }
            if (c == MEDHA) {
                cp.medHaPos = i;
                continue;
            }
            // A virama followed by a STACKED consonant records that consonant as stackedPos and
            // skips it, so it is not taken as a new syllable; for 0x1000 0x1039 0x1000, stackedPos
            // becomes 2 and the loop resumes at 3.
            if (c == VIRAMA) {
                // At the end of the text nextChar is 0, which is not in STACKED, so a final virama
                // is kept as viramaPos.
                nextChar = (i+1 < length) ? prevChars.charAt(i+1) : 0;
                if (STACKED.indexOf(nextChar) >= 0) {
                    cp.stackedPos = i+1;
                    i++;
                    continue;
                } else {
                    cp.viramaPos = i;
                    continue;
                }
            }
            // Like Med Ra, E is typed before its consonant, so an E arriving mid-syllable begins
            // the next one.
            if (c == VOWEL_E) {
                // E is also not in the middle of syllables
                // If we encounter one that indicates the start of a syllable
                if (inSyllable) {
                    result.append(reorderSyllableToUnicode(prevChars, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
                cp.vowelEPos = i;
                continue;
            }
            if (VOWEL_UPPER.indexOf(c) >= 0) {
                cp.vowelUpperPos = i;
                continue;
            }
            if (VOWEL_LOWER.indexOf(c) >= 0) {
                cp.vowelLowerPos = i;
                continue;
            }
            if (VOWEL_A.indexOf(c) >= 0) {
                cp.vowelAPos = i;
                continue;
            }
            if (c == ANUSWARA) {
                cp.anuswaraPos = i;
                continue;
            }
            if (c == LOWER_DOT) {
                cp.lowerDotPos = i;
                continue;
            }
            // Shares viramaPos with the plain virama, so if both occur, the one typed later wins.
            if (c == VIRAMA_VISIBLE) {
                cp.viramaPos = i;
                continue;
            }
            // The index is stored before the flush so the visarga ends the syllable it follows;
            // with no syllable open it stays pending.
            if (c == VISARGA) {
                cp.visargaPos = i;
                if (inSyllable) {
                    result.append(reorderSyllableToUnicode(prevChars, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
                continue;
            }
            if (c == ZWSP) {
                // Flushing an empty record appends nothing, so a ZWSP between syllables simply
                // disappears.
                result.append(reorderSyllableToUnicode(prevChars, cp));
                cp.resetPositions();
                inSyllable = false;
                // The ZWSP itself is dropped
                continue;
            }
            // Everything else:
            // - Add syllable to result
            // - Start collecting chars again
            result.append(reorderSyllableToUnicode(prevChars, cp));
            cp.resetPositions();
            inSyllable = false;
            // The char is copied unchanged after the flushed syllable and starts nothing.
            result.append((char)c);
        }
        // A trailing Med Ra or E without a consonant gets a ZWSP in front
        if (((cp.medRaPos >= 0) || (cp.vowelEPos >= 0)) && (cp.consonantPos < 0)) {
            // Put before the final syllable: a lone 0x1031 yields ZWSP 0x1031. If that output is
            // scanned again, the ZWSP branch drops it and the E joins the consonant typed after
            // it.
            result.append((char)ZWSP);
        }
        // Flushes the last syllable, which no boundary char has closed yet.
        result.append(reorderSyllableToUnicode(prevChars, cp));
        return result;
    }

    /**
     * Emits parts in Unicode order: Kinzi, consonant, virama plus stacked consonant, Med Ya, Ra,
     * Wa, Ha, E, upper, lower and A vowels, anuswara, lower dot, virama or asat, visarga. An empty
     * record gives an empty builder.
     */
    private StringBuilder reorderSyllableToUnicode(String prevChars, CPositions cp) {
        StringBuilder newSyllable = new StringBuilder();

        if (cp.kinziPos >= 0) {
            newSyllable.append(MY_KINZI_STRING);
        }

        // Result: Consonant can precede Med Ra
        if (cp.consonantPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.consonantPos));
        }
        // MY_VIRAMA is written from the constant, since cp holds only the index of the stacked
        // consonant, not that of its virama.
        if (cp.stackedPos >= 0) {
            newSyllable.append(MY_VIRAMA);
            newSyllable.append(prevChars.charAt(cp.stackedPos));
        }
        if (cp.medYaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medYaPos));
        }
        if (cp.medRaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medRaPos));
        }
        if (cp.medWaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medWaPos));
        }
        if (cp.medHaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medHaPos));
        }
        if (cp.vowelEPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelEPos));
        }

        if (cp.vowelUpperPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelUpperPos));
        }
        if (cp.vowelLowerPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelLowerPos));
        }
        if (cp.vowelAPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelAPos));
        }
        if (cp.anuswaraPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.anuswaraPos));
        }
        if (cp.lowerDotPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.lowerDotPos));
        }
        if (cp.viramaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.viramaPos));
        }
        if (cp.visargaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.visargaPos));
        }
        if (BuildConfig.DEBUG) Log.i(TAG, "Returning syllable: '" + newSyllable + "' (" + getUnicodes(newSyllable.toString()) + ")");

        return newSyllable;
    }

    // --------------------------------------------------------------------------------------------
    // Converts typed Zawgyi text into Zawgyi display order, replacing subscripts, medials and
    // vowels with the precomposed Zawgyi glyphs where needed.
    // --------------------------------------------------------------------------------------------
    private StringBuilder translateWithTypingOrderZawgyi(String buffer) {
        // First phase: Expand precomposed virama glyphs and build 3-part ligatures
        // Second phase: Convert virama + consonant to subscripts
        // Third phase: Reorder syllable characters
        StringBuilder result = new StringBuilder();
        // Each phase writes a new string; the third phase records indices into buffer2 as left by
        // the second, so reorderSyllableZawgyi must be given buffer2, not the original buffer.
        int prevChar = 0;
        if (buffer.length() > 1) {
            prevChar = buffer.charAt(buffer.length() - 2);
        }

        char nextChar, nextNextChar, c;
        int index;
        StringBuilder buf2 = new StringBuilder();
        // Index-aligned with ZY_VIRAMA_BASE (31 entries each): a char found here at position n
        // expands to VIRAMA followed by the base consonant at position n.
        final String ZY_VIRAMA_PRECOMPOSED = "\u1C50\u1C51\u1C52\u1C53\u1C54\u1C55\u1C56\u1C57\u1C58\u1C59\u1C5A\u1C5B" +
                "\u1C5C\u1C5D\u1C5E\u1C5F\u1C60\u1C61\u1C62\u1C63" +
                "\u1C64\u1C65\u1C66\u1C67\u1C68\u1C69\u1C6A\u1C6B" +
                "\u1C6C\u1C6D\u1C6E";
        final String ZY_VIRAMA_BASE =        "\u1000\u1001\u1002\u1003\u1004\u1005\u1006\u1007\u1008" +
                "\u100A\u100B\u100C\u100D\u100E\u100F\u1010\u1011" +
                "\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019" +
                "\u101A\u101B\u101C\u101E\u101F\u1021";

        // ======================================================================================
        // First phase
        for (index = 0; index < buffer.length(); index++) {
            // nextChar and nextNextChar are 0 near the end, so a pair of chars at the very end can
            // never form a three-part ligature.
            c = buffer.charAt(index);
            nextChar = (index+1 < buffer.length()) ? buffer.charAt(index+1) : 0;
            nextNextChar = (index+2 < buffer.length()) ? buffer.charAt(index+2) : 0;
            int pos = ZY_VIRAMA_PRECOMPOSED.indexOf(c);
            // Expanding here lets phase two treat a precomposed glyph exactly like a virama typed
            // after that consonant.
            if (pos >= 0) {
                buf2.append(VIRAMA);
                buf2.append(ZY_VIRAMA_BASE.charAt(pos));
            } else if (nextChar == VIRAMA) {
                // Treat these exceptions as 3 dimensional ligatures
                if ((c == 0x100D) && (nextNextChar == 0x100D)) { // DDA+<virama>+DDA
                    // index += 2 plus the loop increment skips the virama and the second
                    // consonant, so the three chars become this one ligature.
                    buf2.append((char) 0x106E);
                    index += 2;
                } else if ((c == 0x100D) && (nextNextChar == 0x100E)) { // DDA+<virama>+DDHA
                    buf2.append((char) 0x106F);
                    index += 2;
                } else if ((c == 0x100F) && (nextNextChar == 0x100D)) { // NNA+<virama>+DDA
                    buf2.append((char) 0x1091);
                    index += 2;
                } else if ((c == 0x100B) && (nextNextChar == 0x100C)) { // TTA+<virama>+TTHA
                    buf2.append((char) 0x1092);
                    index += 2;
                } else if ((c == 0x100B) && (nextNextChar == 0x100B)) { // TTA+<virama>+TTA
                    buf2.append((char) 0x1097);
                    index += 2;
                } else {
                    // The virama is handled in the second phase
                    buf2.append(c);
                }
            } else {
                // A virama itself also falls through here and is copied for phase two.
                buf2.append(c);
            }
        }

        String buffer2 = buf2.toString();

        // ======================================================================================
        // Second phase: Turn virama + consonant into the Zawgyi subscript glyph, picking the
        //               deep form after wide consonants
        buf2 = new StringBuilder();
        // Carries the width of the most recent consonant across any following non-consonant chars,
        // until the next consonant replaces it.
        boolean wideConsonant = false;

        for (index = 0; index < buffer2.length(); index++) {
            c = buffer2.charAt(index);
            if (CONSONANTS.indexOf(c) >= 0) {
                wideConsonant = (CONSONANTS_WIDE.indexOf(c) >= 0);
                buf2.append(c);
            } else if (c == VIRAMA) {
                // At the end of the string nextChar is 0, which is not in CONS_W_SUBSCRIPTS.
                nextChar = (index+1 < buffer2.length()) ? buffer2.charAt(index+1) : 0;
                int pos = CONS_W_SUBSCRIPTS.indexOf(nextChar);
                // After wide 0x1000, VIRAMA then 0x1006 (position 5) gives 0x1066; after narrow
                // 0x1001 it gives 0x1067. When pos is negative, nothing is appended for the
                // virama, and the next char is handled on the following iteration.
                if (pos >= 0) {
                    buf2.append(((wideConsonant)? SUBSCRIPTS_DEEP : SUBSCRIPTS_NORMAL).charAt(pos));
                    index++;
                }
            } else {
                buf2.append(c);
            }
        }
        // Splitting 0x108A lets the scan record Med Wa and Med Ha separately;
        // reorderSyllableZawgyi merges them back when both are present.
        buffer2 = buf2.toString();
        // Split the precomposed Med Wa + Med Ha into its two medials
        buffer2 = buffer2.replace("\u108A", "" + ZY_MED_WA + ZY_MED_HA);

        // ======================================================================================
        // Third phase: Reorder typing order into Zawgyi display order
        int length = buffer2.length();
        boolean inSyllable = false;
        CPositions cp = new CPositions();

        // Same boundary rules as the Unicode scanner, written as one else-if chain, with Zawgyi
        // glyph sets added.
        for (int i = 0; i < length; i++) {
            c = buffer2.charAt(i);

            if (c == VOWEL_E) {
                // E is not in the middle of syllables, if we encounter one that indicates
                // the start of a syllable
                if (inSyllable) {
                    result.append(reorderSyllableZawgyi(buffer2, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
                cp.vowelEPos = i;
            } else if (ZY_MED_RA_ALL.indexOf(c) >= 0) {
                // Med Ra is not in the middle of syllables, if we encounter one that indicates
                // the start of a syllable
                if (inSyllable) {
                    result.append(reorderSyllableZawgyi(buffer2, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
                // Matching all eight shapes means text that already holds a reshaped Med Ra is
                // recorded the same way, and its shape is chosen again.
                cp.medRaPos = i;
            } else if (CONSONANTS.indexOf(c) >= 0) {
                if (inSyllable) {
                    result.append(reorderSyllableZawgyi(buffer2, cp));
                    cp.resetPositions();
                }
                cp.consonantPos = i;
                // Both flags are reset with the positions, so they always describe the consonant
                // of the current syllable.
                cp.zyConsonantIsWide = (CONSONANTS_WIDE.indexOf(c) >= 0);
                cp.zyConsonantNeedsTallU = (CONSONANTS_TALL_U.indexOf(c) >= 0);
                inSyllable = true;
            } else if (c == ZY_KINZI) {
                // Kinzi neither closes a syllable nor changes inSyllable; it joins whatever
                // syllable is being collected.
                cp.kinziPos = i;
            } else if (SUBSCRIPTS_ALL.indexOf(c) >= 0) {
                // Only the last subscript is kept
                cp.stackedPos = i;
            } else if (c == MEDYA || c == ZY_MED_YA2) {
                // Both Med Ya glyphs go to medYaPos, and the reorder picks the form again.
                cp.medYaPos = i;
            } else if (c == MEDWA) {
                cp.medWaPos = i;
            } else if (c == MEDHA) {
                cp.medHaPos = i;
            } else if (VOWEL_UPPER.indexOf(c) >= 0) {
                cp.vowelUpperPos = i;
            } else if (UPPER_COMPOSED.indexOf(c) >= 0) {
                cp.zyUpperComposedPos = i;
            } else if (VOWEL_LOWER.indexOf(c) >= 0) {
                cp.vowelLowerPos = i;
            } else if (LOWER_COMPOSED.indexOf(c) >= 0) {
                cp.zyLowerComposedPos = i;
            } else if (VOWEL_A.indexOf(c) >= 0) {
                cp.vowelAPos = i;
            } else if (c == ANUSWARA) {
                cp.anuswaraPos = i;
            } else if (c == VIRAMA_VISIBLE) {
                // Recorded as asatPos, not viramaPos; reorderSyllableZawgyi never reads viramaPos.
                cp.asatPos = i;
            } else if ((c == LOWER_DOT) || (c == ZY_LOWER_DOT2) || (c == ZY_LOWER_DOT3)) {
                // All three dot shapes collapse into one position, and reorderSyllableZawgyi picks
                // the shape again.
                cp.lowerDotPos = i;
            } else if (c == VISARGA) {
                cp.visargaPos = i;
                if (inSyllable) {
                    result.append(reorderSyllableZawgyi(buffer2, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
            } else if (c == ZWSP) {
                result.append(reorderSyllableZawgyi(buffer2, cp));
                cp.resetPositions();
                inSyllable = false;
                // The ZWSP itself is dropped
            } else {
                // Everything else:
                // - Add pending syllable to result
                // - Start collecting chars again
                result.append(reorderSyllableZawgyi(buffer2, cp));
                cp.resetPositions();
                inSyllable = false;
                result.append((char)c);
            }
        }
        result.append(reorderSyllableZawgyi(buffer2, cp));
        if (BuildConfig.DEBUG) Log.i(TAG, "==> Final output: '" + result + "' (" + getUnicodes(result.toString()) + ")");
        return result;
    }

    /**
     * Writes a syllable in Zawgyi visual order. E comes first, then Med Ra, the consonant,
     * subscript and medials, Kinzi, vowels, anuswara, lower dot, asat and visarga. The merge flags
     * mark signs already drawn inside a combined glyph, so each is written once.
     */
    private StringBuilder reorderSyllableZawgyi(String buffer, CPositions cp) {
        StringBuilder newSyllable = new StringBuilder();
        // Flags for signs that were already drawn as part of a combined glyph
        boolean asatWasMerged = false;
        boolean medWaWasMerged = false;
        boolean prevMedYaWasOmitted = false;
        boolean medHaWasMerged = false;
        boolean lowerVowelWasMerged = false;
        boolean upperVowelWasMerged = false;
        boolean anuswaraWasMerged = false;

        if (BuildConfig.DEBUG) Log.i(TAG, "Reordering syllable for Zawgyi in typed word: '" + buffer + "' ("
                + getUnicodes(buffer) + ")\n" + cp.toString());

        // In Zawgyi order E goes before everything, including Med Ra.
        if (cp.vowelEPos >= 0) {
            newSyllable.append(buffer.charAt(cp.vowelEPos));
        }

        // A two-by-two choice on top and bottom signs, doubled for wide consonants. Wide 0x1000
        // with upper vowel 0x102D and nothing below gives ZY_MED_RA_DOUBLE_NOTOP; a narrow
        // consonant with only Med Wa gives ZY_MED_RA_NOBOTTOM.
        if (cp.medRaPos >= 0) {
            // Pick the Med Ra shape that leaves room for the signs above and below
            if (cp.zyConsonantIsWide) {
                if (cp.hasTopSignForZyMedRa()) {
                    if (cp.hasBottomSignForMedRa()) {
                        newSyllable.append(ZY_MED_RA_DOUBLE_NOBOTH);
                    } else {
                        newSyllable.append(ZY_MED_RA_DOUBLE_NOTOP);
                    }
                } else {
                    if (cp.hasBottomSignForMedRa()) {
                        newSyllable.append(ZY_MED_RA_DOUBLE_NOBOTTOM);
                    } else {
                        newSyllable.append(ZY_MED_RA_DOUBLE);
                    }
                }
            } else {
                if (cp.hasTopSignForZyMedRa()) {
                    if (cp.hasBottomSignForMedRa()) {
                        newSyllable.append(ZY_MED_RA_NOBOTH);
                    } else {
                        newSyllable.append(ZY_MED_RA_NOTOP);
                    }
                } else {
                    if (cp.hasBottomSignForMedRa()) {
                        newSyllable.append(ZY_MED_RA_NOBOTTOM);
                    } else {
                        newSyllable.append(buffer.charAt(cp.medRaPos));
                    }
                }
            }

        }

        // Some consonants have a short form when something is drawn below them
        if (cp.consonantPos >= 0) {
            // 0x1009 becomes 0x106A under a bottom sign or a lower vowel. 0x100A and 0x1014 become
            // 0x106B and 0x108F only under a bottom sign.
            char possOtherGlyph = buffer.charAt(cp.consonantPos);
            if ((possOtherGlyph == 0x1009)
                    && ((cp.hasBottomSignForMedRa()) || (cp.vowelLowerPos >= 0))) {
                possOtherGlyph = 0x106A;
            } else if ((possOtherGlyph == 0x100A) && (cp.hasBottomSignForMedRa())) {
                possOtherGlyph = 0x106B;
            } else if ((possOtherGlyph == 0x1014)
                    && (cp.hasBottomSignForMedRa())) {
                possOtherGlyph = 0x108F;
            }
            newSyllable.append(possOtherGlyph);
        }
        // Subscript 0x1065 with Med Ya becomes 0x1069, and Med Ya is not written. Subscripts
        // 0x1071 or 0x1072 with Med Wa become 0x1096, and Med Wa is not written.
        if (cp.stackedPos >= 0) {
            char subs = buffer.charAt(cp.stackedPos);
            if ((cp.medYaPos >= 0)
                && (subs == 0x1065)) {
                newSyllable.append((char) 0x1069);
                prevMedYaWasOmitted = true;
            } else if ((cp.medWaPos >= 0)
                    && ((subs == 0x1071) || (subs == 0x1072))) {
                newSyllable.append((char) 0x1096);
                medWaWasMerged = true;
            } else {
                newSyllable.append(subs);
            }
        }

        // Med Wa and Med Ha together become the single glyph 0x108A, which rejoins the pair that
        // phase two split.
        if ((cp.medWaPos >= 0) && !(medWaWasMerged)) {
            char medWa = buffer.charAt(cp.medWaPos);
            if (cp.medHaPos >= 0) {
                medWa = 0x108A;
                medHaWasMerged = true;
            }
            newSyllable.append(medWa);
        }
        // Med Ra takes priority: Med Ha becomes 0x1087 and the lower vowel stays separate.
        // Otherwise a lower vowel merges: 0x102F gives 0x1088, any other gives 0x1089, and the
        // vowel is not written again.
        if ((cp.medHaPos >= 0) && !(medHaWasMerged)) {
            char medHa = buffer.charAt(cp.medHaPos);
            if (cp.medRaPos >= 0) {
                medHa = 0x1087;
            }
            else if (cp.vowelLowerPos >= 0) {
                char vowel = buffer.charAt(cp.vowelLowerPos);
                medHa = (vowel == '\u102F') ? '\u1088' : '\u1089';
                lowerVowelWasMerged = true;
            }
            newSyllable.append(medHa);
        }

        if (cp.zyLowerComposedPos >= 0) {
            newSyllable.append(buffer.charAt(cp.zyLowerComposedPos));
        }
        // Skipped when the subscript already absorbed Med Ya; with Med Wa present the alternate
        // Med Ya glyph is used.
        if ((cp.medYaPos >= 0) && !(prevMedYaWasOmitted)) {
            if (cp.medWaPos >= 0) {
                newSyllable.append(ZY_MED_YA2);
            } else {
                newSyllable.append(buffer.charAt(cp.medYaPos));
            }
        }
        // Kinzi absorbs upper vowel 0x102D (0x108B) or 0x102E (0x108C). Only when neither is
        // present does it absorb an anuswara (0x108D), so 0x1032 with an anuswara still merges the
        // anuswara.
        if (cp.kinziPos >= 0) {
            char vowel1 = (cp.vowelUpperPos >= 0) ? buffer.charAt(cp.vowelUpperPos) : 0;
            char newGlyph = ZY_KINZI;
            if (vowel1 == 0x102D) {
                newGlyph = 0x108B;
                upperVowelWasMerged = true;
            } else if (vowel1 == 0x102E) {
                newGlyph = 0x108C;
                upperVowelWasMerged = true;
            } else if ((cp.anuswaraPos >= 0)) {
                newGlyph = 0x108D;
                anuswaraWasMerged = true;
            }
            newSyllable.append(newGlyph);
        }

        // 0x102D with an anuswara becomes 0x108E, unless Kinzi already took the vowel.
        if ((cp.vowelUpperPos >= 0) && !(upperVowelWasMerged)) {
            char vowel1 = buffer.charAt(cp.vowelUpperPos);
            if ((vowel1 == 0x102D) && (cp.anuswaraPos >= 0)) {
                vowel1 = 0x108E;
                anuswaraWasMerged = true;
            }
            newSyllable.append(vowel1);
        }
        if (cp.zyUpperComposedPos >= 0) {
            newSyllable.append(buffer.charAt(cp.zyUpperComposedPos));
        }

        // Example: 0x1000 with Med Ya and 0x102F is written with 0x1033, because Med Ya requires
        // the long form.
        if ((cp.vowelLowerPos >= 0) && !(lowerVowelWasMerged)) {
            if (cp.useLongFormZyUVowel()) {
                newSyllable.append(zyGetTallForm(
                        buffer.charAt(cp.vowelLowerPos)));
            } else {
                newSyllable.append(buffer.charAt(cp.vowelLowerPos));
            }
        }

        // Only 0x102B merges with the asat (into 0x105A); 0x102C keeps the asat as a separate
        // glyph.
        if (cp.vowelAPos >= 0) {
            if ((cp.asatPos >= 0) &&
                    (buffer.charAt(cp.vowelAPos) == 0x102B)) {
                newSyllable.append((char) 0x105A);
                asatWasMerged = true;
            } else {
                newSyllable.append(buffer.charAt(cp.vowelAPos));
            }
        }

        if ((cp.anuswaraPos >= 0) && !(anuswaraWasMerged)) {
            newSyllable.append(buffer.charAt(cp.anuswaraPos));
        }

        // First a shape is picked from the consonant: Na 0x1014, a stack or Med Wa give
        // ZY_LOWER_DOT2, and 0x101B gives ZY_LOWER_DOT3. A lower vowel overrides this: DOT3 with
        // the long vowel form, else DOT2. For example, 0x1014 with 0x102F and no medials gives
        // DOT2.
        if (cp.lowerDotPos >= 0) {
            char oldChar = (cp.consonantPos >= 0) ? buffer.charAt(cp.consonantPos) : 0;
            char dot = buffer.charAt(cp.lowerDotPos);
            char newLowerDot;
            if ((oldChar == 0x1014) || (cp.stackedPos >= 0) || (cp.medWaPos >= 0)) {
                dot = ZY_LOWER_DOT2; // Use zy lower dot 2 for Na, stacks and Med Wa
            } else if (oldChar == 0x101B) {
                dot = ZY_LOWER_DOT3;
            }
            if (cp.vowelLowerPos >= 0) {
                if (cp.useLongFormZyUVowel()) {
                    newLowerDot = ZY_LOWER_DOT3;
                } else {
                    newLowerDot = ZY_LOWER_DOT2;
                }
            } else {
                newLowerDot = dot;
            }
            newSyllable.append(newLowerDot);
        }

        if ((cp.asatPos >= 0) && !(asatWasMerged)) {
            newSyllable.append(buffer.charAt(cp.asatPos));
        }

        if (cp.visargaPos >= 0) {
            newSyllable.append(buffer.charAt(cp.visargaPos));
        }

        if (BuildConfig.DEBUG) Log.i(TAG, "Returning syllable: '" + newSyllable + "' (" + getUnicodes(newSyllable.toString()) + ")");

        return newSyllable;
    }

    // --------------------------------------------------------------------------------
    // Converts Unicode Everywhere order back to Unicode Typing Order.
    // --------------------------------------------------------------------------------
    public StringBuilder translateUnicodeToTypingOrder(String prevChars) {
        // Inverse of translateTypingOrderToUnicode. E and Med Ra do not close syllables here
        // because they follow the consonant in Unicode order, and only the collapsed Kinzi counts
        // as Kinzi. For example, 0x1000 0x1031 records consonant 0 and E 1 and is emitted as
        // 0x1031 0x1000.
        StringBuilder result = new StringBuilder();
        prevChars = prevChars.replace(MY_KINZI_STRING, String.valueOf((char) MY_KINZI_PLACEHOLDER));

        int length = prevChars.length();
        char nextChar, c;
        boolean inSyllable = false;
        CPositions cp = new CPositions();

        for (int i = 0; i < length; i++) {
            c = prevChars.charAt(i);

            // Leaving inSyllable false makes the following consonant join the Kinzi, since Unicode
            // order puts Kinzi before its consonant.
            if (c == MNKeyTranslatorMyanmar.MY_KINZI_PLACEHOLDER) {
                if (inSyllable) {
                    result.append(reorderSyllableToTypingOrder(prevChars, cp));
                    cp.resetPositions();
                }
                cp.kinziPos = i;
                inSyllable = false;
                continue;
            }
            // The following are Consonants that begin a new syllable
            if (CONSONANTS.indexOf(c) >= 0) {
                if (inSyllable) {
                    result.append(reorderSyllableToTypingOrder(prevChars, cp));
                    cp.resetPositions();
                }
                cp.consonantPos = i;
                inSyllable = true;
                continue;
            }
            // Same stacking rule as the typing-order scanner: the stacked consonant is consumed
            // together with its virama.
            if (c == VIRAMA) {
                nextChar = (i+1 < length) ? prevChars.charAt(i+1) : 0;
                if (STACKED.indexOf(nextChar) >= 0) {
                    cp.stackedPos = i+1;
                    i++;
                    continue;
                } else {
                    cp.viramaPos = i;
                    continue;
                }
            }
            if (c == MEDYA) {
                cp.medYaPos = i;
                continue;
            }
            // Only records the position; the reorder moves Med Ra in front of the consonant.
            if (c == MEDRA) {
                cp.medRaPos = i;
                continue;
            }
            if (c == MEDWA) {
                cp.medWaPos = i;
                continue;
            }
            if (c == MEDHA) {
                cp.medHaPos = i;
                continue;
            }
            if (c == VOWEL_E) {
                cp.vowelEPos = i;
                continue;
            }
            if (VOWEL_UPPER.indexOf(c) >= 0) {
                cp.vowelUpperPos = i;
                continue;
            }
            if (VOWEL_LOWER.indexOf(c) >= 0) {
                cp.vowelLowerPos = i;
                continue;
            }
            if (VOWEL_A.indexOf(c) >= 0) {
                cp.vowelAPos = i;
                continue;
            }
            if (c == ANUSWARA) {
                cp.anuswaraPos = i;
                continue;
            }
            if (c == LOWER_DOT) {
                cp.lowerDotPos = i;
                continue;
            }
            if (c == VIRAMA_VISIBLE) {
                cp.viramaPos = i;
                continue;
            }
            if (c == VISARGA) {
                cp.visargaPos = i;
                if (inSyllable) {
                    result.append(reorderSyllableToTypingOrder(prevChars, cp));
                    cp.resetPositions();
                    inSyllable = false;
                }
                continue;
            }
            if (c == ZWSP) {
                result.append(reorderSyllableToTypingOrder(prevChars, cp));
                cp.resetPositions();
                inSyllable = false;
                // The ZWSP itself is dropped
                continue;
            }
            // Everything else:
            // - Add syllable to result
            // - Start collecting chars again
            result.append(reorderSyllableToTypingOrder(prevChars, cp));
            cp.resetPositions();
            inSyllable = false;
            result.append(c);
        }
        // Flushes the last syllable; this scanner adds no ZWSP at the end.
        result.append(reorderSyllableToTypingOrder(prevChars, cp));
        if (BuildConfig.DEBUG) Log.i(TAG, "==> Final output: '" + result + "' (" + getUnicodes(result.toString()) + ")");
        return result;
    }

    /**
     * Emits E and Med Ra first, as they are typed. Kinzi follows them, then the consonant, with
     * the remaining parts in the same order as reorderSyllableToUnicode.
     */
    private StringBuilder reorderSyllableToTypingOrder(String prevChars, CPositions cp) {
        StringBuilder newSyllable = new StringBuilder();

        if (BuildConfig.DEBUG) Log.i(TAG, "Reordering syllable for Unicode in typed word: '" + prevChars + "' ("
                + getUnicodes(prevChars) + ")\n" + cp.toString());

        // E and Med Ra are typed before the consonant
        if (cp.vowelEPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelEPos));
        }
        if (cp.medRaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medRaPos));
        }
        if (cp.kinziPos >= 0) {
            newSyllable.append(MY_KINZI_STRING);
        }
        if (cp.consonantPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.consonantPos));
        }
        if (cp.stackedPos >= 0) {
            newSyllable.append(MY_VIRAMA);
            newSyllable.append(prevChars.charAt(cp.stackedPos));
        }
        if (cp.medYaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medYaPos));
        }
        if (cp.medWaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medWaPos));
        }
        if (cp.medHaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.medHaPos));
        }
        if (cp.vowelUpperPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelUpperPos));
        }
        if (cp.vowelLowerPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelLowerPos));
        }
        if (cp.vowelAPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.vowelAPos));
        }
        if (cp.anuswaraPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.anuswaraPos));
        }
        if (cp.lowerDotPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.lowerDotPos));
        }
        if (cp.viramaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.viramaPos));
        }
        if (cp.visargaPos >= 0) {
            newSyllable.append(prevChars.charAt(cp.visargaPos));
        }
        if (BuildConfig.DEBUG) Log.i(TAG, "Returning syllable: '" + newSyllable + "' (" + getUnicodes(newSyllable.toString()) + ")");

        return newSyllable;
    }

    /**
     * Called only when a lower vowel is present: 0x102F and 0x1033 both map to 0x1033, and every
     * other vowel maps to 0x1034.
     */
    private char zyGetTallForm(char vowel) {
        char newGlyph = 0;
        switch (vowel) {
            case 0x102F:
                newGlyph = 0x1033;
                break;
            case 0x1033:
                newGlyph = 0x1033;
                break;
            default:
                newGlyph = 0x1034;
                break;
        }
        return newGlyph;
    }

    @Override
    public String getName()
    {
        return "MyanmarIxvotec";
    }

    @Override
    public boolean isValidSequence(StringBuilder prevChars, int ch, boolean cannotSkip)
    {
        // Accepts every key; this translator never rejects a sequence.
        return true;
    }

    @Override
    public void setPrevKeyCode(int kc)
    {
        // Do nothing, this is unused.
    }

    @Override
    public int getPrevKeyCode()
    {
        return 0;
    }

    @Override
    public boolean isDummy()
    {
        return false;
    }

    @Override
    public boolean modifiesPreviousChars()
    {
        // True because every path returns the whole rewritten composition, not just the new key.
        return true;
    }

    @Override
    public CharSequence translateComposition(int euro, boolean cannotSkip) {
        return null;
    }

    @Override
    public void clearLocalComposition() {
    }

    public boolean isUsingZawgyi() {
        return mIsZawgyi;
    }

    /**
     * With the flags as initInternal sets them, this is false.
     */
    public boolean isTranslatingTypingOrderToUnicode() {
        return !mIsZawgyi && !useUnicodeOrder;
    }

    /**
     * Builds comma-separated four-digit hex codes for debug logs; 0x1000 0x1031 gives "1000,1031",
     * and an empty string gives "".
     */
    private String getUnicodes(String buffer) {
        String result = "";
        for (int i = 0; i < buffer.length(); i++) {
            result += String.format("%04X", (int)buffer.charAt(i));
            if (i < buffer.length()-1)
                result += ",";
        }
        return result;
    }
}
