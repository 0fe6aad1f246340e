/*
 * Downloads a JSON array of stories from a feed URL on the IntentService worker thread, turns each
 * entry into a Post, and sends the result back as a local broadcast. onHandleIntent copies the
 * request extras into fields and may skip the download when the settings say the feed was fetched
 * too recently. It then calls postNotification in every case, even with an empty list.
 * postNotification looks each story up in the posts database to carry over its read and favourite
 * flags, and counts stored stories against new ones.
 */
package com.ixvotec.articles;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.articles.articleModal.PostDao;
import com.ixvotec.articles.articleModal.PostsDatabase;
import com.ixvotec.settings.IxvotecSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class FetchArticlesService extends IntentService {

    // Broadcast actions for fetched stories
    public static final String MSG_STORIES_FETCHED = "com.talvatix.fetchstores.fetched";
    public static final String MSG_PUSHED_STORY_FETCHED = "com.talvatix.pushedstory.fetched";

    private static final String TAG = FetchArticlesService.class.getSimpleName();
    protected final static int MIN_TIME_BETWEEN_REFRESH = 20;

    /**
     * These are intent extra keys. The section id, category name, insert count and update count
     * keys are also reused in the result broadcast.
     */
    public static final String EXTRA_FETCHED_ITEMS = "fetchedItems";
    public static final String EXTRA_URI_STRING = "uriString";
    public static final String EXTRA_ITEMS_FETCHED = "itemsFetched";
    public static final String EXTRA_ITEMS_INSERTED = "insertCount";
    public static final String EXTRA_ITEMS_UPDATED = "updateCount";
    public static final String EXTRA_CHECK_LAPSE = "checktimelapse";
    public static final String EXTRA_CAT_NAME = "catName";
    public static final String EXTRA_CAT_LABEL = "catLabel";
    public static final String EXTRA_SECTION_ID = "sectionid";
    public static final String EXTRA_FEED_URL = "feedurl";
    public static final String EXTRA_PUSHED_SID = "pushedsid";
    public static final String EXTRA_FETCHED_NOTIFY = "fetchedNotification";
    // Database access object

    private PostDao postDao;

    /**
     * Request state copied from the current intent. IntentService handles one intent at a time on
     * its worker thread, so each request overwrites these fields before they are used.
     */
    protected String mPushedSid;
    protected String mCatName;
    protected String mCatLabel;
    protected String mFeedUrl;
    protected String mNotificationMesg;
    protected int mItemsFetched;
    protected int mInsertCount;
    protected int mUpdateCount;
    protected int mSectionId;
    protected Uri mCurrentUri;

    /**
     * The worker thread is named after this class.
     */
    public FetchArticlesService() {
        super(FetchArticlesService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The section id defaults to 0 when absent, and the string extras are null when absent.
        mSectionId = intent.getIntExtra(EXTRA_SECTION_ID, 0);
        mCatName = intent.getStringExtra(EXTRA_CAT_NAME);
        mCatLabel = intent.getStringExtra(EXTRA_CAT_LABEL);
        mFeedUrl = intent.getStringExtra(EXTRA_FEED_URL);
        mPushedSid = intent.getStringExtra(EXTRA_PUSHED_SID);
        mNotificationMesg = intent.getStringExtra(EXTRA_FETCHED_NOTIFY);
        mItemsFetched = 0;
        mInsertCount = 0;
        mUpdateCount = 0;

        // This defaults to false, so the lapse check runs only when the caller asks for it.
        boolean checkTimeLapse = intent.getBooleanExtra(EXTRA_CHECK_LAPSE, false);

        // Check if enough time has passed before allowing service to fetch
        IxvotecSettings ixvotecSettings = new IxvotecSettings(this);
        boolean okayToFetch = true;
        Log.i(TAG, "Checking lapse time for feed: " + mFeedUrl);
        // Only a request that asks for the check and whose feed was fetched too recently skips
        // the network; it still broadcasts an empty list.
        if (checkTimeLapse && !ixvotecSettings.timeHasLapsedForFeed(mFeedUrl)) {
            Log.i(TAG, "==> It's not time yet!");
            okayToFetch = false;
        } else {
            Log.i(TAG, "==> okay to fetch!");
        }
        // Holds the parsed feed items
        List<Post> postList = new ArrayList<>();

        if (okayToFetch) {

            Log.d(TAG, "Fetching stories from URL: " + mFeedUrl);

            try {
                // The connection is cast to HttpsURLConnection, so the feed URL must use https.
                // Any other scheme fails the cast, and the generic catch below logs it.
                URL url = new URL(mFeedUrl);
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.connect();
                // The body is decoded with the default charset and read line by line, with a
                // newline added after each line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();

                String line = null;
                while ((line = reader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }

                reader.close();

                // The whole body must be a JSON array of objects, and every field read below is
                // required. A missing key throws and stops parsing, but the posts already added
                // are kept and still broadcast.
                JSONArray articlesJsonArray = new JSONArray(stringBuilder.toString());

                for (int i = 0; i < articlesJsonArray.length(); i++) {
                    Post post = new Post();
                    JSONObject postJsonObject = articlesJsonArray.getJSONObject(i);
                    post.setSid(postJsonObject.getString("sid"));
                    post.setTitle(postJsonObject.getString("title"));
                    post.setContent(postJsonObject.getString("content"));
                    post.setAuthor(postJsonObject.getString("author"));
                    post.setPubDate(postJsonObject.getString("pubDate"));
                    post.setModDate(postJsonObject.getString("modDate"));
                    post.setTnailUrl(postJsonObject.getString("tnailUrl"));
                    post.setWebUrl(postJsonObject.getString("webUrl"));
                    post.setFullImageUrl(postJsonObject.getString("fullImageUrl"));
                    post.setExcerpt(postJsonObject.getString("excerpt"));
                    post.setCatFlags(postJsonObject.getInt("catFlags"));
                    post.setHasVideo(postJsonObject.getBoolean("hasVideo"));

                    // The pushed sid extra must be present. An empty string keeps every story, and
                    // any other value keeps only stories with that sid.
                    if (mPushedSid.length() > 0) {
                        if (mPushedSid.equals(post.getSid())) {
                            postList.add(post);
                        }
                    } else {
                        postList.add(post);
                    }
                }
            } catch (IOException e1) {
                // Connection and read failures land here. JSON and other failures land in the next
                // catch. Both fall through to the broadcast with whatever was parsed before the
                // failure.
                Log.e(TAG + " RSS Handler IO", e1.getMessage() + " >> " + e1.toString());
            } catch (Exception e) {
                Log.e(TAG + " Feed Fetch", e.toString());
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, String.format("Not time to fetch '%s' yet", mFeedUrl));
        }

        Log.d(TAG, "Posting notification");
        // The database lookups in postNotification also run on this worker thread.
        postNotification(postList);
    }

    void saveStories(List<Post> posts) {

    }
    /**
     * Sends the fetched posts, merged with their stored read and favourite state,
     * as a local broadcast.
     *
     * @param posts list of story items returned from the service
     */
    protected void postNotification(List<Post> posts) {
        Bundle bundle = new Bundle();

        List<Post> data = new ArrayList<>();
        int updateCount = 0;
        int insertCount = 0;
        // onHandleIntent always passes a list. A null argument still produces a broadcast, with no
        // posts and zero counts.
        if (posts != null) {
            // The DAO is obtained on each call and queried once per post by sid.
            postDao = PostsDatabase.getInstance(getApplicationContext()).postDao();

            for (Post feedPost : posts) {
                Post databasePost = postDao.postWithId(feedPost.getSid());
                if (databasePost != null) {
                    Log.d(TAG, String.format( "Sid : %s, Title: %s", databasePost.getSid(), feedPost.getTitle() ) );
                }
                // A fresh Post is built from the feed copy so the stored read and favourite flags
                // can be merged in.
                Post post = new Post(feedPost.getSid(), feedPost.getTitle(), feedPost.getContent());
                post.setAuthor(feedPost.getAuthor());
                post.setPubDate(feedPost.getPubDate());
                post.setModDate(feedPost.getModDate());
                post.setTnailUrl(feedPost.getTnailUrl());
                post.setStoryUpdated(feedPost.isStoryUpdated());
                post.setWebUrl(feedPost.getWebUrl());
                post.setFullImageUrl(feedPost.getFullImageUrl());
                post.setSearchTags(feedPost.getSearchTags());
                post.setCatFlags(feedPost.getCatFlags());
                post.setExcerpt(feedPost.getExcerpt());
                post.setHasVideo(feedPost.getHasVideo());

                // Stored posts keep their read and favourite flags and count as updates. New ones
                // start unread and not favourited, and count as inserts. Example: 5 feed posts
                // with 2 already stored give an updateCount of 2 and an insertCount of 3.
                if (databasePost != null) {
                    Log.d(TAG, "Story '" + feedPost.getTitle() + "' is already in the database");
                    post.setStoryRead(databasePost.isStoryRead());
                    post.setStoryFavorite(databasePost.isStoryFavorite());
                    updateCount++;
                } else {
                    Log.d(TAG, "Story '" + feedPost.getTitle() + "' is NOT in the database");
                    post.setStoryFavorite(false);
                    post.setStoryRead(false);
                    insertCount++;
                }

                Log.d(TAG, "Adding post " + post.getSid() + " PubDate: " + post.getPubDate() + " Title: '" + post.getTitle() + "' in section " + post.getSectionId() + " with catflags " + post.getCatFlags() );

                // Nothing is written to the database here. The merged copies go out only in the
                // broadcast.
                data.add(post);

            }
        }

        Log.d(TAG, "Posting notification for " + mCatName + " which has " + data.size() + " posts");

        // data is created as an ArrayList above, so the cast holds. Receivers read the posts under
        // the key POSTS.
        bundle.putParcelableArrayList("POSTS", (ArrayList<? extends Parcelable>) data);
        bundle.putInt(EXTRA_SECTION_ID, mSectionId);
        bundle.putString(EXTRA_CAT_NAME, mCatName);
        bundle.putInt(EXTRA_ITEMS_INSERTED, insertCount);
        bundle.putInt(EXTRA_ITEMS_UPDATED, updateCount);
        // The action is whatever the request passed in the notification extra, so only receivers
        // registered for that action get the result.
        Intent i = new Intent(mNotificationMesg);
        i.putExtras(bundle);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Local broadcasts are delivered only within this app's process.
        localBroadcastManager.sendBroadcast(i);
    }

}
