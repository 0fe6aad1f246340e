/*
 * One Robolectric test opens SettingsActivity, a PreferenceActivity that serves as the launcher,
 * and checks its five rows. The first four must carry the expected titles, and clicking each must
 * start the expected activity. The last row's view must end with an AdView.
 */
package com.talvatix.sellinam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.inputmethod.latin.settings.SettingsActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherListsTheScreensAndOpensEach() {
        PreferenceActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ListView list = activity.getListView();
        // Four rows lead to screens and the fifth holds the banner ad.
        assertEquals(5, list.getAdapter().getCount());
        String[] titles = {"Articles", "Products", "Solvan", "About"};
        // Articles and Products both open ArticleListActivity; this test compares only the
        // component, not the extras.
        String[] targets = {ArticleListActivity.class.getName(), ArticleListActivity.class.getName(),
                SolvanActivity.class.getName(), AboutActivity.class.getName()};
        for (int i = 0; i < titles.length; i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            assertEquals(titles[i], preference.getTitle().toString());
            // Clicking through the PreferenceScreen starts the preference's intent, which
            // getNextStartedActivity then takes off the queue.
            activity.getPreferenceScreen().onItemClick(list, null, i, 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(targets[i], started.getComponent().getClassName());
        }
        // getView(4) inflates the ad row; the banner must be its last child.
        ViewGroup adRow = (ViewGroup) list.getAdapter().getView(4, null, list);
        assertTrue(adRow.getChildAt(adRow.getChildCount() - 1) instanceof AdView);
    }
}
