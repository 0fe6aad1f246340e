/*
 * Static helpers shared by the Robolectric tests. freshApp uses reflection to close and null the
 * private PostsDatabase singleton, delete its file and null the AndroidX view-model factory
 * singleton, then rebuilds Firebase against the current Application; tests call it from their
 * @Before. installSharingApp registers, through the shadow package manager, a package with one
 * activity that accepts ACTION_SEND with text/plain. fetch runs FetchArticlesService synchronously
 * on the test thread and captures the Bundle it sends through a local broadcast.
 */
package com.talvatix.sellinam;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.ixvotec.articles.FetchArticlesService;
import com.ixvotec.articles.articleModal.PostsDatabase;
import com.talvatix.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

/** What the tests share: the backend stand-in, fresh singletons per test, and one fetch run. */
public final class AppTestSupport {
    public static final String ARTICLES = "https://app-backend.example/apps/feeds/articles.json";
    public static final String PRODUCTS = "https://app-backend.example/apps/feeds/products.json";

    private AppTestSupport() {
    }

    /** Starts the backend stand-in and forgets the database and Firebase of an earlier test. */
    public static void freshApp() throws Exception {
        BackendServer.start();
        // Reaching the private static field by name means a renamed field makes getDeclaredField
        // throw NoSuchFieldException, which freshApp passes on to the test.
        Field instance = PostsDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        PostsDatabase old = (PostsDatabase) instance.get(null);
        if (old != null) {
            // The old connection is closed before the field is cleared, and before the file is
            // deleted below.
            old.close();
            instance.set(null, null);
        }
        // With the file gone, the next getInstance builds an empty database.
        RuntimeEnvironment.getApplication().deleteDatabase("posts.db");
        // The view model factory is kept for the first Application it was given.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // Once the field is null, the next request builds a new factory for this test's
        // Application.
        factory.set(null, null);
        // The earlier instances are cleared first, so the default app is initialised again against
        // the current Application.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }

    /** Installs an app whose activity takes shared plain text, under the given label. */
    public static void installSharingApp(String packageName, String label) throws Exception {
        // The shadow package manager changes what package and intent queries return inside the
        // test.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The label is also put in nonLocalizedLabel, which loadLabel returns without looking up
        // any resources.
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        // The activity class name is made up from the package name plus ".Send"; it is only
        // registered here and never loaded.
        ComponentName component = new ComponentName(packageName, packageName + ".Send");
        pm.addActivityIfNotPresent(component);
        // The filter needs both the DEFAULT category and the text/plain type to match an implicit
        // request to share plain text.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(component, filter);
    }

    public static PostsDatabase database() {
        // This is the same singleton that freshApp closes and clears.
        return PostsDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs FetchArticlesService as the list asks it to and returns what it broadcasts. */
    public static Bundle fetch(String feedUrl, boolean checkTimeLapse, String pushedSid) {
        Context app = RuntimeEnvironment.getApplication();
        // The anonymous receiver writes through this reference. If nothing is broadcast it stays
        // null, and fetch returns null.
        AtomicReference<Bundle> result = new AtomicReference<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result.set(intent.getExtras());
            }
        };
        // The receiver is registered before the service runs so the broadcast is not missed. Its
        // action is the name passed in the fetchedNotification extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("test.fetched"));
        Intent intent = new Intent(app, FetchArticlesService.class);
        intent.putExtra("feedurl", feedUrl);
        intent.putExtra("checktimelapse", checkTimeLapse);
        intent.putExtra("pushedsid", pushedSid);
        intent.putExtra("fetchedNotification", "test.fetched");
        // handleIntent runs the service's work on the test thread and returns only when that work
        // is done.
        Robolectric.buildIntentService(FetchArticlesService.class, intent).create().handleIntent();
        // LocalBroadcastManager delivers sendBroadcast through a handler on the main looper, so
        // the looper must be idled before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver is unregistered so that later calls do not deliver to earlier receivers.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return result.get();
    }
}
