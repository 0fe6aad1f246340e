/*
 * Handles Firebase Cloud Messaging events for the app. A new registration token subscribes the
 * device to a shared topic, stores the token and reports the device to a backend. Each pushed data
 * message can delete a stored post, records the latest app build and starts FetchArticlesService
 * for the pushed story. The service's result returns as a local broadcast to a receiver registered
 * just before the service starts; when exactly one post arrives it is saved, and if its SID
 * matches the pushed one, a notification opening ArticleDetailActivity is shown. The pushed SID
 * and title live in instance fields between the push and that broadcast, so processPushedData has
 * to run before the receiver fires.
 */
package com.ixvotec.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvatix.sellinam.R;
import com.ixvotec.articles.ArticleDetailActivity;
import com.ixvotec.articles.FetchArticlesService;
import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.articles.articleModal.PostsDatabase;
import com.ixvotec.settings.IxvotecSettings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class IxvotecFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Also used by the static registration and posting methods.
     */
    private final static String TAG = "IxvotecFirebaseMessagingService";

    /**
     * Starts empty and is overwritten on every push, so a later push replaces the SID that the
     * receiver waits to match.
     */
    protected String mPushedSid = "";
    /**
     * Filled from the message's "notification" key and used as the notification's title, while the
     * story title becomes its text.
     */
    protected String mNotificationTitle = "";

    //
    // Process new token. Happens when:
    //   (1) When the app is freshly installed
    //   (2) Default token provided by FCM has been changed.
    //
    @Override
    public void onNewToken(String newToken) {
        Log.d(TAG, "NEW_TOKEN: " + newToken);

        IxvotecSettings settings = new IxvotecSettings(this);

        // Registration work runs only when settings report the token as not yet registered, so a
        // repeated callback with the same token neither resubscribes nor reports the device again.
        if (!settings.isFcmTokenRegistered(newToken)) {
            final String topicId = getString(R.string.all_topic_name);
            Log.d(TAG, "Subscribing to topic : " + topicId);
            FirebaseMessaging.getInstance().subscribeToTopic(topicId);
            // The token must be stored before registerDeviceWithServer, because that method reads
            // it back from settings through getFcmToken to build the request.
            settings.setFcmToken(newToken);
            registerDeviceWithServer(this, topicId, TAG);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read; the keys it holds are picked apart in processPushedData.
        Map<String, String> data = remoteMessage.getData();
        Context context = getApplicationContext();

        Log.d(TAG, "Pushed message received. Processing ....");
        // Parse incoming message data
        processPushedData(context, data);
    }

    /**
     * Serves one fetch-complete broadcast per registration: every path through onReceive, with one
     * post or with any other count, ends by unregistering this receiver.
     */
    private BroadcastReceiver mStoryFetchedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // The fetch service's posts are read from the "POSTS" extra of the broadcast.
            ArrayList<Post> posts = intent.getExtras().getParcelableArrayList("POSTS");
            Log.d(TAG, "Received " + posts.size() + " stories");

            /*
             * Currently, the only notifications this gets are for the stories service.
             * Therefore, just handle the notification call if one one post is in there.
             * Otherwise, skip
             */
            if (posts.size() != 1) {
                Log.d(TAG, "Post size is either zero or > 1");
                LocalBroadcastManager.getInstance(context).unregisterReceiver(mStoryFetchedMessageReceiver);
                return;
            }

            // Save this to the database
            Runnable savePosts = () -> PostsDatabase.getInstance(context).postDao().saveAll(posts);
            // The save runs on its own thread, and the notification below is built without waiting
            // for it to finish.
            new Thread(savePosts).start();
            Post story = posts.get(0);
            String sid = story.getSid();
            Log.d(TAG, String.format ("... received notification that content has been fetched for SID %s (pushed sid %s", sid, mPushedSid));
            // Only the story that was pushed is announced: with pushed SID "123" and a fetched
            // post with SID "123" a notification appears, while a post with any other SID is only
            // saved.
            if (mPushedSid.equals(sid)) {
                // OK ... the story has been fetched and pushed in first notification. Display
                // Setup bundle to sent to the Detail activit
                Bundle bundle = new Bundle();
                // The bundle carries the article category, the pushed SID and the pushed flag to
                // ArticleDetailActivity.
                bundle.putInt(ArticleDetailActivity.ARG_CATFLAGS,
                        Post.CAT_ARTICLE);
                bundle.putString(ArticleDetailActivity.ARG_STORY_ID, mPushedSid);
                bundle.putBoolean(ArticleDetailActivity.ARG_STORY_PUSHED, true);

                //Setup intent to go to Parent activity.
                Intent intentDetail = new Intent(getApplicationContext(), ArticleDetailActivity.class);
                // NEW_TASK is needed to start an activity from this non-activity context, and
                // CLEAR_TASK makes the detail screen open on a fresh task.
                intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentDetail.putExtras(bundle);

                // Request code 0 and notification id 1 are fixed, so a newer pushed story replaces
                // the earlier notification instead of stacking a second one; FLAG_UPDATE_CURRENT
                // gives the kept PendingIntent the newer story's extras.
                PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
                        0 /* Request code */,
                        intentDetail,
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                                | PendingIntent.FLAG_IMMUTABLE);

                // Builds an android.resource URI from this package's name and the raw resource id
                // of the notification sound.
                Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/"  + R.raw.notification);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context,
                        getString(R.string.default_notification_channel_id))
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setSmallIcon(R.drawable.app_icon_notification)
                        .setContentTitle(mNotificationTitle)
                        .setContentText(story.getTitle())
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pi)
                        .setSound(soundUri)
                        .setAutoCancel(true);

                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                // From Android 8 on, a notification shows only on a channel that exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second channel, so
                    // this runs on every notification.
                    notificationManager.createNotificationChannel(new NotificationChannel(
                            getString(R.string.default_notification_channel_id),
                            getString(R.string.notification_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT));
                }
                notificationManager.notify(1 /* Notification id */,
                        notificationBuilder.build());
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mStoryFetchedMessageReceiver);
        }
    };

    /**
     * Pulls the pushed fields out of the message, deletes a post if asked, records the app build,
     * then registers the receiver and starts the fetch; the notification itself comes later, from
     * the receiver.
     */
    protected void processPushedData(Context context, Map<String, String> msgData) {

        // Any key missing from the payload gives null here.
        String title = msgData.get("title");
        String feedUrl = msgData.get("feed_url");
        String thumbnailUrl = msgData.get("tn_url");
        String sid = msgData.get("sid");
        String sidToBeDeleted = msgData.get("deleteSid");
        String appBuild = msgData.get("build_android");

        Log.d(TAG, String.format("Received message: '%s', sid: '%s', appBuild: '%s', deleteSid: '%s'", title, sid, appBuild, sidToBeDeleted));

        // WE have everything we want except the story.  Do the story fetch so we can have it ready for whenever the user
        // clicks on it.

        // First, save this in global variables..
        this.mPushedSid = sid;
        // The notification title comes from the "notification" key; the "title" key is only
        // logged.
        this.mNotificationTitle = msgData.get("notification");

        // Check if there is a SID to be deleted. If so, process it.
        if (sidToBeDeleted != null && !sidToBeDeleted.equals("0") && !sidToBeDeleted.contains("%")) {
            PostsDatabase.getInstance(context).postDao().deletePostWithId(sidToBeDeleted);
            Log.d(TAG, "Deleted SID " + sidToBeDeleted);
        }
        try {
            IxvotecSettings settings = new IxvotecSettings(context);
            // Long.parseLong throws NumberFormatException for a null or non-numeric value such as
            // "abc", and it is caught below, so the stored build stays unchanged.
            settings.setLatestAppBuild(Long.parseLong(appBuild));
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Register to get notified when fetch is complete. We will then notify the user
        LocalBroadcastManager.getInstance(context).registerReceiver(mStoryFetchedMessageReceiver, new IntentFilter(FetchArticlesService.MSG_PUSHED_STORY_FETCHED));

        Intent msgIntent = new Intent(this, FetchArticlesService.class);
        // The extras give the feed to fetch, turn off the lapse check, name the pushed SID and set
        // the action the service broadcasts when done.
        msgIntent.putExtra(FetchArticlesService.EXTRA_FEED_URL, feedUrl);
        msgIntent.putExtra(FetchArticlesService.EXTRA_CHECK_LAPSE, false);
        msgIntent.putExtra(FetchArticlesService.EXTRA_PUSHED_SID, sid);
        msgIntent.putExtra(FetchArticlesService.EXTRA_FETCHED_NOTIFY, FetchArticlesService.MSG_PUSHED_STORY_FETCHED);
        startService(msgIntent);
    }


    /**
     * Gathers app version and build, OS and device details, screen size and Play services status
     * into query parameters of one GET URL, then hands it to post; callingClass is sent along so
     * the backend sees which caller registered.
     */
    public static void registerDeviceWithServer(Context context, String topicId, String callingClass) {

        Log.d(TAG, "Registering device with Server");

        IxvotecSettings settings = new IxvotecSettings(context);
        PackageManager pm = context.getPackageManager();
        // "NA" is what gets sent if the package lookup below fails.
        String appVersion = "NA";
        String appBuild = "NA";
        try {
            PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
            // getLongVersionCode exists from API 28 (P); older releases only have the int
            // versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appBuild = "" + pInfo.getLongVersionCode();
            } else {
                appBuild = "" + pInfo.versionCode;
            }
        } catch (Exception aex) {
            Log.i(TAG, "Package Name not found!");
        }

        // Get the Device Information
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The metrics reflect the current rotation, which is why the swap below follows.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int deviceHeight = metrics.heightPixels;
        int deviceWidth = metrics.widthPixels;

        // Report the dimensions in portrait orientation regardless of the current rotation,
        // i.e. the height is always the larger number.
        if (deviceWidth > deviceHeight) {
            // Example: a landscape reading of 2400 wide by 1080 high is reported as height 2400
            // and width 1080.
            int temp = deviceHeight;
            deviceHeight = deviceWidth;
            deviceWidth = temp;
        }

        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, such as services missing or needing an update, is
        // reported as "NO".
        String hasPlayServices = (status == ConnectionResult.SUCCESS) ? "YES" : "NO";


        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder percent-encodes each parameter value; the token and user id are read from
        // settings at this moment, so the user id is whatever an earlier registration response
        // stored, if any.
        final Uri uri = builder.scheme("https")
                .authority("app-backend.example")
                .path("apps/users/ixvotec_register_user.php")
                .appendQueryParameter("fcmToken", settings.getFcmToken())
                .appendQueryParameter("fcmToicId", topicId)
                .appendQueryParameter("appId", context.getPackageName())
                .appendQueryParameter("appVersion", appVersion)
                .appendQueryParameter("appBuild", appBuild)
                .appendQueryParameter("osName", "Android")
                .appendQueryParameter("osVer", android.os.Build.VERSION.RELEASE)
                .appendQueryParameter("devManufacturer", android.os.Build.MANUFACTURER)
                .appendQueryParameter("devProduct", android.os.Build.PRODUCT)
                .appendQueryParameter("devModel", android.os.Build.MODEL)
                .appendQueryParameter("devLocale", Locale.getDefault().getLanguage())
                .appendQueryParameter("devName", "Android")
                .appendQueryParameter("scrDensity", "" + metrics.density)
                .appendQueryParameter("srcScaledDensity", "" + metrics.scaledDensity)
                .appendQueryParameter("srcDensityDpi", "" + metrics.densityDpi)
                .appendQueryParameter("srcHeightPixels", "" + deviceHeight)
                .appendQueryParameter("srcWidthPixels", "" + deviceWidth)
                .appendQueryParameter("userId", settings.getUserId())
                .appendQueryParameter("callingClass", callingClass)
                .appendQueryParameter("hasPlayServices", hasPlayServices)
                .build();

        post(uri.toString(), context);
    }

    /**
     * Returns at once: the request runs on a new thread that waits 2000 ms, performs the GET, and
     * then quits its own looper so the thread can end.
     */
    static void post(String url, Context context)
    {

        try {

            Thread thread = new Thread() {

                @Override
                public void run() {
                    // The no-argument Handler constructor binds to the current thread's looper and
                    // throws if none exists, so the looper is prepared first.
                    Looper.prepare();

                    final Handler handler = new Handler();
                    // Send the request after a short delay, then stop this thread's looper
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // Declared outside the try blocks so the finally clause can disconnect
                            // it whatever happens.
                            HttpURLConnection conn = null;
                            try {
                                String rx_text = "", error_text = "";

                                try {
                                    URL url1 = new URL(url);

                                    conn =  (HttpURLConnection) url1.openConnection();
                                    conn.setRequestMethod("GET");
                                    conn.setRequestProperty("Content-Type", "text/plain");

                                    //DO A GET!!
                                    int rx_status = conn.getResponseCode(); // response code
                                    Log.d(TAG, "GET RX status=> " + rx_status);

                                    //Receive
                                    try {
                                        // For an error status HttpURLConnection throws here, which
                                        // sends control to the catch block that reads the error
                                        // stream instead.
                                        InputStream is = conn.getInputStream();
                                        InputStreamReader isr = new InputStreamReader(is);
                                        // Reads one character at a time until read returns -1 at
                                        // end of stream, using the platform default charset.
                                        int data = isr.read();
                                        while (data != -1) {
                                            char current = (char) data;
                                            data = isr.read();
                                            rx_text += current;
                                        }

                                        Log.d(TAG, "GET RX => " + rx_text);

                                        // The user id is the text after the first '-' in the
                                        // response, trimmed; a body of the marker followed by
                                        // "-42" and a newline gives "42".
                                        if (rx_text.contains("SANGAMOK-")) {
                                            // Let's get the user Id
                                            int dashPos = rx_text.indexOf('-');
                                            String userId = rx_text.substring(dashPos+1);
                                            userId = userId.trim();
                                            Log.i(TAG, "   User Id is: '" + userId + "'" );

                                            // Let's save it in SP
                                            final IxvotecSettings settings = new IxvotecSettings(context);
                                            // Once stored, the id is sent as userId on every later
                                            // registration.
                                            settings.setUserId(userId);
                                        }

                                    } catch (Exception ex) {
                                        //There was a response error
                                        InputStream is = conn.getErrorStream();
                                        InputStreamReader isr = new InputStreamReader(is);
                                        int data = isr.read();
                                        while (data != -1) {
                                            char current = (char) data;
                                            data = isr.read();
                                            error_text += current;
                                        }

                                        Log.e(TAG, "error => " + error_text);
                                    }
                                } catch (Exception excx) {
                                    Log.e(TAG, " error => " + excx.getMessage());
                                    excx.printStackTrace();
                                }
                            } finally {
                                if (conn != null)
                                    conn.disconnect();
                            }

                            // Quitting the looper makes Looper.loop below return, so the thread
                            // finishes; without it the thread would keep waiting for messages
                            // forever.
                            handler.removeCallbacks(this);
                            Looper.myLooper().quit();
                        }
                    }, 2000);

                    // Blocks here, dispatching the delayed request, until that request's runnable
                    // quits the looper.
                    Looper.loop();
                }
            };

            // Any failure inside the thread is only logged, so the caller never learns whether
            // registration reached the server.
            thread.start();

        } catch (Exception ex) {
            Log.e(TAG, "ERROR =>" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
