/*
 * Exercises the story lists under Robolectric: the articles and products list activities, the
 * fetch that merges feed items with stored posts, the per-feed refresh timer, ad rows, status
 * glyphs and PostDao queries. Rows are read by binding each adapter position to a new view holder,
 * so every row is seen regardless of screen size.
 */
package com.ixvotec.articles;

import static com.talvatix.sellinam.AppTestSupport.ARTICLES;
import static com.talvatix.sellinam.AppTestSupport.PRODUCTS;
import static com.talvatix.sellinam.AppTestSupport.database;
import static com.talvatix.sellinam.AppTestSupport.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.articles.articleModal.PostDao;
import com.ixvotec.settings.IxvotecSettings;
import com.talvatix.sellinam.AppTestSupport;
import com.talvatix.sellinam.R;
import com.talvatix.sellinam.start.AppStarter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleListTest {
    /**
     * Glyphs appended after a title in the order VIDEO, CAMERA, STAR, UNREAD; UNREAD carries its
     * own leading space and marks unread posts.
     */
    private static final String VIDEO = "\uef60", CAMERA = "\uef61", STAR = "\uf0ab", UNREAD = " \uD83D\uDD36";

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    private List<String> rowsOf(String contentType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.talvatix.sellinam.ArticleListActivity.class);
        intent.putExtra("content_type", contentType);
        com.talvatix.sellinam.ArticleListActivity activity =
                Robolectric.buildActivity(com.talvatix.sellinam.ArticleListActivity.class, intent).setup().get();
        // Settles the main looper and started services so the fetched feed has reached the adapter
        // before rows are read.
        AppStarter.runUntilIdle();
        RecyclerView list = activity.findViewById(R.id.list_rv);
        return titles((ArticlesViewAdapter) list.getAdapter());
    }

    private static List<String> titles(ArticlesViewAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // A detached parent is enough for createViewHolder to inflate a row. Ad rows have an empty
        // title, which is why they appear as empty strings in the expected lists.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ArticlesViewAdapter.PostViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            titles.add(holder.mTxtTitle.getText().toString());
        }
        return titles;
    }

    @Test
    public void articlesListShowsTheFeedNewestFirstWithAds() throws Exception {
        List<String> rows = rowsOf("articles");
        // Newest first, with ad rows second and fifth; all four posts are unread, so each title
        // ends in UNREAD.
        assertEquals(Arrays.asList(
                "Monsoon arrives early in the south" + UNREAD, "",
                "Tamil keyboard tips for new users" + VIDEO + UNREAD,
                "Chennai book fair opens" + UNREAD, "",
                "A short film on Kolam art" + VIDEO + UNREAD), rows);
        // Opening the list also stored the four articles under category 0, while the products test
        // below leaves that category empty.
        assertEquals(4, database().postDao().postsForCategory(0).size());
    }

    @Test
    public void productsListShowsTheProductsFeed() throws Exception {
        List<String> rows = rowsOf("products");
        assertEquals(Arrays.asList("Sellinam Keyboard" + UNREAD, "",
                "Solvan Reader" + VIDEO + UNREAD, "Sellinam Fonts" + UNREAD), rows);
        assertEquals(0, database().postDao().postsForCategory(0).size());
    }

    @Test
    public void refreshIntervalIsPerFeedAndShorterForAdmins() {
        IxvotecSettings settings = new IxvotecSettings(RuntimeEnvironment.getApplication());
        // The first check for a feed reports lapsed and records the time, so an immediate second
        // check does not.
        assertTrue(settings.timeHasLapsedForFeed(ARTICLES));
        assertFalse(settings.timeHasLapsedForFeed(ARTICLES));
        assertTrue("another feed has its own timer", settings.timeHasLapsedForFeed(PRODUCTS));

        long now = System.currentTimeMillis() / 1000;
        // The last fetch is kept in default SharedPreferences, in seconds, under a key made from
        // the feed path. 20 s ago is under the user interval and over the admin one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("Sellinam-/apps/feeds/articles.json-Lastfetch", now - 20).commit();
        assertFalse("30 s for a user", settings.timeHasLapsedForFeed(ARTICLES));
        settings.setAdmin(true);
        assertTrue("10 s for an admin", settings.timeHasLapsedForFeed(ARTICLES));
    }

    @Test
    public void onlyARequestWithTheCheckIsHeldBack() {
        // With the second argument true, a fetch straight after the first returns no posts; with
        // it false and a story id, only that story comes back.
        assertEquals(4, fetch(ARTICLES, true, "").getParcelableArrayList("POSTS").size());
        assertEquals(0, fetch(ARTICLES, true, "").getParcelableArrayList("POSTS").size());
        Bundle pushed = fetch(ARTICLES, false, "1003");
        List<Post> posts = pushed.getParcelableArrayList("POSTS");
        assertEquals(1, posts.size());
        assertEquals("1003", posts.get(0).getSid());
    }

    @Test
    public void fetchMergesStoredFlagsAndCountsInsertsAndUpdates() {
        PostDao dao = database().postDao();
        Post stored = new Post("1002", "old title", "old");
        stored.setStoryRead(true);
        stored.setStoryFavorite(true);
        // Stores one feed story beforehand with read and favourite set, so the fetch must count it
        // as an update, not an insert.
        dao.save(stored);

        Bundle result = fetch(ARTICLES, false, "");
        assertEquals(3, result.getInt("insertCount"));
        assertEquals(1, result.getInt("updateCount"));
        List<Post> posts = result.getParcelableArrayList("POSTS");
        // Index 1 is that story in feed order. It takes its title and video flag from the feed but
        // keeps both stored flags.
        Post merged = posts.get(1);
        assertEquals("Tamil keyboard tips for new users", merged.getTitle());
        assertTrue(merged.isStoryRead());
        assertTrue(merged.isStoryFavorite());
        assertTrue(merged.getHasVideo());
        assertFalse(posts.get(0).isStoryRead());
    }

    @Test
    public void badItemStopsTheParseAndNetworkFailureGivesAnEmptyList() {
        List<Post> posts = fetch("https://app-backend.example/apps/feeds/broken.json", false, "")
                .getParcelableArrayList("POSTS");
        assertEquals(1, posts.size());
        assertEquals("9001", posts.get(0).getSid());

        // An unreachable host still gives a bundle, with an empty list and zero inserts.
        Bundle failed = fetch("https://unreachable.invalid/apps/feeds/articles.json", false, "");
        assertEquals(0, failed.getParcelableArrayList("POSTS").size());
        assertEquals(0, failed.getInt("insertCount"));
    }

    private static List<Post> posts(int count) {
        List<Post> posts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Post post = new Post("s" + i, "T" + i, "");
            post.setStoryRead(true);
            posts.add(post);
        }
        return posts;
    }

    @Test
    public void adRowsFollowTheFirstPostAndEveryThird() {
        ArticlesViewAdapter adapter = new ArticlesViewAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(posts(1));
        assertEquals(Arrays.asList("T0", ""), titles(adapter));
        adapter.setData(posts(4));
        // Four posts give post, ad, post, post, ad, post, with the ad rows at adapter positions 1
        // and 4. One post is still followed by an ad, and no posts give no rows.
        assertEquals(Arrays.asList("T0", "", "T1", "T2", "", "T3"), titles(adapter));
        adapter.setData(posts(0));
        assertEquals(0, adapter.getItemCount());
    }

    @Test
    public void withAdsOffThereAreNoAdRows() {
        IxvotecSettings settings = new IxvotecSettings(RuntimeEnvironment.getApplication());
        settings.setSubscribed(true);
        ArticlesViewAdapter adapter = new ArticlesViewAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(posts(1));
        assertEquals(Arrays.asList("T0"), titles(adapter));
        // Subscription is turned off again so this case shows the admin flag alone also removes ad
        // rows.
        settings.setSubscribed(false);
        settings.setAdmin(true);
        adapter = new ArticlesViewAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(posts(4));
        assertEquals(Arrays.asList("T0", "T1", "T2", "T3"), titles(adapter));
    }

    @Test
    public void statusGlyphsComeInOrder() {
        Post post = new Post("g", "Title", "");
        post.setHasVideo(true);
        post.setPhotoNews(true);
        post.setStoryFavorite(true);
        ArticlesViewAdapter adapter = new ArticlesViewAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(new ArrayList<>(Arrays.asList(post, post)));
        assertEquals("Title" + VIDEO + CAMERA + STAR + UNREAD, titles(adapter).get(0));
    }

    @Test
    public void postDaoQueriesThatTheJobsUse() {
        PostDao dao = database().postDao();
        Post older = new Post("a", "Older", "");
        older.setPubDate("2026-01-01 10:00:00");
        Post newer = new Post("b", "Newer", "");
        newer.setPubDate("2026-02-01 10:00:00");
        Post product = new Post("c", "Product", "");
        product.setCatFlags(1);
        // The third post has category flag 1, so category 0 holds only the other two, newest
        // publication date first.
        dao.saveAll(Arrays.asList(older, newer, product));

        List<Post> articles = dao.postsForCategory(0);
        assertEquals("b", articles.get(0).getSid());
        assertEquals("a", articles.get(1).getSid());
        assertEquals(1, dao.postsForCategory(1).size());

        dao.setPostRead("a");
        assertTrue(dao.postWithId("a").isStoryRead());
        older.setTitle("Replaced");
        // saveAll replaces a row with an existing id instead of failing.
        dao.saveAll(Arrays.asList(older));
        assertEquals("Replaced", dao.postWithId("a").getTitle());
        dao.deletePostWithId("a");
        assertNull(dao.postWithId("a"));
    }
}
