/*
 * Drives the story reader under Robolectric: feed posts are fetched and saved,
 * ArticleDetailActivity opens on one story id, and the pager's current ArticleDetailPageFragment
 * is found by its fragment tag. Tests then inspect the HTML loaded into its WebView, the share and
 * text-size actions, read-aloud, how the WebViewClient routes links, YouTube id extraction,
 * template rules and the single-axis drag rule of RecyclerViewUtils. Several tests sleep, because
 * their results are only visible after real time passes.
 */
package com.ixvotec.articles;

import static com.talvatix.sellinam.AppTestSupport.ARTICLES;
import static com.talvatix.sellinam.AppTestSupport.database;
import static com.talvatix.sellinam.AppTestSupport.fetch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvotec.articles.articleModal.Post;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
    }

    private ArticleDetailActivity openStory(String sid) throws Exception {
        // Unlike startStory, this also runs the 20 settle rounds, which can sleep for about 3 s.
        // It therefore suits tests that need a settled page but not those that time the two-second
        // read mark.
        ArticleDetailActivity activity = startStory(sid);
        AppStarter.runUntilIdle();
        return activity;
    }

    /** Starts the reader and waits only until its pages are set up. */
    private ArticleDetailActivity startStory(String sid) throws Exception {
        List<Post> posts = fetch(ARTICLES, false, "").getParcelableArrayList("POSTS");
        database().postDao().saveAll(posts);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.talvatix.sellinam.ArticleDetailActivity.class);
        intent.putExtra("ArgStoryId", sid);
        intent.putExtra("ArgCatFlags", 0);
        return showPages(Robolectric.buildActivity(com.talvatix.sellinam.ArticleDetailActivity.class, intent).setup().get());
    }

    private static ArticleDetailActivity showPages(ArticleDetailActivity activity) throws Exception {
        // Polls at most 40 times, 25 ms apart (about 1 s), idling the main looper each time. It
        // returns as soon as the pager exists and its current page fragment is attached, and may
        // return without one.
        for (int i = 0; i < 40 && (activity.mPager == null || page(activity) == null); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static ArticleDetailPageFragment page(ArticleDetailActivity activity) {
        // FragmentStateAdapter tags each fragment "f" plus its item id, which by default equals
        // the position, so this finds the page now shown.
        return (ArticleDetailPageFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("f" + activity.mPager.getCurrentItem());
    }

    private static String html(WebView webView) {
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readerShowsTheChosenStoryAndMarksItReadAfterTwoSeconds() throws Exception {
        ArticleDetailActivity activity = startStory("1003");
        // Story 1003 is the third of the four feed posts, so the pager opens at position 2.
        assertEquals(2, activity.mPager.getCurrentItem());
        assertEquals(4, activity.mPager.getAdapter().getItemCount());
        String html = html(page(activity).webView);
        assertTrue(html.contains("<h1 class=\"title\">Chennai book fair opens</h1>"));
        assertTrue(html.contains("<div class=\"byline\">Meena K | </div>"));
        // The byline ends in a separator with nothing after it, and the date reads as weekday,
        // short month, day and year.
        assertTrue(html.contains("<div class=\"date\">Tuesday, Dec 8, 2026</div>"));
        assertTrue(html.contains("href=\"https://app-backend.example/story/1003\""));
        assertTrue(html.contains("sellinam_iphone.css"));

        assertFalse(database().postDao().postWithId("1003").isStoryRead());
        // startStory was used so no settling sleeps pass before the unread check. Sleeping 2.6 s
        // leaves margin over the two seconds, and the neighbouring story stays unread.
        Thread.sleep(2600);
        assertTrue(database().postDao().postWithId("1003").isStoryRead());
        assertFalse(database().postDao().postWithId("1002").isStoryRead());
    }

    private static Intent share(ArticleDetailActivity activity, String label) {
        // Opens the share choice for the page now shown. The dialog has two entries, so of the
        // three installed apps the unknown one is left out.
        page(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(label)) {
                list.performItemClick(null, i, i);
            }
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pageActionsShareToKnownAppsAndScaleTheText() throws Exception {
        AppTestSupport.installSharingApp("com.whatsapp", "WhatsApp");
        AppTestSupport.installSharingApp("com.google.android.gm", "Gmail");
        AppTestSupport.installSharingApp("org.example.unknown", "Unknown");
        ArticleDetailActivity activity = openStory("1001");

        Intent chat = share(activity, "WhatsApp");
        assertEquals("com.whatsapp", chat.getComponent().getPackageName());
        // The shared text is the title, a blank line and the story's web address.
        assertEquals("Monsoon arrives early in the south\n\nhttps://app-backend.example/story/1001",
                chat.getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = share(activity, "Gmail");
        assertEquals(activity.getString(R.string.share_story_from), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.read_this_story_in)));

        ArticleDetailPageFragment page = page(activity);
        IxvotecSettings settings = new IxvotecSettings(activity);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_text_size_up));
        assertEquals(110, settings.getStoryViewTextZoom());
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_text_size_up));
        // Each step up multiplies the zoom by 1.1, as these numbers show: 100, 110, 121. The new
        // value is saved and applied to the page's WebView.
        assertEquals(121, settings.getStoryViewTextZoom());
        assertEquals(121, page.webView.getSettings().getTextZoom());
        settings.setStoryViewTextZoom(100);
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_text_size_down));
        // Resetting to 100 first gives the step down a known start: 100 × 0.9 = 90.
        assertEquals(90, settings.getStoryViewTextZoom());
        for (int i = 0; i < 40; i++) {
            page.onOptionsItemSelected(new RoboMenuItem(R.id.action_text_size_down));
        }
        int smallest = settings.getStoryViewTextZoom();
        page.onOptionsItemSelected(new RoboMenuItem(R.id.action_text_size_up));
        // Forty steps down reach a lower bound that stays above zero, and a step up from that
        // bound still raises the zoom.
        assertTrue("from " + smallest, smallest > 0 && settings.getStoryViewTextZoom() > smallest);
    }

    @Test
    public void readAloudFromTheMenuStartsSolvanWithTheStory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.talvatix.sellinam.ArticleListActivity.class);
        intent.putExtra("content_type", "articles");
        AppCompatActivity list = Robolectric.buildActivity(com.talvatix.sellinam.ArticleListActivity.class, intent).setup().get();
        AppStarter.runUntilIdle();
        RecyclerView rows = list.findViewById(R.id.list_rv);
        // Clicking the first row yields the intent the list itself builds, so the reader is
        // reached as a user would reach it.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ArticleDetailActivity activity = showPages(Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_read_aloud));
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.talvatix.sellinam.SolvanActivity.class.getName(), read.getComponent().getClassName());
        // STORY_CONTENT carries the title, a newline, then the story's HTML content.
        assertEquals("Monsoon arrives early in the south\n<p>The monsoon reached the coast three days early this year.</p>",
                read.getStringExtra("STORY_CONTENT"));
    }

    @Test
    public void linksOpenStoriesStoresAndVideos() throws Exception {
        ArticleDetailActivity activity = openStory("1001");
        WebView webView = page(activity).webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A link with the back-to-story scheme is handled by reloading the story's own HTML.
        assertTrue(client.shouldOverrideUrlLoading(webView, "sellinambacktostory://story"));
        assertTrue(html(webView).contains("Monsoon arrives early"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://app-backend.example/story/1003"));
        // The linked story is started only after a short wait, so the test sleeps before reading
        // the started reader intent for story 1003.
        Thread.sleep(500);
        Intent linked = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), linked.getComponent().getClassName());
        assertEquals("1003", linked.getStringExtra("ArgStoryId"));

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.app-backend.example/story/7777"));
        Thread.sleep(500);
        // A story link on the www host, here with an id outside the feed, is started with its URL
        // as data rather than as a story id.
        assertEquals("https://www.app-backend.example/story/7777", shadowOf(activity).getNextStartedActivity().getDataString());

        for (String store : new String[]{"https://play.google.com/store/apps/details?id=x", "https://appgallery.huawei.com/app/1"}) {
            assertTrue(client.shouldOverrideUrlLoading(webView, store));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(store, view.getDataString());
        }

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=abc123"));
        // While Robolectric does not check that intents resolve, a watch link becomes a
        // vnd.youtube: intent carrying the video id.
        assertEquals("vnd.youtube:abc123", shadowOf(activity).getNextStartedActivity().getDataString());
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Only a browser for https is registered, so the same link
        // falls back to the web URL.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=abc123"));
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/elsewhere"));
    }

    @Test
    public void youTubeIdsAreFoundByEachPattern() {
        assertEquals("aaa", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("https://www.youtube.com/watch?v=aaa&t=1"));
        assertEquals("bbb", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("src=\"https://www.youtube.com/embed/bbb?rel=0\""));
        assertEquals("ccc", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("youtube.com/v/ccc/"));
        assertEquals("ddd", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("https://youtu.be/ddd?x"));
        assertEquals("eee", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("youtube.com/verify_age?next_url=/watch%3Fv%3Deee&"));
        // A short link with nothing after the id yields an empty string, as does a non-YouTube
        // site.
        assertEquals("", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("https://youtu.be/fff"));
        assertEquals("ggg", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("<iframe src=\"https://www.youtube.com/embed/ggg\" width=\"560\"></iframe>"));
        assertEquals("", ArticleDetailPageFragment.getYouTubeVideoIdFromContent("https://vimeo.com/123/"));
    }

    private static String pageHtml(Post post) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ArticleDetailPageFragment fragment = ArticleDetailPageFragment.create(post);
        FrameLayout container = new FrameLayout(host);
        container.setId(android.R.id.custom);
        host.setContentView(container);
        // commitNow creates the fragment's view at once, so its WebView has loaded the page when
        // html() reads it. The container's android.R.id.custom id gives the transaction a view to
        // add into.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        return html(fragment.webView);
    }

    private static Post post(String content, String pubDate, int catFlags, String excerpt) {
        Post post = new Post("p", "Title", content);
        post.setAuthor("Author");
        post.setPubDate(pubDate);
        post.setCatFlags(catFlags);
        post.setExcerpt(excerpt);
        post.setWebUrl("https://app-backend.example/story/p");
        return post;
    }

    @Test
    public void templateRules() {
        StringBuilder content = new StringBuilder("<div style=\"margin:0\">dropped</div>kept");
        for (int i = 0; i < 11; i++) {
            // Eleven embedded YouTube iframes, v0 to v10, expose the cut-off checked below.
            content.append("\n<iframe width=\"560\" src=\"https://www.youtube.com/embed/v").append(i).append("?a=1\" allowfullscreen></iframe>");
        }
        String html = pageHtml(post(content.toString(), "2020-01-05 14:30:00", 0, ""));
        assertFalse(html.contains("dropped"));
        // The first ten iframes each become a video box with a thumbnail image and a watch link,
        // with &nbsp; after the preceding text; the eleventh stays an iframe.
        assertTrue(html.contains("<div class=\"content\">kept\n&nbsp;<div class=\"videobox\"><img src=\"https://img.youtube.com/vi/v0/sddefault.jpg\" class=\"center\"><a href=\"https://www.youtube.com/watch?v=v0\"></a></div>"));
        assertTrue(html.contains("watch?v=v9\""));
        assertTrue(html.contains("<iframe width=\"560\" src=\"https://www.youtube.com/embed/v10?a=1\" allowfullscreen></iframe>"));
        assertTrue(html.contains("<div class=\"date\">Sunday, Jan 5, 2020</div>"));

        String product = pageHtml(post("<p>x</p>", "2020-01-05 14:30:00", 1, "<p>Type <b>Tamil</b> fast</p>"));
        // For a product (category flag 1), the byline is the excerpt with its tags stripped, and
        // the date is left empty.
        assertTrue(product.contains("<div class=\"byline\">Type Tamil fast</div>"));
        assertTrue(product.contains("<div class=\"date\"></div>"));

        assertTrue(pageHtml(post("<p>x</p>", "yesterday", 0, "")).contains("<div class=\"date\"></div>"));

        // The night qualifier switches the page to the dark style sheet.
        RuntimeEnvironment.setQualifiers("+night");
        assertTrue(pageHtml(post("<p>x</p>", "yesterday", 0, "")).contains("sellinam_iphone_dark.css"));
    }

    private static MotionEvent event(long down, int action, float x, float y) {
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private static int dragState(float toX, float toY) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
                FrameLayout item = new FrameLayout(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(300, 300));
                return new RecyclerView.ViewHolder(item) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        RecyclerViewUtils.enforceSingleScrollDirection(list);
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(list);
        // ORing in 0x40000000, the MeasureSpec.EXACTLY mode, fixes the list at 300 by 300 pixels.
        list.measure(300 | 0x40000000, 300 | 0x40000000);
        list.layout(0, 0, 300, 300);
        long down = SystemClock.uptimeMillis();
        // The touch goes down at the centre and one move follows, so the state after that move
        // shows whether the enforcer let the drag stand.
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, 150, 150));
        list.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, toX, toY));
        return list.getScrollState();
    }

    @Test
    public void dragKeepsTheAxisItStartedAlong() {
        // From (150,150) to (50,160): dx = -100 and dy = 10, along the list's axis, so the drag
        // stays.
        assertEquals(RecyclerView.SCROLL_STATE_DRAGGING, dragState(50, 160));
        // To (110,290): dx = -40 and dy = 140, mostly across the axis, so the scroll is stopped
        // and the list is idle.
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, dragState(110, 290));
    }
}
