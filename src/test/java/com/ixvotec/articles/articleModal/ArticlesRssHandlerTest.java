/*
 * Builds small RSS documents in memory, runs them through a SAX parser with ArticlesRssHandler as
 * the content handler, and checks the Post list the handler collects. The item helper writes one
 * feed entry, parse wraps the entries in an rss/channel root, and repeat builds long descriptions
 * for the excerpt rules. One test pins the sid, the date format, the category flags, the excerpt
 * cutting and the video flag. The other expects the handler to stop the parse once it has
 * collected 100 items.
 */
package com.ixvotec.articles.articleModal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

@RunWith(RobolectricTestRunner.class)
public class ArticlesRssHandlerTest {

    /**
     * Only the guid, category, description and content vary. The guid ends in "?p=" plus the given
     * id, and the tests expect that trailing id as the post's sid. Content sits in a CDATA
     * section, so raw HTML such as an iframe tag needs no escaping.
     */
    private static String item(String guid, String category, String description, String content) {
        return "<item><title>T" + guid + "</title><guid>https://app-backend.example/?p=" + guid + "</guid>"
                + "<pubDate>Tue, 29 Sep 2015 12:40:09 +0000</pubDate><category>" + category + "</category>"
                + "<description>" + description + "</description>"
                + "<content:encoded><![CDATA[" + content + "]]></content:encoded></item>";
    }

    private static List<Post> parse(String items, boolean expectLimit) throws Exception {
        // The root declares the content namespace, so the content:encoded element in each item is
        // namespace-bound and the document parses.
        String rss = "<rss xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>" + items + "</channel></rss>";
        ArticlesRssHandler handler = new ArticlesRssHandler();
        // expectLimit tells whether the handler is expected to abort the parse by throwing a
        // SAXException. The stories it gathered before aborting are still returned below, which is
        // how the limit test sees exactly 100 posts.
        try {
            SAXParserFactory.newInstance().newSAXParser()
                    .parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)), handler);
            // Reaching this line means the parse ran to the end. That is a failure when the item
            // limit was expected to stop it.
            assertFalse("the item limit stops the parse", expectLimit);
        } catch (SAXException e) {
            // Any SAXException fails the test, with its text as the message, unless the limit was
            // expected.
            if (!expectLimit) {
                fail(e.toString());
            }
        }
        return handler.getStories();
    }

    private static String repeat(String s, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(s);
        }
        return out.toString();
    }

    @Test
    public void itemsBecomePostsByTheFeedRules() throws Exception {
        // The expected time 12:40:09 matches the feed's +0000 stamp only when the default zone is
        // UTC. The zone is restored in finally so later tests keep the JVM's own zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            String longNoPeriod = repeat("word ", 50) + "end.";                 // first period at 253
            String longSentence = repeat("x", 60) + ". " + repeat("y", 200);     // first period at 60
            String shortSentence = "Hi. " + repeat("z", 250);                    // first period at 2
            List<Post> posts = parse(
                    item("101", "Product Page", longNoPeriod, "<p>text</p>")
                    + item("102", "News", longSentence, "<iframe src=\"https://www.youtube.com/embed/abc\"></iframe>")
                    + item("103", "News", shortSentence, "<p>plain</p>")
                    + "<item><guid>https://app-backend.example/?p=104</guid><category>Product Page</category></item>", false);
            assertEquals(4, posts.size());
            Post product = posts.get(0);
            assertEquals("101", product.getSid());
            assertEquals("2015-09-29 12:40:09", product.getPubDate());
            // A "Product Page" category is expected to give CAT_PRODUCT, and "News" to give
            // CAT_ARTICLE.
            assertEquals(Post.CAT_PRODUCT, product.getCatFlags());
            // The first period comes at 253, too late to use. The first 200 characters are forty
            // "word " repeats. The expected excerpt is those characters without the trailing
            // space, which is 199 characters, followed by " ...".
            assertEquals(repeat("word ", 39) + "word ...", product.getExcerpt());

            assertEquals(Post.CAT_ARTICLE, posts.get(1).getCatFlags());
            // The first period comes at 60, so the excerpt is expected to be the first sentence up
            // to and including that period: 61 characters.
            assertEquals(repeat("x", 60) + ".", posts.get(1).getExcerpt());
            // An iframe embed in the content is expected to set the video flag. The plain
            // paragraph in the next item leaves it false.
            assertTrue(posts.get(1).getHasVideo());
            // The period at index 2 ends a sentence only "Hi." long, and it is not used. The
            // expected excerpt is the first 100 characters plus " ...".
            assertEquals(shortSentence.substring(0, 100) + " ...", posts.get(2).getExcerpt());
            assertFalse(posts.get(2).getHasVideo());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void parsingStopsAtTheHundredthItem() throws Exception {
        StringBuilder items = new StringBuilder();
        // There are 105 items with sids 0 to 104, five past the limit.
        for (int i = 0; i < 105; i++) {
            items.append(item(String.valueOf(i), "News", "short", "<p>c</p>"));
        }
        List<Post> posts = parse(items.toString(), true);
        assertEquals(100, posts.size());
        // The last kept post has sid 99. Items are therefore kept in feed order, and the ones
        // after the hundredth are dropped.
        assertEquals("99", posts.get(99).getSid());
    }
}
