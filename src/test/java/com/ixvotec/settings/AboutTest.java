/*
 * Robolectric tests for the about screen and for the update alert on the article list. The pick
 * helper presses a button, reads the list of the most recent platform AlertDialog, clicks the
 * entry with the given label and returns the intent that click started. One test checks the
 * version text, the link buttons and both app pickers. Another drives a hidden admin flag with
 * touch counts on the logo and the URL. The last checks that the article list raises its alert
 * only when the stored latest build is above the app's own build.
 */
package com.ixvotec.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.talvatix.sellinam.AboutActivity;
import com.talvatix.sellinam.AppTestSupport;
import com.talvatix.sellinam.ArticleListActivity;
import com.talvatix.sellinam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Each test in this class starts from a fresh backend, database and Firebase app.
     */
    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    /**
     * expectedCount is asserted before any click, so it fixes how many of the installed apps the
     * picker offers. Every entry whose label equals the given one is clicked.
     */
    private static Intent pick(AboutActivity activity, int button, String label, int expectedCount) {
        activity.findViewById(button).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(expectedCount, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
        // getNextStartedActivity takes intents off a queue, oldest first, and gives null when none
        // is left. Each intent must therefore be taken before the next button is tested.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aboutShowsVersionLinksAndThePickers() throws Exception {
        // Four apps that accept shared plain text are installed, yet each picker below lists only
        // two of them.
        AppTestSupport.installSharingApp("com.whatsapp", "WhatsApp");
        AppTestSupport.installSharingApp("com.google.android.gm", "Gmail");
        AppTestSupport.installSharingApp("org.example.email", "Mailer");
        AppTestSupport.installSharingApp("org.example.notes", "Notes");
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // The expected text is "Version: " followed by the version name, whose last part, 700, is
        // the build number the update test compares against.
        assertEquals("Version: 5.1.2.700", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        assertEquals(activity.getString(R.string.app_url), ((TextView) activity.findViewById(R.id.about_url)).getText().toString());

        // Each link button must start an intent whose data string equals the URL kept in the
        // matching string resource.
        activity.findViewById(R.id.about_privacy_policy).performClick();
        assertEquals(activity.getString(R.string.app_privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.about_acknowledgements).performClick();
        assertEquals(activity.getString(R.string.app_acknowledgements_url), shadowOf(activity).getNextStartedActivity().getDataString());

        // The two targets of the same share button get different extras: the first gets only the
        // body text and no subject, and the second gets a subject.
        Intent chat = pick(activity, R.id.about_button_tell_friends, "WhatsApp", 2);
        assertEquals("Get Sellinam on your device from https://app-backend.example/download", chat.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(chat.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent mail = pick(activity, R.id.about_button_tell_friends, "Gmail", 2);
        assertEquals("Get Sellinam on your mobile device!", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent feedback = pick(activity, R.id.about_button_feedback, "Mailer", 2);
        // The feedback intent names the chosen package in its component, so it goes straight to
        // that app.
        assertEquals("org.example.email", feedback.getComponent().getPackageName());
        assertEquals("Feedback from Sellinam 5.1.2.700 (Android)", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@app-backend.example", feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Only ACTION_DOWN events are sent, never an UP, so these register as touches on the view
     * rather than clicks.
     */
    private static void touch(AboutActivity activity, int id, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
    }

    @Test
    public void adminFlagFlipsOnlyWhenBothCountsReach18Together() {
        // This settings object reads the preferences that the activity writes, so isAdmin sees
        // what the touches change.
        IxvotecSettings settings = new IxvotecSettings(RuntimeEnvironment.getApplication());
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        // With the logo at 18 and the URL at 17, the flag is still off; one more URL touch brings
        // both to 18 and turns it on.
        touch(activity, R.id.about_logo, 18);
        touch(activity, R.id.about_url, 17);
        assertFalse(settings.isAdmin());
        touch(activity, R.id.about_url, 1);
        assertTrue(settings.isAdmin());
        // A nineteenth URL touch leaves the flag on, so passing 18 does not switch it back.
        touch(activity, R.id.about_url, 1);
        assertTrue(settings.isAdmin());
        // A newly opened about screen shows "Admin User" in the URL field once the flag is on.
        assertEquals("Admin User", ((TextView) Robolectric.setupActivity(AboutActivity.class)
                .findViewById(R.id.about_url)).getText().toString());

        // A new activity starts its counts at zero again. When the logo is already at 19 as the
        // URL reaches 18, the flag must stay as it was.
        activity = Robolectric.setupActivity(AboutActivity.class);
        touch(activity, R.id.about_logo, 19);
        touch(activity, R.id.about_url, 18);
        assertTrue("counts past 18 flip nothing", settings.isAdmin());
    }

    @Test
    public void oldVersionAlertOffersTheUpdateOnlyForANewerBuild() throws Exception {
        IxvotecSettings settings = new IxvotecSettings(RuntimeEnvironment.getApplication());
        // The article list is opened with a content_type extra of "articles".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class).putExtra("content_type", "articles");
        // 700 equals this build's own number, so no alert may appear; 701 below is newer and must
        // bring the alert.
        settings.setLatestAppBuild(700);
        Robolectric.buildActivity(ArticleListActivity.class, intent).setup();
        // This null depends on Robolectric clearing the latest dialog between tests.
        assertNull(ShadowDialog.getLatestDialog());

        settings.setLatestAppBuild(701);
        ArticleListActivity activity = Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
        // This alert is the AppCompat dialog, not the platform AlertDialog that the about pickers
        // use.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store listing for the app's own package.
        assertEquals("https://play.google.com/store/apps/details?id=com.talvatix.sellinam",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The negative button is labelled with the app's cancel string.
        assertEquals(activity.getString(R.string.cancel),
                dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }
}
