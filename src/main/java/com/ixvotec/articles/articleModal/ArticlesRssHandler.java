/*
 * Turns an RSS feed, delivered as SAX callbacks, into a list of Post objects. startElement
 * replaces the shared text buffer chars and captures the media:content url attribute, characters
 * fills the buffer, and endElement copies the buffered text into the field of curStory that
 * matches the closing tag, cleaning content:encoded and shortening description along the way. When
 * an item closes, curStory is appended to stories and replaced by a fresh Post, so one item's
 * fields never carry into the next. getStories returns the list built so far, which still holds
 * the parsed items when the 100-story limit aborts parsing.
 */
package com.ixvotec.articles.articleModal;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ArticlesRssHandler extends DefaultHandler {
    private static final String TAG = "ArticlesRssHandler";
    private static final String kTagItem = "item";
    private static final String kTagDescription = "description";
    private static final String kTagLink = "link";
    private static final String kTagTnUrl = "media:thumbnail"; // thumbnail
    private static final String kTagImageUrl = "media:content"; // fullsize image
    private static final String kTagTitle = "title";
    private static final String kTagCategory = "category";
    private static final String kTagContent = "content:encoded";
    private static final String kTagGuid = "guid";
    private static final String kTagPubDate = "pubDate";
    private static final String kTagAuthor = "dc:creator";
    private static final String kTagModDate = "modified";

    /**
     * Parsing is stopped by an exception once this many items have been added; see the end of
     * endElement.
     */
    private static final int STORIES_LIMIT = 100;

    /**
     * The first Post relies on catFlags defaulting to 0, which equals Post.CAT_ARTICLE, while
     * later ones set it when reset. Elements with matching names outside an item, such as the
     * channel's own title, also write into this object until the item's own values replace them.
     */
    private Post curStory = new Post();
    private List<Post> stories = new ArrayList<Post>();
    private int currentSectionId;
    private int storiesAdded = 0;

    /**
     * SAX may split one text node over several characters calls, so pieces are appended here.
     * startElement replaces the buffer, so the start of a child element discards any text read
     * before it.
     */
    StringBuffer chars = new StringBuffer();
    private String mFullImageUrlFromStory = "";
    /**
     * Holds the url attribute of the latest media:content in the current item. If an item has
     * several, the last one wins, and the field is cleared after each item.
     */
    private String mFullImageUrlFromTag = "";

    /**
     * Matches an anchor wrapping an img tag. Like the other patterns here it is compiled without
     * DOTALL, so . does not cross line breaks and a tag split over lines will not match.
     */
    private Pattern mImageRegexPattern = Pattern.compile("<a.*?>\\s*<img.*?>\\s*</a>");
    /**
     * Takes text from "http:" up to the next double quote, which pulls the first http URL value
     * out of the matched HTML; an https URL does not match.
     */
    private Pattern mImgUrlRegexPattern = Pattern.compile("http:.[^\"]*");
    private Pattern mFbCommentsPattern = Pattern.compile("<!-- Facebook Comments Plugin for WordPress.+?</div>");
    private Pattern mBlankSpacePattern = Pattern.compile("</p>\\s(<p>&nbsp;</p>\\s){0,15}(\\s){0,4}<div class='yarpp-related-rss'>");
    private Pattern mPostAppearedPattern = Pattern.compile("<p>The post .+appeared first on .+</p>");
    private Pattern mAppStoreRegexPattern = Pattern.compile("<figure .+apps.apple.com.+</figure>");

    /**
     * Returns the field itself, so further parsing with the same handler keeps adding to the list
     * the caller holds.
     */
    public List<Post> getStories() {
        Log.i(TAG, "Returning " + storiesAdded + " stories");
        return stories;
    }

    @Override
    public void startElement(String uri, String name, String qName, Attributes atts) {
        // Clear the characters buffer each time we enter
        // a new element so that we don't get data from the
        // previous element.
        chars = new StringBuffer();
        // Attributes.getValue returns null when the attribute is missing, so the item's
        // fullImageUrl can end up null rather than "".
        if (qName.equals(kTagImageUrl)) mFullImageUrlFromTag = atts.getValue("url");
    }

    @Override
    public void endElement(String uri, String name, String qName) throws SAXException {
        String strValue;

        // Each closing tag is matched against the names above; a tag with any other name falls
        // through to the item check at the end.
        if (qName.equals(kTagTitle)) {
            strValue = chars.toString();
            curStory.setTitle(strValue);
        } else if (qName.equals(kTagLink)) {
            curStory.setWebUrl(chars.toString());
        } else if (qName.equals(kTagTnUrl)) {
            curStory.setTnailUrl(chars.toString());
        } else if (qName.equals(kTagImageUrl)) {
            //  full-size image url is taken from the tag attribute in startElement
        } else if (qName.equals(kTagContent)) {
            strValue = chars.toString();
            // The first anchor-wrapped image is taken only if it starts within the first 100
            // characters, and the match is then narrowed to its bare http address.
            Matcher matcher = mImageRegexPattern.matcher(strValue);
            // usually image at start of content
            if (matcher.find() && (matcher.start() < 100)) {
                mFullImageUrlFromStory = matcher.group();
                Matcher imgUrlMatcher = mImgUrlRegexPattern.matcher(mFullImageUrlFromStory);
                if (imgUrlMatcher.find())
                    mFullImageUrlFromStory = imgUrlMatcher.group();
            }
            // Remove the AdSense script between the first two plugin markers
            int beginOfAdSenseScript = strValue.indexOf("<!-- Easy Plugin for AdSense");
            // A marker at index 0 is ignored because the test is > 0.
            if (beginOfAdSenseScript > 0) {
                // The search resumes 28 characters on, the length of the marker text, so it finds
                // the second marker. The text from the first marker up to the second is replaced
                // everywhere it occurs, and the second marker itself stays.
                int endOfAdSenseScript = strValue.indexOf("<!-- Easy Plugin for AdSense", beginOfAdSenseScript + 28);
                if (endOfAdSenseScript > beginOfAdSenseScript)
                    strValue = strValue.replace(strValue.substring(beginOfAdSenseScript, endOfAdSenseScript),
                        "<!-- AdSense Insersion Removed -->");
            }
            Matcher postAp = mPostAppearedPattern.matcher(strValue);
            // The footer is removed only when it does not start at index 0. replaceAll then
            // removes every match, and because .+ is greedy within a line, two such paragraphs on
            // one line are taken as one.
            if (postAp.find() && postAp.start() > 0)
                strValue = postAp.replaceAll("<!-- Post Appeared first removed -->");

            // The contains check skips the regex for content without the word. Only the first
            // comments block, up to the nearest closing div on the same line, is dropped.
            if (strValue.contains("Facebook")) {
                Matcher fbComments = mFbCommentsPattern.matcher(strValue);
                if (fbComments.find() && fbComments.start() >= 0)
                    strValue = fbComments.replaceFirst("");
            }

            // remove the load_related_article marker
            strValue = strValue.replace("<div id=\"load_related_article\"></div>", "");
            // extra space before related post codes at end
            Matcher whiteSpace = mBlankSpacePattern.matcher(strValue);
            // Collapses up to 15 empty &nbsp; paragraphs before the related-posts block into a
            // single newline.
            if (whiteSpace.find() && whiteSpace.start() > 0)
                strValue = whiteSpace.replaceAll("</p>\n<div class='yarpp-related-rss'>");

            // Content is stored after all clean-up, and video detection scans this cleaned text.
            curStory.setContent(strValue);
            if (strValue.contains("player.vimeo.com") ||
              strValue.contains("www.youtube.com/embed"))
                curStory.setHasVideo(true);
        } else if (qName.equals(kTagCategory)) {
            strValue = chars.toString();
            // Upper-casing first lets "Product Page" in any case mark the post as a product. Every
            // category is also appended to searchTags; for example "News" then "iPhone" gives
            // "News, iPhone", which PostDao.getSearchedPosts searches with LIKE.
            if (strValue.toUpperCase().equals(Post.CATNAME_PRODUCT))
                curStory.setCatFlags(Post.CAT_PRODUCT);
            // searchTags starts null on a new Post, so the first category is the tag alone.
            curStory.setSearchTags(curStory.getSearchTags() == null ? strValue : curStory.getSearchTags() + ", " + strValue);
        } else if (qName.equals(kTagGuid)) {
            strValue = chars.toString();
            // Keeps the text after "?p="; a guid without it, such as a permalink, is kept whole.
            if (strValue.contains("?p="))
                strValue = strValue.substring(strValue.indexOf("?p=") + 3);
            // The result becomes the primary key sid; for example a guid ending in ?p=1234 yields
            // "1234", and PostDao.saveAll replaces any stored row with that sid.
            curStory.setSid(strValue);
        } else if (qName.equals(kTagPubDate)) {
            strValue = chars.toString();
            // convert to  yyyy-MM-dd HH:mm:ss  for local db
            try {
                // ie from  Tue, 29 Sep 2015 12:40:09 +0000
                SimpleDateFormat df =
                        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
                Date resultDate = df.parse(strValue);
                // The input is parsed with its offset and re-formatted in the device's default
                // time zone, so "Tue, 29 Sep 2015 12:40:09 +0000" becomes "2015-09-29 12:40:09" on
                // a UTC device. This zero-padded form makes text order chronological, which
                // PostDao's ORDER BY pubDate and deletePostBeforePubdate depend on.
                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                strValue = output.format(resultDate);
            } catch (Exception ex) {
                // On a parse failure strValue still holds the raw feed text, and that text is
                // stored unchanged, so it will not order chronologically against converted dates.
                Log.e(TAG, ex.getMessage());
            }
            curStory.setPubDate(strValue);
        } else if (qName.equals(kTagDescription)) {
            strValue = chars.toString();
            // Drops everything up to and including ", via e-mail", which is 12 characters long.
            if (strValue.contains(", via e-mail"))
                strValue = strValue.substring(strValue.indexOf(", via e-mail") + 12);
            // Only descriptions over 200 characters are shortened; shorter ones are stored as they
            // are.
            if (strValue.length() > 200) {
                // indexOf gives -1 when there is no period. In the else branch below, a period at
                // index 50 or later keeps the text through that period; for example a period at
                // 120 keeps 121 characters. A period before 50, or no period, keeps the first 100
                // characters plus " ...".
                int periodPos = strValue.indexOf('.');
                // When the first period lies past index 200, the text is cut at the last space in
                // the first 200 characters and " ..." is added. It is cut hard at 200 when that
                // window has no space after index 0.
                if (periodPos > 200)
                    if (lastIndexOf(' ',strValue.substring(0, 200)) > 0 &&
                            lastIndexOf(' ',strValue.substring(0, 200))  < 200)
                        strValue =  strValue.substring(0, 200)
                                .substring(0, lastIndexOf(' ',strValue.substring(0, 200)) ) + " ...";
                    else
                        strValue =  strValue.substring(0, 200) + " ...";
                else
                    if ((periodPos+1) > 50)
                        strValue = strValue.substring(0,periodPos+1);
                    else
                        strValue =  strValue.substring(0, 100) + " ...";
            }
            curStory.setExcerpt(strValue);
        } else if (qName.equals(kTagAuthor))
            curStory.setAuthor(chars.toString());
        else if (qName.equals(kTagModDate))
            curStory.setModDate(chars.toString());

        // equalsIgnoreCase lets an ITEM tag also close a story.
        if (qName.equalsIgnoreCase(kTagItem)) {
            curStory.setFullImageUrl(mFullImageUrlFromTag);
            // getContent() is null if the item had no content:encoded.
            if (curStory.getCatFlags() == Post.CAT_PRODUCT && curStory.getContent() != null
                    && curStory.getContent().contains("apple.com")) {
                // The greedy .+ spans from the first "<figure " to the last "</figure>" on one
                // line, so a single match can cover several figures; a match at index 0 is left in
                // place.
                Matcher appMatcher = mAppStoreRegexPattern.matcher(curStory.getContent());
                if (appMatcher.find() && appMatcher.start() > 0) {
                    strValue = appMatcher.replaceAll("<!-- AppStore Link Removed -->");
                    curStory.setContent(strValue);
                }
            }
            // Add the story to the list
            stories.add(curStory);
            // A new object is needed rather than clearing curStory, because the old one now sits
            // in stories.
            curStory = new Post();
            curStory.setCatFlags(Post.CAT_ARTICLE);

            // Both image fields are cleared, so an item without media:content gets "" rather than
            // the previous item's URL.
            mFullImageUrlFromStory = "";
            mFullImageUrlFromTag = "";
            storiesAdded++;
            // The count is checked after the add, so the 100th item is kept, and then the bare
            // SAXException propagates out of the parser's parse call. getStories still returns
            // those 100 items.
            if (storiesAdded >= STORIES_LIMIT) {
                Log.e(TAG, "Exceeded " + STORIES_LIMIT + " stories");
                throw new SAXException();
            }
        }
    }

    @Override
    /*Called to get tag characters*/
    public void characters(char[] ch, int start, int length) {
        // Only the slice from start of the given length is copied, since the parser may reuse the
        // rest of the array.
        chars.append(new String(ch, start, length));
    }

    /**
     * Returns the index of the last occurrence of the character, or -1, by checking the final
     * character and recursing on a string one shorter. Here it is called only with 200-character
     * strings, so recursion depth stays at most 200.
     */
    public int lastIndexOf(char characterToSearch, String wordStr) {
        if (wordStr.charAt(wordStr.length() - 1) == characterToSearch)
            return wordStr.length() - 1;
        if (wordStr.length() <= 1)
            return -1;
        else
            return lastIndexOf(characterToSearch,wordStr.substring(0,wordStr.length() - 1));
    }

}
