/*
 * Transliterates Latin letters into Tamil in the Anjal style, rewriting the whole composing buffer
 * on each key. translateComposition copies the previous text and maps ASCII letters through
 * mapKeyCode. It then uses the buffer's last characters plus a three-key history to merge
 * consonant clusters, turn vowels into signs and combine repeated vowels. Consonants are written
 * with a trailing pulli that a following vowel replaces. The f key either adds a pulli or sets
 * escapePrevious, which blocks the next cluster merge.
 */
package com.ixvotec.keytranslators;

import android.util.Log;

public class MNKeyTranslatorTamilAnjal implements MNKeyTranslator {

    public final static String TAG = "MNKeyTranslatorTamilAnjal";


    @Override
    public void clearLocalComposition() {
        mLocalComposing.setLength(0);
    }

    @Override
    public boolean isDummy() {
        return false;
    }

    @Override
    public void setPrevKeyCode(int prevKeyCode) {
        this.mPrevKeyCode = prevKeyCode;
    }

    @Override
    public int getPrevKeyCode() {
        return mPrevKeyCode;
    }

    @Override
    public CharSequence translateComposition(int keyCode, boolean shift) {
        // Returns the stored buffer unchanged. Only the 3-argument overload applies a key, and it
        // builds a local buffer without writing this field.
        return mLocalComposing;
    }

    @Override
    public boolean modifiesPreviousChars() {
        return true;
    }

    /**
     * Mapped key history, most recent first, where zero means no key. The vowel restart and the f
     * key rewind or clear it.
     */
    private int mPrevKeyCode = 0;
    private int mPrevKeyCode2 = 0;
    private int mPrevKeyCode3 = 0;
    StringBuilder mLocalComposing = new StringBuilder();
    /**
     * Set by an f that adds no pulli and cleared after the next key, which then skips every merge
     * guarded by it.
     */
    private boolean escapePrevious = false;

    /**
     * Letters map by their position in the alphabet string, so n gives ன, w gives ந and N gives ண.
     * g returns 0x0B80, which translateComposition turns into க or ங, and x or X returns the KSHA
     * code. f, F and non-letters come back unchanged.
     */
    private int mapKeyCode(int keyCode) {
        if (keyCode != 'x' && keyCode != 'X') {
            if (keyCode == 'g') {
                return 0x0B80;
            } else {
                int idx = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(keyCode);
                return idx >= 0 ? "அபசடஎfகஹஇஜகலமனஒபஃரசதஉவநxயழஆபசடஏFகஹஈஜகளமணஓபஃறஸதஊவனXயழ".charAt(idx) : keyCode;
            }
        } else {
            return 0xEF2B;
        }
    }

    private boolean isVowel(int keyCode) {
        String vowels = "அஆஇஈஉஊஎஏஐஒஓஔ";
        return vowels.indexOf(keyCode) >= 0;
    }

    private boolean isVowelSign(int keyCode) {
        String vowelSigns = "ாிீுூெேைொோௌ";
        return vowelSigns.indexOf(keyCode) >= 0;
    }

    private boolean isConso(int keyCode) {
        // The KSHA and SRI private codes also count as consonants, so they get the consonant
        // handling.
        String cons = "கசடதபறஙஞணநமனயரலவழளஸஷஶஜஹ஀";
        return (cons.indexOf(keyCode) >= 0) || (keyCode == 0xEF2B) || (keyCode == 0xEF31);
    }

    /**
     * True when a vowel key should end the previous vowel instead of extending it. That happens
     * after two vowel keys in a row, or after one different vowel key. So i then e restarts, while
     * a then a lengthens and a then i or u forms ஐ or ஔ.
     */
    private boolean startNewVowel(int keyCode) {
        boolean rval = false;
        if (isVowel(keyCode)) {
            if (isVowel(mPrevKeyCode)) {
                if (isVowel(mPrevKeyCode2)) {
                    rval = true;
                } else {
                    rval = (mPrevKeyCode != keyCode);
                    // அ followed by இ or உ combines instead of restarting
                    if ((mPrevKeyCode == 0x0B85 /*அ*/) &&
                            ((keyCode == 0x0B87 /*இ*/) || (keyCode == 0x0B89 /*உ*/))) {
                        rval = false;
                    }
                }
            }
        }
        return rval;
    }

    @Override
    public CharSequence translateComposition(CharSequence previousComposing, int keyCode,
                                             boolean shift) {

        StringBuilder localComposing = new StringBuilder();
        localComposing.append(previousComposing);
        // Keys already in the Tamil block, or symbol codes, skip every rule and leave the history
        // untouched. A consonant gets its pulli so that later vowels can replace it like a typed
        // one.
        if ((keyCode >= 0x0B83 && keyCode <= 0x0BCD) || isNumberOrSymbolKeyCode(keyCode)) {
            localComposing.append((char) keyCode);
            if (isConso(keyCode)) {
                localComposing.append('்');
            }
            return localComposing;
        }

        // Captured before mapping because M maps to the same letter as m, and W to the same ன as
        // n.
        boolean isW = false;
        boolean isM = false;
        if (keyCode == 'W') {
            isW = true;
        } else if (keyCode == 'M') {
            isM = true;
        }

        // map qwerty keyCodes to Tamil keyCodes
        if (keyCode < 128) keyCode = mapKeyCode(keyCode);


        char prev = 0;
        char prev2 = 0;
        boolean prevIsCons = false;
        if (localComposing.length() > 0) prev = localComposing.charAt(localComposing.length() - 1);
        // prev2 is set only when the buffer ends in a pulli, so each prev2 rule below matches a
        // bare consonant followed by ்.
        if (prev == '்' && localComposing.length() > 1) {
            prev2 = localComposing.charAt(localComposing.length() - 2);
        }

        prevIsCons = isConso(prev);
        Character kch = (char) keyCode;

        if ((keyCode != 'f') && (keyCode != 'F')) {
            // Example for k, i, e: the buffer is கி, so ி is removed and ் restored, giving க்.
            // The e below then makes கெ. mPrevKeyCode falls back to the key three back.
            if (startNewVowel(keyCode) && (isVowelSign(prev) || isVowel(prev))) {
                Log.i(TAG, "   restarting ---");
                localComposing.deleteCharAt(localComposing.length() - 1);
                if (isVowelSign(prev)) {
                    localComposing.append('்');
                }
                prev = 0;
                prev2 = 0;
                if (localComposing.length() > 0) prev = localComposing.charAt(localComposing.length() - 1);
                if (prev == '்' && localComposing.length() > 1) {
                    prev2 = localComposing.charAt(localComposing.length() - 2);
                }

                prevIsCons = isConso(prev);
                mPrevKeyCode = mPrevKeyCode3;
                mPrevKeyCode2 = 0;
                mPrevKeyCode3 = 0;
            }

            // handle all keycodes
            if (isM && (prev == 'ஓ')) {
                localComposing.replace(localComposing.length() - 1, localComposing.length(), "ௐ");
            } else if ((prev2 == 'ச') && (keyCode == 0x0BB0 /*ர*/)) {
                // SRI
                localComposing.replace(localComposing.length() - 2, localComposing.length() - 1, "ஸ");
                localComposing.append("ரீ");
            } else if ((prev2 == 'ச') && (keyCode == 0x0BB9 /*ஹ*/)) {
                // For s then h, ச் becomes ஷ். When க் comes before it, a U+200C goes between க்
                // and ஷ.
                String preSha = "";
                if (localComposing.length() >= 4) {
                    char prev3 = localComposing.charAt(localComposing.length() - 3);
                    char prev4 = localComposing.charAt(localComposing.length() - 4);
                    if (prev3 == '்' && prev4 == 'க') {
                        // keep க் and ஷ apart
                        preSha = '\u200C' + preSha;
                    }
                }
                localComposing.replace(localComposing.length() - 2, localComposing.length() - 1, preSha + "ஷ");
            } else if (isConso(keyCode)) {
                // consonants
                if ((prev2 == 'ள') && (keyCode == 0x0BB2 /*ல*/)) {
                    // LLA
                    keyCode = 0x0BB3 /*ள*/;
                } else if (!isW &&
                        (localComposing.length() == 0 || mPrevKeyCode == 0 || mPrevKeyCode == ' ' || mPrevKeyCode == '\n' || mPrevKeyCode == '\t') &&
                        (keyCode == 0x0BA9 /*ன*/)) {
                    // word-initial NA
                    keyCode = 0x0BA8 /*ந*/;
                }

                // x appends க் here and ஷ் through the shared append below, giving க்ஷ். SRI
                // writes its four characters here and keeps keyCode 0xEF31, so nothing more is
                // appended.
                if (keyCode == 0xEF2B) {
                    // KSHA
                    localComposing.append("க்");
                    keyCode = 0x0BB7 /*ஷ*/;
                } else if (keyCode == 0xEF31) {
                    // SRI
                    localComposing.append('ஸ');
                    localComposing.append('்');
                    localComposing.append('ர');
                    localComposing.append('ீ');
                } else if (!escapePrevious && ((prev2 == 'ன') && (keyCode == 0x0BA4 /*த*/))) {
                    // NTHA
                    localComposing.replace(localComposing.length() - 2, localComposing.length() - 1, "ந");
                } else if (!escapePrevious && ((prev2 == 'ன') && (keyCode == 0x0B9F /*ட*/))) {
                    // NNDA
                    localComposing.replace(localComposing.length() - 2, localComposing.length() - 1, "ண");
                } else if (!escapePrevious && ((prev2 == 'ன') || (prev2 == 'ந')) && ((keyCode == 0x0BAF /*ய*/)
                        || (keyCode == 0x0B9C /*ஜ*/))) {
                    // NYA
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    // Both the consonant and its pulli are removed, so n then y leaves ஞ் alone.
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    keyCode = 0x0B9E /*ஞ*/;
                } else if (!escapePrevious && ((prev2 == 'ஞ')) && (keyCode == 0x0B9C /*ஜ*/)) {
                    // NJA
                    keyCode = 0x0B9A /*ச*/;
                } else if (!escapePrevious && ((prev2 == 'ன') || (prev2 == 'ந')) && (keyCode == 0x0B80 /*g*/)) {
                    // NGA
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    // As with NYA, n then g leaves just ங்.
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    keyCode = 0x0B99 /*ங*/;
                } else if (!escapePrevious && ((prev2 == 'த')) && (keyCode == 0x0BB0 /*ர*/) && (mPrevKeyCode != 0x0BB9 /*ஹ*/)) {
                    // THRA
                    localComposing.replace(localComposing.length() - 2, localComposing.length() - 1, "ற");
                    // t then r gives ற்ற். This is skipped when the last key was the ஹ of th, so
                    // th then r gives த்ர்.
                    keyCode = 0x0BB1 /*ற*/;
                } else if ((localComposing.length() > 3) && (keyCode == 0x0BB0 /*ர*/)
                        && (localComposing.lastIndexOf("ண்ட்") == localComposing.length() - 4)) {
                    // Example n, d, r: NNDA left ண்ட், which r turns into ன் before appending ற்,
                    // giving ன்ற்.
                    localComposing.replace(localComposing.length() - 4, localComposing.length() - 3, "ன");
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    keyCode = 0x0BB1 /*ற*/;
                } else if (keyCode == 0x0B80 /*g*/) {
                    // GA
                    keyCode = 0x0B95 /*க*/;
                } else if (!escapePrevious && ((prev2 == 'த')) && (keyCode == 0x0BB9 /*ஹ*/)) {
                    // THA
                    keyCode = 0;
                }

                // Consonant paths end in code plus pulli. THA zeroes keyCode, which leaves த் as
                // it is.
                if ((keyCode > 0) && (keyCode != 0xEF31)) {
                    localComposing.append((char) keyCode);
                    localComposing.append('்');
                }
            } else if ((prev == '்') && (("அஇஉஎஒ".indexOf(keyCode) >= 0)
                    || ("ஆஈஊஏஓ".indexOf(keyCode) >= 0))) {
                // vowels
                localComposing.deleteCharAt(localComposing.length() - 1);
                switch (keyCode) {
                    case 0x0B86:
                        // ஆ
                        localComposing.append('ா');
                        break;
                    case 0x0B87:
                        // இ
                        localComposing.append('ி');
                        break;
                    case 0x0B88:
                        // ஈ
                        localComposing.append('ீ');
                        break;
                    case 0x0B89:
                        // உ
                        localComposing.append('ு');
                        break;
                    case 0x0B8A:
                        // ஊ
                        localComposing.append('ூ');
                        break;
                    case 0x0B8E:
                        // எ
                        localComposing.append('ெ');
                        break;
                    case 0x0B8F:
                        // ஏ
                        localComposing.append('ே');
                        break;
                    case 0x0B92:
                        // ஒ
                        localComposing.append('ொ');
                        break;
                    case 0x0B93:
                        // ஓ
                        localComposing.append('ோ');
                        break;
                }
            } else if ((mPrevKeyCode == 0x0B85 /*அ*/) && ((keyCode == 0x0B87 /*இ*/) || (keyCode == 0x0B89 /*உ*/))) {
                // அ followed by இ or உ
                if (prev == 0x0B85 /*அ*/) {
                    // a then i turns அ into ஐ. After k, a the buffer ends in a bare க, so i adds ை
                    // for கை.
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    localComposing.append((keyCode == 0x0B87 /*இ*/) ? 'ஐ' : 'ஔ');
                } else if (prevIsCons) {
                    localComposing.append((keyCode == 0x0B87 /*இ*/) ? 'ை' : 'ௌ');
                } else {
                    localComposing.append(kch.charValue());
                }
            } else if (((mPrevKeyCode == 0x0B85 /*அ*/) || (mPrevKeyCode == 0x0B87 /*இ*/) || (mPrevKeyCode == 0x0B89 /*உ*/) || (mPrevKeyCode == 0x0B8E /*எ*/) || (mPrevKeyCode == 0x0B92 /*ஒ*/)) &&
                    ((keyCode == 0x0B85 /*அ*/) || (keyCode == 0x0B87 /*இ*/) || (keyCode == 0x0B89 /*உ*/) || (keyCode == 0x0B8E /*எ*/) || (keyCode == 0x0B92 /*ஒ*/)) &&
                    (keyCode == mPrevKeyCode)) {
                // double vowel
                int vindex = "அஇஉஎஒ".indexOf(keyCode);
                // vindex picks the long form at the same position: a, a gives ஆ. After k, i the ி
                // is swapped for ீ, and after k, a the bare consonant gets ா with nothing removed.
                if ("அஇஉஎஒ".indexOf(prev) >= 0) {
                    localComposing.deleteCharAt(localComposing.length() - 1);
                    localComposing.append("ஆஈஊஏஓ".charAt(vindex));
                } else if (("ிுெொ".indexOf(prev) >= 0) || prevIsCons) {
                    if (keyCode != 0x0B85 /*அ*/) localComposing.deleteCharAt(localComposing.length() - 1);
                    localComposing.append("ாீூேோ".charAt(vindex));
                } else {
                    localComposing.append(kch.charValue());
                }
            } else {
                localComposing.append(kch.charValue());
            }

            // The history shifts on every key that reaches this point, including non-Tamil
            // characters such as a space, which the word-initial NA rule reads.
            mPrevKeyCode3 = mPrevKeyCode2;
            mPrevKeyCode2 = mPrevKeyCode;
            // THA leaves keyCode 0 but its ஹ goes into the history, so a following ர is not
            // merged into THRA.
            mPrevKeyCode = (keyCode == 0) ? 0x0BB9 /*ஹ*/ : keyCode;
            escapePrevious = false;

            return localComposing;
        } else {
            // f: pulli after a lone consonant, otherwise escape the next combination
            if (prevIsCons && (mPrevKeyCode == 0) && (mPrevKeyCode2 == 0) && (mPrevKeyCode3 == 0)) {
                localComposing.append('்');
                escapePrevious = false;
            } else {
                mPrevKeyCode = 0;
                mPrevKeyCode2 = 0;
                mPrevKeyCode3 = 0;
                escapePrevious = true;
            }
            return localComposing;
        }


    }

    private boolean isNumberOrSymbolKeyCode(int keyCode) {
        // Any code from 0x0BD0 up counts, except the SRI code, which goes on to the consonant
        // rules instead of the early append.
        if (keyCode >= 0x0BD0 && (keyCode != 0xEF31)) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "AnjalTamil";
    }

    @Override
    public boolean isValidSequence(StringBuilder composingBuffer, int keyCode, boolean shift) {
        return true;
    }
}
