/*
 * Drives the key translators with single key events or with whole typed strings and compares their
 * output with fixed Unicode text. The scripts covered are Tamil, Bangla, Vietnamese, Myanmar, Thai
 * and Devanagari, plus a generic translator. Several translators keep state between calls, so each
 * test builds fresh instances, and their results depend on the order in which the keys are fed.
 * The last test runs LanguageSelectionActivity under Robolectric with shadowed input-method and
 * permission state. It checks that the activity writes the secure default-input-method setting
 * either directly or after a permission request, and that it finishes in each case.
 */
package com.ixvotec.keytranslators;

import static com.talvatix.sellinam.start.KeyTranslatorExample.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.event.Event;
import com.android.inputmethodcommon.LanguageSelectionActivity;
import com.ixvotec.keytranslators.myanmar.MNKeyTranslatorMyanmar;
import com.ixvotec.keytranslators.myanmar.MyanmarSyllablizer;
import com.ixvotec.keytranslators.thai.MNKeyTranslatorThai;
import com.ixvotec.keytranslators.viet.MNKeyTranslatorVietTelex;
import com.ixvotec.keytranslators.viet.MNKeyTranslatorVietVNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    @Test
    public void tamilTranslators() {
        // The static translateKeyEvent takes 0 as its first argument and a hardware keypress
        // event. A plain 'k' is expected to come back as code point U+0BAE.
        Event event = MNKeyTranslatorTamil99.translateKeyEvent(0, Event.createHardwareKeypressEvent('k', 0, null, false));
        assertEquals('\u0bae', event.mCodePoint);
        // The last argument marks the keypress as a key repeat. The translated event is expected
        // to keep that flag along with its new private-use code point.
        Event shree = MNKeyTranslatorTamil99.translateKeyEvent(0, Event.createHardwareKeypressEvent('Y', 0, null, true));
        assertEquals(0xEF31, shree.mCodePoint);
        assertTrue(shree.isKeyRepeat());
        assertEquals(0xEF2B, MNKeyTranslatorTamil99.translateKeyEvent(0, Event.createHardwareKeypressEvent('T', 0, null, false)).mCodePoint);
        // A digit is expected to pass through unchanged.
        assertEquals('1', MNKeyTranslatorTamil99.translateKeyEvent(0, Event.createHardwareKeypressEvent('1', 0, null, false)).mCodePoint);
        assertEquals("வனக்கம்", type(new MNKeyTranslatorTamilAnjal(), "vanakkam"));
        MNKeyTranslatorTamilAnjal anjal = new MNKeyTranslatorTamilAnjal();
        CharSequence thr = "";
        // Each call gets the composition built so far plus one key and returns the new
        // composition, so the loop threads the result through all three keys.
        for (char key : "thr".toCharArray()) {
            thr = anjal.translateComposition(thr, key, false);
        }
        assertEquals("த்ர்", thr.toString());

        MNKeyTranslatorTamil99 tamil99 = new MNKeyTranslatorTamil99();
        // Tamil99 keeps state between calls. The results of these two calls are ignored and only
        // their effect on that state matters: after a consonant and a virama, the next letter is
        // expected back with a leading U+200C (zero-width non-joiner).
        tamil99.translateComposition('க', false);
        tamil99.translateComposition('்', false);
        assertEquals("\u200cஷ", tamil99.translateComposition('ஷ', false).toString());
    }

    @Test
    public void banglaAnjalTranslators() {
        assertEquals("আমি", type(new MNKeyTranslatorBanglaAnjal(), "ami"));
        assertEquals("আমি", type(new MNKeyTranslatorBanglaOldAnjal(), "ami"));
    }

    @Test
    public void vietnameseTones() {
        // In Telex, the doubled "e" and the trailing "j" are expected to add their marks to the
        // vowel, giving "việt".
        assertEquals("việt", type(new MNKeyTranslatorVietTelex(), "vieetj"));
    }

    @Test
    public void vniMarksFromFullWidthDigits() {
        // VNI marks come here as full-width digits (U+FF16). One of them is expected to put the
        // mark on the vowel. A second one is expected to take the mark off again and leave a plain
        // "6".
        assertEquals("viêt", type(new MNKeyTranslatorVietVNI(), "vie\uff16t"));
        assertEquals("viet6", type(new MNKeyTranslatorVietVNI(), "vie\uff16t\uff16"));
    }

    @Test
    public void myanmarExpandsTheKinziKey() {
        // The fake kinzi key is sent as a char before the consonant U+1000. It is expected to
        // expand to the three code points U+1004 U+103A U+1039 ahead of that consonant.
        String keys = String.valueOf((char) MNKeyTranslatorMyanmar.MY_KINZI_FAKE_KEY) + "\u1000";
        assertEquals("\u1004\u103a\u1039\u1000", type(new MNKeyTranslatorMyanmar(), keys));
        // With a Latin "E" in front, translateUnicodeToTypingOrder is expected to leave the text
        // unchanged.
        assertEquals("E\u1000", new MNKeyTranslatorMyanmar().translateUnicodeToTypingOrder("E\u1000").toString());
    }

    @Test
    public void myanmarSyllablesKeepEveryMyanmarChar() {
        // The result prints as a bracketed, comma-separated list of syllables. In the second case
        // the Latin "a" is expected to be dropped and the Myanmar character kept.
        assertEquals("[\u1000\u103a, \u1000\u103b]", MyanmarSyllablizer.syllablizeString("\u1000\u103a\u1000\u103b").toString());
        assertEquals("[\u1000]", MyanmarSyllablizer.syllablizeString("\u1000a").toString());
    }

    @Test
    public void thaiSequenceChecks() {
        MNKeyTranslatorThai thai = new MNKeyTranslatorThai();
        // Code point 0x0E34 is expected to be valid after the consonant U+0E01. It is expected to
        // be invalid with no preceding text and directly after another 0x0E34.
        assertTrue(thai.isValidSequence(new StringBuilder("\u0e01"), 0x0e34, false));
        assertFalse(thai.isValidSequence(new StringBuilder(), 0x0e34, false));
        assertFalse(thai.isValidSequence(new StringBuilder("\u0e01\u0e34"), 0x0e34, false));
        // translateComposition is expected to return only the added character, not the given text
        // with the character appended.
        assertEquals("\u0e34", thai.translateComposition("\u0e01", 0x0e34, false).toString());
    }

    @Test
    public void devanagariSpecialKeys() {
        // The special key values are cast to char and sent either after a consonant or on their
        // own. Each expected output is spelled out in its assertion, and a Latin "a" is expected
        // to pass through unchanged.
        assertEquals("क\u0944", type(new MNKeyTranslatorDevanagari(), "क" + (char) 61665));
        assertEquals("ज्ञ", type(new MNKeyTranslatorDevanagari(), String.valueOf((char) 61491)));
        assertEquals("त्र", type(new MNKeyTranslatorDevanagari(), String.valueOf((char) 61509)));
        assertEquals("क्ष", type(new MNKeyTranslatorDevanagari(), String.valueOf((char) 61487)));
        assertEquals("a", type(new MNKeyTranslatorDevanagari(), "a"));
    }

    @Test
    public void genericSpecialKeyGivesTheReph() {
        // The generic translator is expected to turn this one special key into the two code points
        // U+0930 U+094D.
        assertEquals("\u0930\u094d", type(new MNKeyTranslatorGeneric(), String.valueOf((char) 61489)));
    }

    /**
     * Two enabled input methods are registered with the shadowed InputMethodManager, with the
     * app's own method listed second. The write-secure-settings permission is granted only when
     * asked. setup() takes the activity through create, start and resume with the
     * request_permission_to_write_settings extra set to "yes".
     */
    private static LanguageSelectionActivity select(boolean granted) {
        InputMethodInfo own = new InputMethodInfo("com.talvatix.sellinam", "com.talvatix.sellinam.Ime", "Sellinam", null);
        InputMethodInfo other = new InputMethodInfo("org.example.ime", "org.example.ime.Ime", "Other", null);
        InputMethodManager imm = (InputMethodManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(other, own));
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        }
        Intent intent = new Intent().putExtra("request_permission_to_write_settings", "yes");
        return Robolectric.buildActivity(LanguageSelectionActivity.class, intent).setup().get();
    }

    private static String defaultIme() {
        // Reads the current default input method from secure settings. The test compares it with
        // the component string "package/.Class".
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
    }

    @Test
    public void languageSelectionSwitchesToOwnInputMethod() {
        // With the permission already held, the activity is expected to set its own method as the
        // default straight away and to finish.
        LanguageSelectionActivity held = select(true);
        assertTrue(held.isFinishing());
        assertEquals("com.talvatix.sellinam/.Ime", defaultIme());

        // The setting is reset to "none" and the permission denied, so the next activity has to
        // request the permission before it can write.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "none");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        LanguageSelectionActivity asked = select(false);
        assertEquals(Manifest.permission.WRITE_SECURE_SETTINGS, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 is passed back with a denial. The activity is expected to show a toast,
        // finish, and leave the setting at "none".
        asked.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_SECURE_SETTINGS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Write secure settings permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(asked.isFinishing());
        assertEquals("none", defaultIme());

        LanguageSelectionActivity granted = select(false);
        // The same request code with a grant is expected to write the app's own method as the
        // default and then finish.
        granted.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_SECURE_SETTINGS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("com.talvatix.sellinam/.Ime", defaultIme());
        assertTrue(granted.isFinishing());
    }
}
