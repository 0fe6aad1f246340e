/*
 * Shows the posts of one category as a horizontally swiped, portrait-locked pager that opens at a
 * requested story. A normal launch loads the category's posts from PostsDatabase off the main
 * thread and builds the pager from them. A Huawei-pushed launch does three things: it deletes a
 * given post, stores a build number, and starts FetchArticlesService. It then builds the pager
 * from the single story the service broadcasts back. Each page selection restarts a two-second
 * timer that marks that page's post as read and logs an analytics event. Back from a pushed story
 * reopens SettingsActivity in a fresh task.
 */
package com.ixvotec.articles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.inputmethod.latin.settings.SettingsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvatix.sellinam.R;
import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.articles.articleModal.PostsDatabase;
import com.ixvotec.settings.IxvotecSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ArticleDetailActivity extends AppCompatActivity {
    private static final String TAG = ArticleDetailActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate. The delete-SID, build and URL keys are read only when
     * ARG_HUAWEI_PUSH is true.
     */
    public static final String ARG_STORY_ID = "ArgStoryId";
    public static final String ARG_CATFLAGS = "ArgCatFlags";
    public static final String ARG_STORY_PUSHED = "ArgStoryPushed";
    public static final String ARG_HUAWEI_PUSH = "ArgHuaweiPushed";
    public static final String ARG_DELETE_SID = "ArgDeleteSid";
    public static final String ARG_BUILD_NUMBER = "ArgBuildAndroid";
    public static final String ARG_PUSHED_URL = "ArgPushedUrl";

    /**
     * One Timer per selected page. Each selection cancels the old one, so only the page left on
     * screen for two seconds gets marked.
     */
    Timer mRefreshTimer;
    MarkStoryTimerTask markStoryTask;

    IxvotecSettings mSettings;

    protected ViewPager2 mPager;
    protected ScreenSlidePagerAdapter mViewPagerAdapter;
    /**
     * Null until the database task or the pushed-story broadcast fills it. setupViewPager and the
     * adapter index into it.
     */
    protected List<Post> mPosts;
    /**
     * mCurrentPagePosition is written on the main thread and read later by the timer thread in
     * markPostAsRead.
     */
    int mStartPosition, mCatFlags, mCurrentPagePosition;
    String mPostId;
    boolean mStoryIsPushed, mIsHuaweiPushed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

        mSettings = new IxvotecSettings(this);
        mStoryIsPushed = false;

        // Defaults used when the launch is not pushed. A deleteSid of "0" makes
        // handledPushedMessage skip deletion.
        String deleteSid = "0", pushedUrl = "";
        int buildNumber = 0;
        Bundle extras = getIntent().getExtras();
        // If the launch has no extras, the first getString throws. The exception is caught,
        // leaving mPostId null, mCatFlags 0 and both push flags false.
        try {
            mPostId = extras.getString(ARG_STORY_ID);
            mCatFlags = extras.getInt(ARG_CATFLAGS);
            mStoryIsPushed = extras.getBoolean(ARG_STORY_PUSHED, false);
            mIsHuaweiPushed = extras.getBoolean(ARG_HUAWEI_PUSH, false);
            if (mIsHuaweiPushed) {
                deleteSid = extras.getString(ARG_DELETE_SID);
                buildNumber = extras.getInt(ARG_BUILD_NUMBER);
                pushedUrl = extras.getString(ARG_PUSHED_URL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any category value other than Post.CAT_ARTICLE gets the products title.
        if (mCatFlags == Post.CAT_ARTICLE) {
            setTitle(getString(R.string.settings_screen_articles));
        } else {
            setTitle(getString(R.string.settings_screen_products));
        }
        setContentView(R.layout.activity_detail_screenslide);

        // Must follow setContentView, because loadAds looks up the ad view in that layout.
        loadAds();

        if (mIsHuaweiPushed) {
            handledPushedMessage(deleteSid, buildNumber, pushedUrl);
        } else {
            new AsyncTaskFetchPosts().execute(mCatFlags);
        }
    }

    private class AsyncTaskFetchPosts extends AsyncTask<Integer, Void, List<Post>> {
        @Override
        protected List<Post> doInBackground(Integer... cats) {
            List<Post> posts = null;
            try {
                // Only the first category argument is used. The query result, or null if it
                // throws, goes to onPostExecute on the main thread.
                int cat = cats[0];
                posts = PostsDatabase.getInstance(getApplicationContext()).postDao().postsForCategory(cat);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return posts;
        }

        @Override
        protected void onPostExecute(List<Post> posts) {
            super.onPostExecute(posts);
            mPosts = posts;
            setupViewPager();
        }
    }

    private void setupViewPager() {
        // A linear scan for the requested SID. For example, with SIDs [a, b, c] and mPostId "b",
        // the start is 1. With no match, mStartPosition keeps its old value, 0 on first use, so
        // the first page opens.
        for (int i = 0; i < mPosts.size(); i++) {
            if (mPosts.get(i).getSid().equals(mPostId)) {
                mStartPosition = i;
                break;
            }
        }

        mViewPagerAdapter = getPagerAdapter();
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mViewPagerAdapter);
        mPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        // Keeps two pages on each side of the current one built.
        mPager.setOffscreenPageLimit(2);
        RecyclerViewUtils.enforceSingleScrollDirection(RecyclerViewUtils.getRecyclerView(mPager));
        mPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                Log.e(TAG, "onPageSelected - " + String.valueOf(position));
                Log.e(TAG, "   Post ID: " + mPosts.get(position).getSid() + " => '" + mPosts.get(position).getTitle() + "'");

                // Cancels the pending mark for the previous page. For example, if the user reaches
                // page 3 and swipes to 4 after one second, page 3 is never marked and page 4 is
                // marked two seconds after it was selected.
                if (markStoryTask != null) {
                    markStoryTask.cancel();
                    mRefreshTimer.cancel();
                }
                markStoryTask = new MarkStoryTimerTask();
                mRefreshTimer = new Timer();
                // Stored before scheduling because the timer thread reads it when it fires.
                mCurrentPagePosition = position;
                mRefreshTimer.schedule(markStoryTask, 2000);
            }
        });
        // Jumps to the requested story without a scroll animation.
        mPager.setCurrentItem(mStartPosition, false);
    }

    @Override
    protected void onDestroy() {
        // The read timer and a pending pushed-story fetch end with the screen.
        if (mRefreshTimer != null) {
            mRefreshTimer.cancel();
        }
        // Removes the pushed-story receiver in case the broadcast never arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mStoryFetchedMessageReceiver);
        super.onDestroy();
    }

    /**
     * Subclasses can override this to supply a different adapter.
     */
    protected ScreenSlidePagerAdapter getPagerAdapter() {
        return new ScreenSlidePagerAdapter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    private class MarkStoryTimerTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's own thread, so the database write below happens off the main
            // thread.
            markPostAsRead(true);
        }
    }

    /**
     * Uses the page current when the timer fires. It marks that post read in the database, then
     * logs a SELECT_ITEM event with its SID and title.
     */
    private void markPostAsRead(boolean isFromTimer) {
        Log.d(TAG, "   Marking " + mPosts.get(mCurrentPagePosition).getSid() + " as read");
        String postId = mPosts.get(mCurrentPagePosition).getSid();
        PostsDatabase.getInstance(this).postDao().setPostRead(postId);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, postId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, mPosts.get(mCurrentPagePosition).getTitle());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_ITEM, bundle);
    }

    protected class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {
            // Each page is a fresh fragment built from the post at that index. The page count
            // follows mPosts.size().
            return ArticleDetailPageFragment.create(mPosts.get(position));
        }

        @Override
        public int getItemCount() {
            return mPosts.size();
        }
    }

    protected void loadAds() {
        final AdView adView = findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d(TAG, "Ad loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError errorCode) {
                // Code to be executed when an ad request fails.
                String causeMessage = errorCode.getCause() != null ? errorCode.getCause().getMessage() : errorCode.getMessage();
                // Logs the cause's message when there is a cause, otherwise the error's own
                // message, followed by the numeric error code.
                Log.d(TAG, "Ad FAILED to load " + causeMessage + " | " + errorCode.getCode());
            }

            @Override
            public void onAdOpened() {
                Log.d(TAG, "onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Log.d(TAG, "onAdClicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "onAdClosed");
            }

        });

        // Admin users get no ad and no ad request. Everyone else gets a default request.
        if (mSettings.isAdmin()) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private BroadcastReceiver mStoryFetchedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters first, so only the first broadcast after registration is handled.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(mStoryFetchedMessageReceiver);
            Bundle bundle = intent.getExtras();
            ArrayList<Post> posts = bundle.getParcelableArrayList("POSTS");

            Log.d(TAG, "Received " + posts.size() + " stories");
            // Only exactly one story is accepted. Zero or several are logged and ignored, and no
            // pager is built.
            if (posts.size() == 1) {
                // The story is saved on a separate thread, and the pager setup below does not wait
                // for the save.
                new Thread(() -> {
                    PostsDatabase.getInstance(context).postDao().saveAll(posts);
                }).start();

                String postId = posts.get(0).getSid();
                Log.d(TAG, String.format("... received notification that content has been fetched for SID %s (pushed sid %s", postId, mPostId));
                // The story is shown only if it is the pushed SID. mPosts then holds that one
                // post, so the pager has a single page.
                if (mPostId.equals(postId)) {
                    mPosts = posts;
                    setupViewPager();
                }
            } else {
                Log.d(TAG, "Post size is either zero or > 1");
            }
        }
    };

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Back pressed");
        // For a pushed story there may be nothing behind this screen. So back starts
        // SettingsActivity on the articles content, and the flags clear the current task.
        if (mStoryIsPushed) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "articles");

            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }

    private void handledPushedMessage(String deleteSid, int buildNumber, String pushedUrl) {
        // Deletion is skipped for null, for "0", and for any value containing "%".
        if( deleteSid != null && !deleteSid.equals("0") && !deleteSid.contains("%")) {
            PostsDatabase.getInstance(this).postDao().deletePostWithId(deleteSid);
            Log.d(TAG, "Deleted SID " + deleteSid);
        }
        // A NullPointerException while storing the build number is printed, and the fetch still
        // goes ahead.
        try {
            IxvotecSettings settings = new IxvotecSettings(this);
            settings.setLatestAppBuild(buildNumber);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Registered before the service starts, so its reply cannot arrive unheard. The filter's
        // action matches the one passed below as EXTRA_FETCHED_NOTIFY.
        LocalBroadcastManager.getInstance(this).registerReceiver(mStoryFetchedMessageReceiver, new IntentFilter(FetchArticlesService.MSG_PUSHED_STORY_FETCHED));
        Intent fetchPostsIntent = new Intent(this, FetchArticlesService.class);
        fetchPostsIntent.putExtra(FetchArticlesService.EXTRA_FEED_URL, pushedUrl);
        fetchPostsIntent.putExtra(FetchArticlesService.EXTRA_CHECK_LAPSE, false);
        fetchPostsIntent.putExtra(FetchArticlesService.EXTRA_PUSHED_SID, mPostId);
        fetchPostsIntent.putExtra(FetchArticlesService.EXTRA_FETCHED_NOTIFY, FetchArticlesService.MSG_PUSHED_STORY_FETCHED);
        startService(fetchPostsIntent);
    }
}
