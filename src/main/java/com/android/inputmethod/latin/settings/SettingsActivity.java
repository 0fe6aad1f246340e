package com.android.inputmethod.latin.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.talvatix.sellinam.ArticleListActivity;
import com.talvatix.sellinam.R;

/**
 * The launcher: lists Articles, Products, Solvan and About, with the banner row below them.
 * Started with a "content_type" extra, it opens that list at once.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        // Without the extra, the activity stays on its own list.
        String contentType = getIntent().getStringExtra("content_type");
        if (contentType != null) {
            Intent intent = new Intent(this, ArticleListActivity.class);
            intent.putExtra("content_type", contentType);
            // The list opens on top of this activity, which is not finished, so back returns here.
            startActivity(intent);
        }
    }
}
