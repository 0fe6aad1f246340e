/*
 * Subclass of com.ixvotec.settings.AboutActivity that adds only an unused TAG field.
 */
package com.talvatix.sellinam;

public class AboutActivity extends com.ixvotec.settings.AboutActivity {

    @SuppressWarnings("unused")
    private final String TAG = AboutActivity.class.getSimpleName();
}
