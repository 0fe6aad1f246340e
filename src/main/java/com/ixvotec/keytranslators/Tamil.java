package com.ixvotec.keytranslators;

/**
 * Static helpers and character constants for composing and testing Tamil text; no state is held,
 * so every method is pure and thread-independent.
 */
public class Tamil {

    public static boolean isVowelSign(int c) {
        // Unlike the public tMatras field, this set includes the pulli (U+0BCD), so a virama
        // counts as a vowel sign here.
        final String tMatras = "\u0bbe\u0bbf\u0bc0\u0bc1\u0bc2\u0bc6\u0bc7\u0bc8\u0bca\u0bcb\u0bcc\u0bcd";
        return tMatras.indexOf(c) >= 0;
    }

    // Tamil Unicode characters

    public static final char tgv_a = '\u0b85';
    public static final char tgv_aa = '\u0b86';
    public static final char tgv_i = '\u0b87';
    public static final char tgv_ii = '\u0b88';
    public static final char tgv_u = '\u0b89';
    public static final char tgv_uu = '\u0b8a';
    public static final char tgv_e = '\u0b8e';
    public static final char tgv_ee = '\u0b8f';
    public static final char tgv_ai = '\u0b90';
    public static final char tgv_q = '\u0b83';
    public static final char tgv_o = '\u0b92';
    public static final char tgv_oo = '\u0b93';
    public static final char tgv_au = '\u0b94';
    public static final char tgc_ka = '\u0b95';
    public static final char tgc_nga = '\u0b99';
    public static final char tgc_ca = '\u0b9a';
    public static final char tgc_nya = '\u0b9e';
    public static final char tgc_tta = '\u0b9f';
    public static final char tgc_nna = '\u0ba3';
    public static final char tgc_ta = '\u0ba4';
    public static final char tgc_nnna = '\u0ba9';
    public static final char tgc_pa = '\u0baa';
    public static final char tgc_ma = '\u0bae';
    public static final char tgc_ya = '\u0baf';
    public static final char tgc_ra = '\u0bb0';
    public static final char tgc_rra = '\u0bb1';
    public static final char tgc_la = '\u0bb2';
    public static final char tgc_va = '\u0bb5';
    public static final char tgc_llla = '\u0bb4';
    public static final char tgc_lla = '\u0bb3';
    public static final char tgc_na = '\u0ba8';
    public static final char tgm_aa = '\u0bbe';
    public static final char tgm_i = '\u0bbf';
    public static final char tgm_ii = '\u0bc0';
    public static final char tgm_u = '\u0bc1';
    public static final char tgm_uu = '\u0bc2';
    public static final char tgm_e = '\u0bc6';
    public static final char tgm_ee = '\u0bc7';
    public static final char tgm_ai = '\u0bc8';
    public static final char tgm_o = '\u0bca';
    public static final char tgm_oo = '\u0bcb';
    public static final char tgm_au = '\u0bcc';
    public static final char tgs_credit = '\u0bf7';
    public static final char tgs_debit = '\u0bf6';
    public static final char tgs_asabove = '\u0bf8';
    public static final char tgs_rupee = '\u0bf9';
    public static final char tgs_number = '\u0bfa';
    public static final char tgs_day = '\u0bf3';
    public static final char tgs_month = '\u0bf4';
    public static final char tgs_year = '\u0bf5';
    public static final char tgg_ja = '\u0b9c';
    public static final char tgg_sha = '\u0bb6';
    public static final char tgg_ssa = '\u0bb7';
    public static final char tgg_sa = '\u0bb8';
    public static final char tgg_ha = '\u0bb9';
    public static final char tgg_sri = '\uef31';
    public static final char tgm_kaAlt = '\u0b80';
    public static final char tgm_pulli = '\u0bcd';
    public static final char tgm_aumark = '\u0bd7';
    public static final char tgs_om = '\u0bd0';

    // private-use glyphs

    public static final char tgm_uu_25CC = '\ue07f';
    public static final char tgm_u_25CC = '\ue07e';
    public static final char tgm_aa_25CC = '\ue07b';
    public static final char tgm_i_25CC = '\ue07c';
    public static final char tgm_ii_25CC = '\ue07d';
    public static final char tgm_ee_25CC = '\ue081';
    public static final char tgm_e_25CC = '\ue080';
    public static final char tgm_ai_25CC = '\ue082';
    public static final char tgm_pulli_25CC = '\ue084';
    public static final char tgg_xa = '\uef2b';
    public static final char tgm_aumark_25CC = '\ue083';

    // vowels
    public static final String tShortVowels = "\u0b85\u0b87\u0b89\u0b8e\u0b92";
    public static final String tLongVowels = "\u0b86\u0b88\u0b8a\u0b8f\u0b93";
    public static final String tVowels = "\u0b85\u0b86\u0b87\u0b88\u0b89\u0b8a\u0b8e\u0b8f\u0b90\u0b92\u0b93\u0b94";

    // matras
    public static final String tMatras = "\u0bbe\u0bbf\u0bc0\u0bc1\u0bc2\u0bc6\u0bc7\u0bc8\u0bca\u0bcb\u0bcc";
    public static final String tShortMatras = "\u0bbf\u0bc1\u0bc6\u0bca";

    // tamil consonants
    public static final String tConsos = "\u0b95" + "\u0b9a" + "\u0b9f" + "\u0ba4" + "\u0baa" + "\u0bb1"
            + "\u0b99" + "\u0b9e" + "\u0ba3" + "\u0ba8" + "\u0bae" + "\u0ba9" + "\u0baf" + "\u0bb0"
            + "\u0bb2" + "\u0bb5" + "\u0bb4" + "\u0bb3" + "\u0bb8" + "\u0bb7" + "\u0bb6" + "\u0b9c"
            + "\u0bb9" + "\u0b80";

    // zero width joiner
    public static final char ZWJ = '\u200D';

    // zero width non-joiner
    public static final char ZWNJ = '\u200C';

    // character used for vowel sign a/kombu
    public static final char TGM_A = '\u140a';

    /**
     * For each listed consonant not followed by a matra or pulli, appends TGM_A after it; a
     * consonant followed by one is copied with it as a pair. Empty input gives an empty string,
     * and null throws.
     */
    public static String tamilStringByInsertingVowelSignA(String phoneticString) {

        StringBuilder buffer = new StringBuilder();
        int stringLength = phoneticString.length();
        char c;
        char mc;

        // consonants that receive vowel sign A when no matra or pulli follows
        final String consonants = "\u0b95\u0b9a\u0b9f\u0ba4\u0baa\u0bb1\u0baf\u0bb0\u0bb2\u0bb5\u0bb4\u0bb3\u0b99\u0b9e\u0ba3\u0ba8\u0bae\u0ba9\u0b9c\u0bb9\u0bb8\u0bb7";

        for (int i = 0; i < stringLength; i++) {

            c = phoneticString.charAt(i);

            // At the last index there is no next char, so 0 is used; 0 is in neither tMatras nor
            // equal to pulli, so a final consonant always gets TGM_A.
            if (i + 1 < stringLength)
                mc = phoneticString.charAt(i + 1);
            else
                mc = 0; // Just a dummy char. Actual char takes over by line above for internal characters

            boolean charIsAConsonant = consonants.indexOf(c) >= 0;

            // tMatras here is the class field, without pulli, hence the separate pulli test.
            boolean nextCharIsAMatraOrVirama = tMatras.indexOf(mc) >= 0 || mc == tgm_pulli;

            if (charIsAConsonant && nextCharIsAMatraOrVirama) {
                // this is a consonant-matra or consonant-pulli pair: copy both characters over to the string buffer:
                buffer.append(c);
                buffer.append(mc);
                // Skips the matra or pulli already copied, so it is never examined as a consonant
                // itself.
                i++;
            } else if (charIsAConsonant) {
                // this is a consonant without a matra: add vowel sign A (kombu) to the word:
                buffer.append(c);
                // Example: ka then ma with nothing after gives ka, TGM_A, ma, TGM_A.
                buffer.append(TGM_A);
            } else {
                // this is not a consonant: copy it to the string buffer:
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Reverses the insertion by removing every TGM_A in codes[start, start+length). Each int is
     * narrowed to a char, so values above 0xFFFF lose their high bits. An out-of-range window
     * throws.
     */
    public static String tamilStringByDroppingVowelSignA(int[] codes, int start, int length) {
        StringBuilder buffer = new StringBuilder();

        char c;

        for (int i = start; i < start + length; i++) {
            c = (char)codes[i];
            if (c != TGM_A) {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /* Returns true if any character from the start of the passed string to length is Tamil, false otherwise */
    public static boolean hasTamil(String str, int length) {

        if (str == null) return false;

        // length must not exceed str.length() or charAt throws; a zero length returns false.
        for (int i = 0; i < length; i++) {
            if (isTamil(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /* Returns true if any character in the passed string is a Tamil character, false otherwise */
    public static boolean hasTamil(String str) {
        return str != null && hasTamil(str, str.length());
    }

    /* Returns true if 50% or more of the characters, from the start of the passed string to length, are Tamil, false otherwise */
    public static boolean isMostlyTamil(String str, int length) {

        if (str == null) return false;

        int tamilLength = 0;

        for (int i = 0; i < length; i++) {
            if (isTamil(str.charAt(i)))
                tamilLength++;
        }

        // Integer division rounds down, so 1 Tamil char in 3 passes (1 >= 1), and a zero length
        // always returns true.
        return tamilLength >= length / 2;
    }

    // Tamil Unicode block, plus the private-use sri and xa glyphs
    public static boolean isTamil(int c)
    {
        // Both bounds cover U+0B80 to U+0BFF; the literal 0xbff is the same value as 0x0bff.
        return (c >= 0x0b80 && c <= 0xbff || c == 0xef31 || c == 0xef2b);
    }
}
