/*
 * Turns Tamil99 key presses into Tamil text for a composing buffer. translateKeyEvent first remaps
 * hardware QWERTY events to Tamil code points, using two private codes for the ksha and shree
 * keys. The 4-argument translateComposition then reads the last three composed characters and the
 * previous key code, and decides whether a key becomes a vowel sign, a doubled consonant joined by
 * a pulli, an aytham or plain text. mPrevKeyCode is updated on each such call, and mLocalComposing
 * collects output for the 2-argument overload.
 */
package com.ixvotec.keytranslators;

public class MNKeyTranslatorTamil99 implements MNKeyTranslator {
    public final static String TAG = "Ixvotec.KeyTranslatorTamil99";

    @Override
    public CharSequence translateComposition(int keyCode, boolean shifted) {
        // Only the text for this key is returned; the composition keeps it all as context.
        CharSequence added = translateComposition(mLocalComposing, keyCode, shifted);
        // The returned piece is appended so that the next call sees it as its preceding
        // characters.
        mLocalComposing = new StringBuilder(mLocalComposing).append(added);
        return added;
    }

    @Override
    public CharSequence translateComposition(CharSequence previousComposing, int keyCode, boolean shifted) {
        // Zero means no character when the composition is shorter than three. Zero is not among
        // the consonants, so an empty composition never counts as following one.
        char prev = 0;
        char prev2 = 0;
        char prev3 = 0;
        int clen = previousComposing.length();
        if (clen > 0) {
            prev = previousComposing.charAt(clen - 1);
        }
        if (clen > 1) {
            prev2 = previousComposing.charAt(clen - 2);
        }
        if (clen > 2) {
            prev3 = previousComposing.charAt(clen - 3);
        }

        StringBuilder rval = translateComposition(keyCode, prev, prev2, prev3);

        return rval;
    }

    /**
     * Returns only the characters to add and never removes composed text. keyCode is recorded in
     * mPrevKeyCode before returning, and the vowel and doubling rules read it on the next key.
     */
    public StringBuilder translateComposition(int keyCode, char prev, char prev2, char prev3) {
        String cons = "கசடதபறஙஞணநமனயரலவழளஸஷஶஜஹ஀";
        boolean added = false;
        boolean prevIsCons = false;
        if (cons.indexOf(prev) >= 0) prevIsCons = true;
        StringBuilder rval = new StringBuilder();

        // special case ksha & shree
        if (keyCode == 0xEF2B) {
            // ksha
            rval.append('க');
            rval.append('்');
            rval.append('ஷ');
        } else if (keyCode == 0xEF31) {
            // shree
            rval.append('ஸ');
            rval.append('்');
            rval.append('ர');
            rval.append('ீ');
        } else if (prev2 == 'க' && prev == '்' && keyCode == 'ஷ') {
            // a U+200C followed by Shsha
            rval.append('\u200C');
            rval.append('ஷ');
        } else if (prevIsCons) {
            // Map keys when after a consonant.
            String vowSign = "ஆஇஈஉஊஎஏஐஒஓஔ";
            // The position in vowSign picks the sign at the same position in vowelValues. For
            // example, ஆ at 0 gives ா, so க then ஆ reads கா. When the last key was அ, the sign is
            // skipped and the full vowel is appended below.
            int vrValsPos = vowSign.indexOf(keyCode);
            final String vowelValues = "ாிீுூெேைொோௌ";

            int consPos = cons.indexOf(keyCode); // checks consonants
            if (keyCode == 'அ') {
                // அ after a consonant adds nothing
                added = true;
            } else if ((vrValsPos >= 0) && (mPrevKeyCode != 'அ')) {
                // vowel sign
                rval.append(vowelValues.charAt(vrValsPos));
                added = true;
            } else if (consPos >= 0) {
                // consonant
                if (((prev == keyCode) ||
                        ((prev == 'ம') && (keyCode == 'ப')) ||
                        ((prev == 'ந') && (keyCode == 'த')) ||
                        ((prev == 'ஞ') && (keyCode == 'ச')) ||
                        ((prev == 'ண') && (keyCode == 'ட')) ||
                        ((prev == 'ங') && (keyCode == 'க')) ||
                        ((prev == 'ன') && (keyCode == 'ற'))) && (mPrevKeyCode != 'அ')) {
                    // doubled consonants or nasal before its stop
                    if (prev2 == 0) {
                        rval.append((char) keyCode);
                        added = true;
                    } else if (prev2 == '்' && prev3 == prev) {
                        // ordinary doubled consonant - just append only if prev3 is the same as prev
                        rval.append((char) keyCode);
                        added = true;
                    } else {
                        // doubled consonant - first gets a pulli
                        rval.append((char) '்');
                        rval.append((char) keyCode);
                        added = true;
                    }
                }
            }
            if (!added) {
                rval.append((char) keyCode);
            }
        } else if (keyCode == '்') {
            // pulli: dropped after a pulli, aytham after a vowel
            if (prev != '்') {
                if (prev != 'அ' && "\u0B86\u0B87\u0B88\u0B89\u0B8A\u0B8E\u0B8F\u0B90\u0B92\u0B93\u0B94".indexOf(prev) < 0) {
                    rval.append('்');
                } else {
                    rval.append('ஃ');
                }
            }
        } else {
            rval.append((char) keyCode);
        }
        mPrevKeyCode = keyCode;
        return rval;
    }

    @Override
    public void setPrevKeyCode(int prevKeyCode) {
        mPrevKeyCode = prevKeyCode;
    }

    @Override
    public int getPrevKeyCode() {
        return mPrevKeyCode;
    }

    @Override
    public void clearLocalComposition() {
        mLocalComposing = "";
    }

    private int mPrevKeyCode = 0;
    CharSequence mLocalComposing = new StringBuilder();

    private final static String ascii = "qwertyuiop[]asdfghjkl;'zxcvbnm,./QWERTYOPASDFKL:\"ZXCVBM";
    private final static String tamil = "ஆஈஊஐஏளறனடணசஞஅஇஉ்எகபமதநயஔஓஒவஙலர,.ழஸஷஜஹXS[]௹௺௸ஃ\":;'௳௴௵௶௷/";

    public static com.android.inputmethod.event.Event translateKeyEvent(int inputtype, com.android.inputmethod.event.Event event) {
        int keyCode = event.mCodePoint;
        String qwerty = ascii;
        String tamil99 = tamil;
        // Keys not in the QWERTY table keep their event. Each table holds one UTF-16 unit per key,
        // so the index in ascii is also the index in tamil: 'q' at 0 gives ஆ and 'f' at 15 gives
        // the pulli.
        int idx = qwerty.indexOf(keyCode);
        if (idx >= 0) {
            int ik = tamil99.codePointAt(idx);
            // The S and X entries in the table are placeholders that become the private codes the
            // 4-argument translateComposition expands to shree and ksha.
            if (ik == 'S') ik = 0xEF31;
            else if (ik == 'X') ik = 0xEF2B;
            event = com.android.inputmethod.event.Event.createHardwareKeypressEvent(ik,
                    inputtype, event.mNextEvent, event.isKeyRepeat());
        }
        return event;
    }

    @Override
    public boolean isValidSequence(StringBuilder composingBuffer, int keyCode, boolean shift) {
        return true;
    }
    
    @Override
    public boolean modifiesPreviousChars() {
        // false matches translateComposition returning only the added characters.
        return false;
    }

    @Override
    public String getName() {
        return "Tamil99";
    }

    @Override
    public boolean isDummy() {
        return false;
    }
}
