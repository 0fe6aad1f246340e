/*
 * Keeps one shared Settings for the process. getCurrent() reads a volatile field, which starts
 * with Unicode typing order on, so any thread sees the latest reference stored there.
 */
package com.android.inputmethod.latin.settings;

/**
 * Holds the keyboard's current settings values.
 */
public final class Settings {
    private static final Settings sInstance = new Settings();
    private volatile SettingsValues mSettingsValues = new SettingsValues(true);

    private Settings() {
    }

    public static Settings getInstance() {
        return sInstance;
    }

    public SettingsValues getCurrent() {
        return mSettingsValues;
    }
}
