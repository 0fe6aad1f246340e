/*
 * Exercises push handling end to end against a local test backend. A data-only RemoteMessage is
 * built and handed to the messaging service. Background work is then drained, and the test checks
 * the stored posts, the latest app build setting, the notification and the intent it opens. Other
 * tests start the detail screen directly with push extras, simulate the story-fetched local
 * broadcast, and check FCM token storage and device registration. Every test begins from
 * AppTestSupport.freshApp(), and settings are read back through a new IxvotecSettings bound to the
 * application context.
 */
package com.ixvotec.messaging;

import static com.talvatix.sellinam.AppTestSupport.ARTICLES;
import static com.talvatix.sellinam.AppTestSupport.database;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.inputmethod.latin.settings.SettingsActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvotec.articles.ArticleDetailActivity;
import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.settings.IxvotecSettings;
import com.talvatix.backend.BackendServer;
import com.talvatix.sellinam.AppTestSupport;
import com.talvatix.sellinam.ArticleListActivity;
import com.talvatix.sellinam.R;
import com.talvatix.sellinam.SellinamMessagingService;
import com.talvatix.sellinam.start.AppStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Context app;
    private IxvotecSettings settings;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        settings = new IxvotecSettings(app);
    }

    /**
     * The sid is the story to fetch from the feed at ARTICLES, and deleteSid names a stored post
     * to remove. Passing a null build leaves the build_android key out entirely, which is the
     * missing-build case in pushRules.
     */
    private static RemoteMessage push(String sid, String deleteSid, String build) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Story");
        data.put("feed_url", ARTICLES);
        data.put("sid", sid);
        data.put("deleteSid", deleteSid);
        if (build != null) {
            data.put("build_android", build);
        }
        data.put("notification", "New story");
        return new RemoteMessage.Builder("app@fcm").setData(data).build();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Saves placeholder posts through the DAO, so a push can be checked for deleting or keeping
     * them.
     */
    private void stored(String... sids) {
        for (String sid : sids) {
            database().postDao().save(new Post(sid, "Stored " + sid, ""));
        }
    }

    @Test
    public void pushFetchesTheStoryAndPostsANotificationThatOpensIt() throws Exception {
        stored("1001");
        SellinamMessagingService service = Robolectric.buildService(SellinamMessagingService.class).create().get();
        // The push asks for sid 1002, deletion of 1001 and build 800. runUntilIdle drains the
        // fetch and the database work before anything is checked.
        service.onMessageReceived(push("1002", "1001", "800"));
        AppStarter.runUntilIdle();

        assertNull(database().postDao().postWithId("1001"));
        assertEquals("Tamil keyboard tips for new users", database().postDao().postWithId("1002").getTitle());
        assertEquals(800, settings.getLatestAppBuild());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification channel with the id taken from resources must exist, since Android 8 and
        // later drop notifications posted to an unknown channel.
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.default_notification_channel_id)));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        // The message's "notification" value is expected as the title and the fetched story's
        // title as the text.
        assertEquals("New story", shadowOf(notification).getContentTitle().toString());
        assertEquals("Tamil keyboard tips for new users", shadowOf(notification).getContentText().toString());
        // The notification's PendingIntent is expected to target the detail screen with the story
        // id and the pushed flag.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1002", open.getStringExtra("ArgStoryId"));
        assertTrue(open.getBooleanExtra("ArgStoryPushed", false));
    }

    @Test
    public void aSecondPushReplacesTheNotificationAndItOpensTheSecondStory() throws Exception {
        SellinamMessagingService service = Robolectric.buildService(SellinamMessagingService.class).create().get();
        service.onMessageReceived(push("1002", "0", null));
        AppStarter.runUntilIdle();
        service.onMessageReceived(push("1003", "0", null));
        AppStarter.runUntilIdle();

        // Only one notification is expected after both pushes: the second replaces the first.
        // Sending its PendingIntent must open story 1003, not the stale 1002.
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Chennai book fair opens", shadowOf(notification).getContentText().toString());
        notification.contentIntent.send();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1003", open.getStringExtra("ArgStoryId"));
    }

    @Test
    public void pushedDetailScreenFetchesAndShowsTheStoryAndBackOpensTheArticles() throws Exception {
        stored("1001");
        // The detail screen is started with the extras a push would carry. It is expected to do
        // the delete, the build update and the story fetch itself.
        Intent intent = new Intent(app, com.talvatix.sellinam.ArticleDetailActivity.class);
        intent.putExtra("ArgHuaweiPushed", true);
        intent.putExtra("ArgStoryPushed", true);
        intent.putExtra("ArgStoryId", "1003");
        intent.putExtra("ArgDeleteSid", "1001");
        intent.putExtra("ArgBuildAndroid", 900);
        intent.putExtra("ArgPushedUrl", ARTICLES);
        com.talvatix.sellinam.ArticleDetailActivity activity =
                Robolectric.buildActivity(com.talvatix.sellinam.ArticleDetailActivity.class, intent).setup().get();
        AppStarter.runUntilIdle();

        assertNull(database().postDao().postWithId("1001"));
        assertEquals(900, settings.getLatestAppBuild());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertNotNull(database().postDao().postWithId("1003"));

        // Back is expected to go through SettingsActivity with content_type "articles". That
        // activity then forwards to the article list with the same extra.
        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("articles", back.getStringExtra("content_type"));
        SettingsActivity launcher = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
        Intent list = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ArticleListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("articles", list.getStringExtra("content_type"));
    }

    @Test
    public void newTokenSubscribesStoresAndRegistersOnce() throws Exception {
        SellinamMessagingService service = Robolectric.buildService(SellinamMessagingService.class).create().get();
        // nanoTime makes this token differ from any token already known to the backend.
        // registeredCount is read before and after to see exactly one new registration.
        String token = "token-" + System.nanoTime();
        int before = BackendServer.start().registeredCount();
        service.onNewToken(token);
        assertEquals(token, settings.getFcmToken());
        waitForRegistration();
        assertEquals(before + 1, BackendServer.start().registeredCount());
        assertTrue(settings.getUserId().matches("\\d+"));
        assertTrue(settings.isFcmTokenRegistered(token));

        Map<String, String> sent = BackendServer.start().lastRegistration();
        service.onNewToken(token);
        waitForRegistration();
        // Reference equality shows that the backend's last registration is still the same map
        // object, so the repeated token sent no new request.
        assertTrue("no second registration", sent == BackendServer.start().lastRegistration());
    }

    /** The registration is sent 2 s later, on the host's clock, from a thread of its own. */
    private static void waitForRegistration() throws InterruptedException {
        // Gives the registration thread time to schedule its delayed send.
        Thread.sleep(200);
        // Advances the main looper 3 s, past the 2 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Gives the network call on the background thread time to finish.
        Thread.sleep(1500);
    }

    /**
     * Simulates the end of a story fetch: a local broadcast on the pushed-story action carrying a
     * "POSTS" parcelable list. Idling the main looper then delivers it to the registered
     * receivers.
     */
    private void fetched(Post... posts) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("POSTS", new ArrayList<>(Arrays.asList(posts)));
        Intent intent = new Intent("com.talvatix.pushedstory.fetched");
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushRules() throws Exception {
        // The posts with sids "0" and "12%34" are both expected to survive pushes that name them
        // as deleteSid.
        stored("0", "12%34");
        SellinamMessagingService service = Robolectric.buildService(SellinamMessagingService.class).create().get();
        service.onMessageReceived(push("5", "0", "x"));
        service.onMessageReceived(push("5", "12%34", null));
        assertNotNull(database().postDao().postWithId("0"));
        assertNotNull(database().postDao().postWithId("12%34"));
        // Build "x" is not numeric and the second push has no build, so the stored build stays 0.
        assertEquals("a non-numeric or missing build leaves it", 0, settings.getLatestAppBuild());

        // A fetched post with a sid other than the pushed one is expected to be saved without a
        // notification. The sleep gives the database write time to finish off the main thread.
        fetched(new Post("6", "Another story", ""));
        Thread.sleep(300);
        assertNotNull("another sid is saved", database().postDao().postWithId("6"));
        assertTrue(notifications().isEmpty());

        // After a push for sid 5, an empty broadcast and then one holding two posts are sent.
        // Neither is expected to save post 5 or to post a notification.
        service.onMessageReceived(push("5", "0", "1"));
        fetched();
        fetched(new Post("5", "Five", ""), new Post("7", "Seven", ""));
        Thread.sleep(300);
        assertNull(database().postDao().postWithId("5"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void registrationSendsPortraitSizeAndStoresTheUserId() throws Exception {
        settings.setFcmToken("token-" + System.nanoTime());
        IxvotecFirebaseMessagingService.registerDeviceWithServer(app, "all", "test");
        waitForRegistration();
        Map<String, String> sent = BackendServer.start().lastRegistration();
        assertTrue(Integer.parseInt(sent.get("srcHeightPixels")) > Integer.parseInt(sent.get("srcWidthPixels")));
        String userId = settings.getUserId();
        assertTrue(userId.matches("\\d+"));

        // A second reply from the register endpoint is expected to keep the user id stored by the
        // first.
        IxvotecFirebaseMessagingService.post("https://app-backend.example/apps/users/ixvotec_register_user.php", app);
        waitForRegistration();
        assertEquals("another reply leaves the id", userId, settings.getUserId());
    }

    @Test
    public void tokenCountsAsRegisteredOnlyWithAUserIdAndTheSameToken() {
        settings.setFcmToken("t1");
        assertFalse(settings.isFcmTokenRegistered("t1"));
        settings.setUserId("4711");
        assertTrue(settings.isFcmTokenRegistered("t1"));
        assertFalse(settings.isFcmTokenRegistered("t2"));
    }
}
