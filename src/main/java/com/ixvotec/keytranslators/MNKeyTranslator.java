package com.ixvotec.keytranslators;

/**
 * Turns the keys typed on the keyboard into the text of one script. The flag passed with each key
 * means what each translator makes of it: shift, last character, suggestion box and the like.
 */
public interface MNKeyTranslator {

    /**
     * Translates a key with no composing text before it.
     */
    CharSequence translateComposition(int keyCode, boolean flag);

    /**
     * Translates a key typed after the composing text. Returns the whole composing text once the
     * key is added where modifiesPreviousChars() is true, and else only the text to add after it.
     */
    CharSequence translateComposition(CharSequence composition, int keyCode, boolean flag);

    /**
     * Checked before translating; when it is false, KeyTranslatorExample.type drops the key
     * without translating or recording it.
     */
    boolean isValidSequence(StringBuilder composition, int keyCode, boolean flag);

    void clearLocalComposition();

    String getName();

    boolean isDummy();

    /**
     * Whether a key may change the characters already typed before it.
     */
    boolean modifiesPreviousChars();

    /**
     * Set after each accepted key is translated, so during a translation it still holds the key
     * before.
     */
    void setPrevKeyCode(int keyCode);

    int getPrevKeyCode();
}
