package com.talvatix.sellinam.start;

import com.android.inputmethod.event.Event;
import com.ixvotec.keytranslators.MNKeyTranslator;
import com.ixvotec.keytranslators.MNKeyTranslatorBanglaAnjal;
import com.ixvotec.keytranslators.MNKeyTranslatorBanglaOldAnjal;
import com.ixvotec.keytranslators.MNKeyTranslatorDevanagari;
import com.ixvotec.keytranslators.MNKeyTranslatorTamil99;
import com.ixvotec.keytranslators.MNKeyTranslatorTamilAnjal;
import com.ixvotec.keytranslators.myanmar.MNKeyTranslatorMyanmar;
import com.ixvotec.keytranslators.thai.MNKeyTranslatorThai;
import com.ixvotec.keytranslators.viet.MNKeyTranslatorVietTelex;
import com.ixvotec.keytranslators.viet.MNKeyTranslatorVietVNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Types a few keys through several of the keyboard's translators and prints what each gives.
 * Run with: mvn -q test -Dtest=KeyTranslatorExample
 */
@RunWith(RobolectricTestRunner.class)
public class KeyTranslatorExample {

    /**
     * Feeds the keys one by one as the keyboard does: a key that the translator turns away is
     * dropped, a translator that modifies previous characters gives the whole composing text and
     * any other only the text to add, and each key is then recorded as the previous one.
     */
    public static String type(MNKeyTranslator translator, String keys) {
        StringBuilder composing = new StringBuilder();
        for (char key : keys.toCharArray()) {
            // A rejected key is dropped entirely: it is neither translated nor recorded as the
            // previous key.
            if (!translator.isValidSequence(composing, key, false)) {
                continue;
            }
            String result = translator.translateComposition(composing.toString(), key, false).toString();
            if (translator.modifiesPreviousChars()) {
                // The result is then the whole composing text, so it replaces what is there rather
                // than adding to it.
                composing.setLength(0);
            }
            composing.append(result);
            // Recorded only after translating, so during a translation the translator still sees
            // the key before this one.
            translator.setPrevKeyCode(key);
        }
        return composing.toString();
    }

    /** Maps the keys of a hardware keyboard to Tamil99's, as a key press is. */
    private static String tamil99Keys(String keys) {
        StringBuilder mapped = new StringBuilder();
        for (char key : keys.toCharArray()) {
            // Only the character matters here: the key code is 0 and no event follows.
            Event event = Event.createHardwareKeypressEvent(key, 0, null, false);
            // The cast keeps 16 bits, so a code point above U+FFFF would not come through whole.
            mapped.append((char) MNKeyTranslatorTamil99.translateKeyEvent(0, event).mCodePoint);
        }
        return mapped.toString();
    }

    /**
     * Prints only and asserts nothing; it fails only if a translator throws.
     */
    @Test
    public void example() {
        print("Tamil Anjal", "vaNakkam", type(new MNKeyTranslatorTamilAnjal(), "vaNakkam"));
        // The label shows the hardware keys, which are mapped to Tamil99's before typing.
        print("Tamil99", "vphhkf", type(new MNKeyTranslatorTamil99(), tamil99Keys("vphhkf")));
        print("Bangla Anjal", "ami", type(new MNKeyTranslatorBanglaAnjal(), "ami"));
        print("Bangla Old Anjal", "ami", type(new MNKeyTranslatorBanglaOldAnjal(), "ami"));
        String jnya = (char) 61491 + "\u093e\u0928";
        print("Devanagari", "(jnya)\u093e\u0928", type(new MNKeyTranslatorDevanagari(), jnya));
        String kinzi = (char) MNKeyTranslatorMyanmar.MY_KINZI_FAKE_KEY + "\u1000";
        print("Myanmar kinzi key", "(kinzi)\u1000", type(new MNKeyTranslatorMyanmar(), kinzi));
        print("Thai", "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35", type(new MNKeyTranslatorThai(), "\u0e2a\u0e27\u0e31\u0e2a\u0e14\u0e35"));
        print("Vietnamese Telex", "vieetj", type(new MNKeyTranslatorVietTelex(), "vieetj"));
        // VNI's mark keys arrive as full-width digits.
        print("Vietnamese VNI", "vie\uff16t\uff15", type(new MNKeyTranslatorVietVNI(), "vie\uff16t\uff15"));
    }

    private static void print(String name, String keys, String result) {
        System.out.println(name + ": " + keys + " -> " + result);
    }
}
