package com.android.inputmethod.latin.settings;

/**
 * The keyboard's settings as they stand when they are read.
 */
public class SettingsValues {
    /** Myanmar is typed in Unicode order rather than in visual order. */
    public final boolean mUseUnicodeTypingOrder;

    /**
     * Fixed at construction; different settings mean a new object.
     */
    public SettingsValues(boolean useUnicodeTypingOrder) {
        mUseUnicodeTypingOrder = useUnicodeTypingOrder;
    }
}
