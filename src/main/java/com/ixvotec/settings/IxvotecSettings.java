/*
 * Wraps the app's default SharedPreferences with typed getters and setters for user, push, admin,
 * subscription, display and cleanup settings. Each getter returns a fixed default until a value is
 * stored. Every setter writes through one Editor and commits synchronously, so separate instances
 * built on the same context see each other's writes. The same store keeps per-feed fetch times
 * that throttle refreshes, with an interval that depends on the admin flag. The class also
 * compares the installed version code with a stored latest build to offer an update dialog, and
 * reports night mode and a manufacturer/Play services condition.
 */
package com.ixvotec.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.talvatix.sellinam.R;

import java.net.URL;
import java.util.Date;

public class IxvotecSettings {

    private SharedPreferences sp;
    /**
     * One Editor is made per instance and reused; each commit writes everything put on it so far
     * and returns only after the write.
     */
    private SharedPreferences.Editor spEditor;
    private static final String TAG = IxvotecSettings.class.getSimpleName();
    /**
     * These key strings name the stored values; changing one leaves the old value unreachable, and
     * its getter falls back to the default.
     */
    private static final String IS_SUBSCRIBED = "com.ixvotec.settings.subscribed";
    private static final String USER_ID = "com.ixvotec.settings.userid";
    private static final String SEND_PUSH = "com.ixvotec.settings.dopush";
    private static final String SELLINAM_ADMIN = "com.ixvotec.settings.isadmin";
    private static final String ASK_FOR_MORE_SUBTYPES = "com.ixvotec.settings.askmoresubtypes";
    private static final String SUGGESTION_SUB_COLOR = "com.ixvotec.settings.suggsubcolor";
    private static final String PUSHED_FEED_URL = "com.ixvotec.setting.pushedfeedurl";
    private static final String DELOLD_DAYS = "com.ixvotec.settings.delold";
    private static final String SHOW_LOADING = "com.ixvotec.settings.showloading";
    private static final String LAST_CATEGORY = "com.ixvotec.settings.lastcategory";
    private static final String LAST_SECTION = "com.ixvotec.settings.lastsection";
    private static final String LATEST_APP_BUILD = "com.ixvotec.settings.latestBuild";
    private static final String STORY_TEXT_ZOOM = "com.ixvotec.settings.textzoom";
    private static final String FCM_TOKEN = "com.ixvotec.settings.fcmToken";

    private Context mContext;


    public IxvotecSettings(Context context ) {
        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        spEditor = sp.edit();
    }

    public long secondsBetweenRefresh(){
        // Refresh interval in seconds, used by timeHasLapsedForFeed: 10 for admins, 30 for
        // everyone else.
        return isAdmin() ? 10 : 30;
    }

    public int getSuggestionsSubColor(){
        return sp.getInt(SUGGESTION_SUB_COLOR, Color.BLUE);
    }
    public void setSuggestionsSubColor(int color){
        spEditor.putInt(SUGGESTION_SUB_COLOR, color);
        spEditor.commit();
    }


    public boolean isAdmin(){
        return sp.getBoolean(SELLINAM_ADMIN, false);
    }
    public void setAdmin(boolean isAdmin){
        spEditor.putBoolean(SELLINAM_ADMIN, isAdmin);
        spEditor.commit();
    }
    public boolean sendPush(){return sp.getBoolean(SEND_PUSH, true);}
    public void setSendPush(boolean doPush){spEditor.putBoolean(SEND_PUSH, doPush); spEditor.commit();}
    public String getPushedFeedUrl(){return sp.getString(PUSHED_FEED_URL, "");}
    public void setPushedFeedUrl(String feedUrl){spEditor.putString(PUSHED_FEED_URL, feedUrl).commit();}

    /**
     * Unset values fall back to 90 for the day count here and to true for the loading flag below.
     */
    public int delStoriesOlderThanDays(){return sp.getInt(DELOLD_DAYS, 90);}
    public void setDelStoriesOlderThanDays(int delOldTime){spEditor.putInt(DELOLD_DAYS, delOldTime);spEditor.commit();}
    public boolean showLoading(){return sp.getBoolean(SHOW_LOADING, true);}
    public void setShowLoading(boolean doIt){spEditor.putBoolean(SHOW_LOADING, doIt);spEditor.commit();}

    public void setLatestAppBuild(long latestBuild){spEditor.putLong(LATEST_APP_BUILD, latestBuild).commit();}
    public long getLatestAppBuild(){return sp.getLong(LATEST_APP_BUILD, 0);}


    /**
     * An unset user id reads as "0", which isFcmTokenRegistered treats as not registered.
     */
    public String getUserId(){return sp.getString(USER_ID, "0");}
    public void setUserId(String userId){spEditor.putString(USER_ID, userId).commit();}

    /**
     * Returns true and stores the current time when more than secondsBetweenRefresh seconds have
     * passed since this feed's stored fetch time; otherwise it returns false and leaves the stored
     * time alone. Example for a non-admin: stored 1000 and now 1025 give a gap of 25, which is at
     * most 30, so the result is false and the log says wait 5 seconds. At 1031 the gap is 31, the
     * result is true, and 1031 is stored. With no stored time the default 0 makes the first call
     * true.
     */
    public boolean timeHasLapsedForFeed(String theFeedUrl){
        //number of seconds between refreshes should be allowed to elapse
        // before the feed is refreshed again
        boolean yesNo = true;

        // Get the last fetch time (from IxvotecSettings)
        // If secondsBetweenRefresh() seconds have elapsed
        // then set time to now & set the flag to true
        try {
            // A malformed URL throws, the catch below runs, and true is returned without saving a
            // time.
            URL feedUrl = new URL(theFeedUrl);
            String feedShortUrl = feedUrl.getPath();
            // Each feed keeps its own timer.
            String feedKey = mContext.getString(R.string.app_name) + "-" + feedShortUrl + "-" + "Lastfetch";
            long previousTime = sp.getLong(feedKey, 0);

            long now = (new Date()).getTime();
            // Fetch times are stored in whole seconds since the epoch, not the milliseconds that
            // Date returns.
            now = now/1000;
            long howLong = (now - previousTime);
            if (howLong <= secondsBetweenRefresh())
                yesNo = false;

            if (yesNo){
                //save time of this fetch
                spEditor.putLong(feedKey, now);
                spEditor.commit();
            } else {
                Log.i(TAG, "      ... refresh for feed got to wait " + (secondsBetweenRefresh() - howLong) + " seconds");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return yesNo;
    }

    public int getStoryViewTextZoom(){ return sp.getInt(STORY_TEXT_ZOOM, 100);}
    public void setStoryViewTextZoom(int zoom){spEditor.putInt(STORY_TEXT_ZOOM, zoom);spEditor.commit();}



    //fcm token
    public boolean isFcmTokenRegistered(String token){
        // True only when a user id other than "0" has been stored and the stored token equals the
        // given one; an unset token reads as empty.
        return (!getUserId().equals("0")) && (getFcmToken().equals(token));
    }

    public void setFcmToken(String token){
        spEditor.putString(FCM_TOKEN, token);
        spEditor.commit();
    }

    public String getFcmToken(){
        return sp.getString(FCM_TOKEN, "");
    }

    public void checkAndAlertOldAppVersion(){
        PackageManager manager = mContext.getPackageManager();
        long appVersionCode = 0;
        PackageInfo info;
        try {
            info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // API 28 and later read the long version code, and older releases use the int field;
            // if the lookup throws, the code stays 0.
            appVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ?
                    info.getLongVersionCode() :
                    info.versionCode;
        } catch (Exception e) {
            Log.i(TAG,"Package Name not found!");
        }
        // With the default latest build of 0, no dialog appears until setLatestAppBuild stores a
        // higher value; for example, installed 41 and stored 42 shows it.
        if (appVersionCode < getLatestAppBuild()) {
            // App needs upgrading
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(mContext);
            dialogBuilder.setTitle(mContext.getString(R.string.new_version_available_title))
                    .setMessage(mContext.getString(R.string.new_version_available_message))
                    .setPositiveButton(mContext.getString(R.string.update_new_version_now),
                            (dialog, which) -> {
                                String appFeedbackUrl = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
                                // When isHuawei is true, the store link comes from a resource
                                // instead of the package-based store URL.
                                if (isHuawei())
                                    appFeedbackUrl = mContext.getResources().getString(R.string.appstore_url_huawei);
                                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(appFeedbackUrl)));
                            })
                    .setNegativeButton(mContext.getResources().getString(R.string.cancel), null)
                    .setIcon(mContext.getDrawable(R.drawable.app_icon))
                    .show();
        }
    }

    /**
     * uiMode packs several fields together; the mask keeps only the night bits before the
     * comparison.
     */
    public boolean isUiNightMode(){
        // True when the night theme is active
        return  (mContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Subscribed for ads
     */
    public boolean isSubscribed(){
        return sp.getBoolean(IS_SUBSCRIBED, false);
    }
    public void setSubscribed(boolean subscribed){
        spEditor.putBoolean(IS_SUBSCRIBED, subscribed);
        spEditor.commit();
    }

    public boolean isHuawei(){
        //Check Play services first
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        // Any result other than SUCCESS, such as a disabled install or one that needs an update,
        // counts as having no Play services.
        boolean noPlayServices = (googleApiAvailability.isGooglePlayServicesAvailable(
                mContext) != ConnectionResult.SUCCESS);
        // Both conditions must hold: the upper-cased manufacturer string matches, and Play
        // services are unavailable.
        return (
                android.os.Build.MANUFACTURER.toUpperCase().equals("HUAWEI") &&
                        noPlayServices
        );
    }

    /**
     * Defaults to true until a value is stored.
     */
    public boolean askForMoreSubtypes(){return  sp.getBoolean(ASK_FOR_MORE_SUBTYPES, true);}
    public void setAskForMoreSubTypes(boolean askForMore){spEditor.putBoolean(ASK_FOR_MORE_SUBTYPES, askForMore); spEditor.commit();}
}
