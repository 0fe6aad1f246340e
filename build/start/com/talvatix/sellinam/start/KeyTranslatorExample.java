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

    /** Feeds the keys one by one, each onto the composing text that the one before left. */
    public static String type(MNKeyTranslator translator, String keys) {
        CharSequence composing = "";
        for (char key : keys.toCharArray()) {
            composing = translator.translateComposition(composing, key, false);
        }
        return composing.toString();
    }

    @Test
    public void example() {
        print("Tamil Anjal", "vanakkam", type(new MNKeyTranslatorTamilAnjal(), "vanakkam"));
        print("Tamil99", "hjkl", type(new MNKeyTranslatorTamil99(), "hjkl"));
        Event event = MNKeyTranslatorTamil99.translateKeyEvent(0,
                Event.createHardwareKeypressEvent('k', 0, null, false));
        print("Tamil99 key event", "k", new String(Character.toChars(event.mCodePoint)));
        print("Bangla Anjal", "ami", type(new MNKeyTranslatorBanglaAnjal(), "ami"));
        print("Bangla Old Anjal", "ami", type(new MNKeyTranslatorBanglaOldAnjal(), "ami"));
        print("Devanagari", "|", type(new MNKeyTranslatorDevanagari(), "|"));
        String kinzi = (char) MNKeyTranslatorMyanmar.MY_KINZI_FAKE_KEY + "\u1000";
        print("Myanmar kinzi key", "(kinzi)\u1000", type(new MNKeyTranslatorMyanmar(), kinzi));
        print("Thai", "\u0e01\u0e34", type(new MNKeyTranslatorThai(), "\u0e01\u0e34"));
        print("Vietnamese Telex", "vieetj", type(new MNKeyTranslatorVietTelex(), "vieetj"));
        // VNI's mark keys arrive as full-width digits.
        print("Vietnamese VNI", "vie\uff16t", type(new MNKeyTranslatorVietVNI(), "vie\uff16t"));
    }

    private static void print(String name, String keys, String result) {
        System.out.println(name + ": " + keys + " -> " + result);
    }
}
