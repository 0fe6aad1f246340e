/*
 * Shows one post as an HTML page in a WebView and handles the toolbar actions for it. onCreate
 * reads the Post from the fragment arguments, onCreateView sets up the WebView with the saved text
 * zoom, and setCurrentStory builds the page through getHtmlForCurrentStory, which fills an asset
 * template and swaps embedded iframes for linked video thumbnails. Link taps go through the
 * WebViewClient: a back-to-story scheme reloads the cached htmlTemplate, article links are looked
 * up in the local database on a worker thread, and store and video links open other apps. Menu
 * items share the story, step the text zoom up or down, or hand the text to another activity for
 * reading aloud.
 */
package com.ixvotec.articles;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvatix.sellinam.R;
import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.articles.articleModal.PostsDatabase;
import com.ixvotec.settings.IxvotecSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ArticleDetailPageFragment extends Fragment {
    protected static final String TAG = ArticleDetailPageFragment.class.getSimpleName();

    /**
     * create fills only ARG_POSTDATA; onCreate falls back to an empty title when ARG_TITLE is
     * absent.
     */
    protected static final String ARG_SID = "arg_sid";
    protected static final String ARG_POSTDATA = "arg_post";
    protected static final String ARG_TITLE = "arg_title";

    protected String mSid;

    protected Post mPost;

    protected boolean loadedInNightMode;
    protected boolean mIsAdmin;
    protected boolean mShowAds;
    /**
     * sizeText enlarges for NEXT_SIZE_UP and shrinks for any other value, including
     * NEXT_SIZE_DOWN.
     */
    protected static final int NEXT_SIZE_UP = 1;
    protected static final int NEXT_SIZE_DOWN = 2;

    protected String pageTitle;
    protected WebView webView;
    /**
     * Last page built by getHtmlForCurrentStory, kept so the back-to-story link can reload it
     * without rebuilding.
     */
    protected String htmlTemplate;

    /**
     * Holds the video id found in the last iframe processed, or empty when the content has none.
     */
    protected String videoId;

    protected IxvotecSettings mSettings;

    protected Context appContext;

    protected FirebaseAnalytics mFirebaseAnalytics;



    /**
     * Create a new instance of this fragment, initialized
     * to show the given post.
     */
    public static ArticleDetailPageFragment create(Post postData) {
        ArticleDetailPageFragment f = new ArticleDetailPageFragment();

        // Supply the post as an argument.
        Bundle args = new Bundle();
        // The Post travels as a Parcelable, so the fragment can be recreated from its arguments
        // alone.
        args.putParcelable(ARG_POSTDATA, postData);
        f.setArguments(args);

        return f;
    }

    public ArticleDetailPageFragment() {
        this.pageTitle = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a Post under ARG_POSTDATA; without one, getSid fails on null
        // here.
        mPost = getArguments().getParcelable(ArticleDetailPageFragment.ARG_POSTDATA);
        mSid = mPost.getSid();

        mSettings = new IxvotecSettings(getActivity());

        appContext = getActivity().getApplicationContext();

        pageTitle = getArguments().getString(ARG_TITLE);
        if (pageTitle == null) {
            pageTitle = "";
        }

        mShowAds = true;

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_detail_screen,
                container, false);
        {

            webView = rootView.findViewById(R.id.story);
            webView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.app_webview_color));

            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(false);

            Log.d(TAG, "Setting text zoom to : " + mSettings.getStoryViewTextZoom());
            // Applied before setCurrentStory loads the page, so the first render already uses the
            // zoom that sizeText saves.
            webSettings.setTextZoom(mSettings.getStoryViewTextZoom());

            setCurrentStory();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (menu.size() == 0) {
            // Inflating only into an empty menu keeps the items from being added twice when more
            // than one fragment contributes to the same menu.
            inflater.inflate(R.menu.fragment_detail_toolbar_menu, menu);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_share) {
            shareCurrentStory();
            return true;
        }

        else if (id == R.id.action_text_size_up) {
            sizeText(NEXT_SIZE_UP);
            return true;
        }
        else if (id == R.id.action_text_size_down) {
            sizeText(NEXT_SIZE_DOWN);
            return true;
        }
        else if (id == R.id.action_read_aloud) {
            readCurrentStory();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    protected void setCurrentStory ()
    {
        // onCreateView calls this after setting webView; an earlier call does nothing.
        if (webView == null)
        {
            return;
        }

        htmlTemplate = this.getHtmlForCurrentStory();

        // setAcceptThirdPartyCookies exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webView,true);
        }

        // enable javascript in the WebView
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {

                Log.d(TAG, "Checking url: " + url);

                // A page inside the WebView returns to the story through this custom scheme, and
                // the cached htmlTemplate is reloaded rather than rebuilt.
                if (url.startsWith("sellinambacktostory://")) {
                    view.loadDataWithBaseURL("file:///android_asset/html/", htmlTemplate, "text/html", "UTF-8", null);
                    return true;
                }
                else if (url.startsWith(getString(R.string.article_url_prefix1))
                        || url.startsWith(getString(R.string.article_url_prefix2))) //  links to other articles
                {
                    // Links that start with either article URL string resource are resolved from
                    // the local database instead of being loaded in the WebView.
                    showLinkedStory(url);
                    return true;
                }
                else if (url.startsWith("https://play.google.com/store/apps")
                        || url.startsWith("http://play.google.com/store/apps"))
                {

                    // Store listing links go to whatever app handles them rather than to the
                    // WebView; the next branch does the same for the other store prefix.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;

                } else if (url.startsWith("https://appgallery.huawei.com"))
                {
                    Intent i =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
                else if (url.startsWith("https://www.youtube.com/watch?v=")
                        || url.startsWith("http://www.youtube.com/watch?v=")) //  launch youtube
                {

                    int s = url.indexOf('=');
                    String vid = url.substring(s + 1);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + vid));
                    // These extras are read only by an app that supports them; the catch below
                    // covers devices with no app for the vnd.youtube scheme.
                    intent.putExtra("force_fullscreen",true);
                    intent.putExtra("VIDEO_ID", vid);

                    try
                    {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(TAG, "Activity not found: " + e.getLocalizedMessage() + "\nStarting browser");
                        // try the standard intent for opening the url
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    return true;
                }

                // nothing to process
                return false;
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Runs after every load, including the back-to-story reload, so the reader always
                // starts at the top of the page.
                webView.scrollTo(0,0);
                webView.pageUp(true);
            }
        });
        // The asset base URL lets relative references in the template, such as its stylesheet,
        // resolve from the app's html assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/html/", htmlTemplate, "text/html", "UTF-8", null);
    }



    /**
     * Builds a minimal standalone page that holds only the post title, without the template or the
     * content.
     */
    protected String getTitleOnlyHtmlForCurrentStory()
    {
        String html = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\"> <html lang=\"en\"> <head> <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"> <title>Title Goes Here</title> </head> <body> <p>The title of this story is:<br/>" + mPost.getTitle() + "</p> </body> </html>";

        return html;
    }

    /**
     * Builds the full page: it formats the date, strips a leading styled div, replaces up to ten
     * iframes with video thumbnails, then fills the asset template. If reading or formatting the
     * template throws, the error is printed and the earlier htmlTemplate, possibly null, is
     * returned unchanged.
     */
    protected String getHtmlForCurrentStory() {

        String tv_date = "";
        String tv_title;
        String tv_byline;
        String dateString;
        Date date;


        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // pubDate must be in yyyy-MM-dd HH:mm:ss form; it is rewritten as weekday, short
            // month, day and year, and any parse failure leaves the date empty.
            date = inputFormat.parse(mPost.getPubDate());
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.US);
            dateString = outputFormat.format(date);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            dateString = "";
        }

        // video image inserting
        videoId = "";

        String content = mPost.getContent();

        // A leading div styled with a margin is dropped, together with everything up to and
        // including the first closing div tag, whose length is the 6 skipped.
        if (content.startsWith("<div style=\"margin:")) {    // empty this
            content = content.substring(content.indexOf("</div>") + 6);
        }


        // The two arrays are index-aligned, so frames[i] is replaced by iframesResolved[i]. Only
        // the first ten iframes are handled, and any further ones stay in the content.
        String[] frames = new String[10];
        String[] iframesResolved = new String[10];



        Pattern p = Pattern.compile("<iframe.+?src=\\\\?(\\S+).+?(><\\\\?/iframe>|\\\\?/>)");

        Matcher m = p.matcher(content);
        int inc = 0;
        while (inc < frames.length && m.find()) {
            Log.d(TAG, "Found: " + m.group(0));
            frames[inc] = m.group(0);

            videoId = getYouTubeVideoIdFromContent(frames[inc]);

            String linkUrl = String.format("https://www.youtube.com/watch?v=%s", videoId);
            String imgUrl = String.format("https://img.youtube.com/vi/%s/sddefault.jpg", videoId);

            // The link uses the watch?v= form, so a tap on it is caught by the YouTube branch of
            // shouldOverrideUrlLoading.
            String replText = String.format("&nbsp;<div class=\"videobox\"><img src=\"%s\" class=\"center\"><a href=\"%s\"></a></div>", imgUrl, linkUrl);
            iframesResolved[inc] = replText;

            inc++;
        }

        // replace the iframe content with the video images
        for (int i = 0; i < frames.length; i++) {
            // Slots fill from index 0 with no gaps, so the first null marks the end.
            if (frames[i] == null) {
                break;
            }

            // replace swaps every occurrence, so an iframe repeated verbatim is replaced in all
            // places at once.
            content = content.replace(frames[i], iframesResolved[i]);
        }


        String finalstring = "";

        // get the html file content
        try {
            InputStream is = getActivity().getAssets().open("html/sellinam_story_new.html");

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are joined with no separator, so the template must not rely on line
                // breaks.
                finalstring += line;
            }

            reader.close();
            is.close();

            IxvotecSettings settings = new IxvotecSettings(getContext());
            if (settings.isUiNightMode()) {
                // In night mode the stylesheet name in the template is swapped for its dark
                // variant.
                finalstring = finalstring.replace("sellinam_iphone.css", "sellinam_iphone_dark.css");
            }

            tv_title = mPost.getTitle();

            // author byline; products show the excerpt instead and no date
            tv_byline = mPost.getAuthor() + " | ";

            // Products show their excerpt as plain text in place of the author, since
            // Html.fromHtml drops the markup, and tv_date stays empty; other posts show author and
            // date.
            if (mPost.getCatFlags() == Post.CAT_PRODUCT) {
                // for products
                Spanned s = Html.fromHtml(mPost.getExcerpt());

                tv_byline = s.toString().trim();  //  using Excerpt instead of author
            } else {
                tv_date = dateString;
            }

            // The template is a format string that takes title, byline, date and content in that
            // order. Content is passed as an argument, so percent signs in the story are not read
            // as specifiers, but a literal percent in the template itself must be written as %%.
            finalstring = String.format(finalstring, tv_title, tv_byline, tv_date, content);
            // {LINK} is then replaced with the post's web URL wherever it appears.
            htmlTemplate = finalstring.replace("{LINK}", mPost.getWebUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return htmlTemplate;
    }


    /**
     * Returns group 2, the id, from the first pattern that matches, or "" if none do. Each pattern
     * needs a trailing &, ?, /, quote or backslash, so an id at the very end of the text is not
     * found.
     */
    public static String getYouTubeVideoIdFromContent(String content) {

        String vid = "";

        String patterns[] = {"(www\\.)*youtube\\.com/watch\\?v=([^&?/\"'\\\\]+)[&?/\"'\\\\]",
                "(www\\.)*youtube\\.com/embed/([^&?/\"'\\\\]+)[&?/\"'\\\\]",
                "(www\\.)*youtube\\.com/v\\/([^&?/\"'\\\\]+)[&?/\"'\\\\]",
                "(www\\.)*youtu\\.be/([^&?/\"'\\\\]+)[&?/\"'\\\\]",
                "(www\\.)*youtube\\.com/verify_age\\?next_url=/watch%3Fv%3D([^&?/\"'\\\\]+)[&?/\"'\\\\]"};

        for (String pattern : patterns) {
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(content);

            if (m.find()) {
                vid = m.group(2);
                break;
            }
        }

        return vid;
    }

    private void showLinkedStory(String s)
    {
        // Strings of five characters or fewer are ignored.
        if (s != null && s.length() > 5)
        {
            final String urlString = s;
            // Taken while the fragment is attached; the lookup below may finish after it leaves.
            final Context context = requireContext();

            Thread t = new Thread(new Runnable() {
                public void run()
                {
                    // take the story id from the article link
                    // and look it up in the db

                    String storyId;

                    if (urlString.startsWith(context.getString(R.string.article_url_prefix1)))
                    {
                        // The id is what follows the matched prefix after skipping one more
                        // separator character; with a prefix P and the URL P/123, the id is 123.
                        storyId = urlString.substring(context.getString(R.string.article_url_prefix1).length() + 1);
                    }
                    else
                    {
                        storyId = urlString.substring(context.getString(R.string.article_url_prefix2).length() + 1);
                    }

                    // The database lookup runs on this worker thread, off the thread that delivers
                    // WebView callbacks.
                    Post post = PostsDatabase.getInstance(context).postDao().postWithId(storyId);

                    if (post != null && post.getTitle() != null)
                    {
                        Bundle args;
                        args = new Bundle();

                        // Opens a new ArticleDetailActivity for the linked story, passing its id
                        // and category flags, with ARG_STORY_PUSHED set to false.
                        args.putString(ArticleDetailActivity.ARG_STORY_ID, storyId);
                        args.putInt(ArticleDetailActivity.ARG_CATFLAGS, post.getCatFlags());
                        args.putBoolean(ArticleDetailActivity.ARG_STORY_PUSHED, false);

                        Intent intent = new Intent(context, ArticleDetailActivity.class);
                        intent.putExtras(args);

                        if (context != null) {
                            context.startActivity(intent);
                        }
                    }
                    else
                    {
                        // when not able to resolve from db - open the link externally
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlString)));
                    }
                }
            });

            t.start();
        }

    }


    /**
     * Each step scales the zoom by 10% and rounds: 100 becomes 110 going up, and 100 becomes 90
     * going down. Rounding stops going down at 5, from where going up still rises.
     */
    private void sizeText(int dir)
    {
        float fontLarger = 1.1f;
        float fontSmaller = 0.9f;

        float zoom;
        if(dir == NEXT_SIZE_UP){
            zoom = mSettings.getStoryViewTextZoom()*fontLarger;
        }else{
            zoom = mSettings.getStoryViewTextZoom()*fontSmaller;
        }

        try
        {
            int size = Math.round(zoom);

            webView.getSettings().setTextZoom(size);
            // Saved so that later stories, which read this setting in onCreateView, open at the
            // same zoom.
            mSettings.setStoryViewTextZoom(size);
        }
        catch (Exception e)
        {
            Log.e(TAG, "setTextZoom not supported");
        }
    }

    private void shareCurrentStory() {

        String title = getString(R.string.share_via);

        final AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());

        alert.setTitle(title);
        String[] items;
        Drawable[] itemIcons;
        alert.setIcon(R.drawable.app_icon);       // top screen icon

        final Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("text/plain");

        // Every activity that accepts a plain-text ACTION_SEND is queried, and the list is then
        // narrowed below to a fixed set of package names.
        final List<ResolveInfo> activities = getActivity().getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);

        // These four lists stay index-aligned: an entry is added to all of them or, if reading the
        // label or icon throws, to none. That way the dialog position which points to the same app
        // in each list.
        final ArrayList<String> applist = new ArrayList<String>();
        final ArrayList<Drawable> appicons = new ArrayList<Drawable>();
        final ArrayList<String> packagelist = new ArrayList<String>();
        final ArrayList<String> classlist = new ArrayList<String>();

        for (Iterator<ResolveInfo> iterator = activities.iterator(); iterator
                .hasNext(); )
        {
            ResolveInfo info = iterator.next();

            String pName = info.activityInfo.packageName;

            // only offer the known sharing apps
            if ( pName.equals ( "com.htc.friendstream" )
                    || pName.equals ( "com.twitter.android" )
                    || pName.equals ( "com.google.android.apps.plus" )
                    || pName.equals ( "com.htc.android.mail" )
                    || pName.equals ( "com.google.android.gm" )
                    || pName.equals ( "com.facebook.orca" )
                    || pName.equals ( "com.whatsapp" )
                    || pName.equals ( "com.facebook.katana" )
                    || pName.equals ( "com.android.mms" )
                    || pName.equals ( "com.yahoo.mobile.client.android.mail" )
                    || pName.equals ( "org.telegram.messenger" )


                    )
            {
                try
                {

                    // getApplicationLabel returns a CharSequence; a label that is not a String
                    // throws on the cast, and that app is skipped.
                    String label = (String) getActivity().getPackageManager()
                            .getApplicationLabel(
                                    info.activityInfo.applicationInfo);

                    Drawable icon = getActivity().getPackageManager()
                            .getApplicationIcon(pName);

                    applist.add(label);
                    appicons.add(icon);
                    packagelist.add(pName);
                    classlist.add(info.activityInfo.name);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }

        items = applist.toArray(new String[applist.size()]);
        itemIcons = appicons.toArray(new Drawable[appicons.size()]);

        // The adapter shows items and itemIcons in list order, so a click's which indexes
        // packagelist and classlist directly.
        ArticlesShareListAdapter adapter = new ArticlesShareListAdapter(getActivity().getApplicationContext(), items, itemIcons);
        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                final Intent intent1 = new Intent(Intent.ACTION_SEND, null);
                intent1.setType("text/plain");
                // Targeting the exact package and activity sends straight to the chosen app
                // without the system chooser.
                intent1.setClassName(packagelist.get(which),
                        classlist.get(which));

                String title = mPost.getTitle();

                String postPrefix = mPost.getTitle();
                String content = "";

                // The shared text is the title, a blank line and the web URL.
                content = postPrefix +
                        "\n\n" + mPost.getWebUrl();

                // if mail - subject/body
                if (applist.get(which).equals ( "Mail" )
                        || applist.get(which).equals ( "Gmail" )
                        || applist.get(which).equals ( "Y! Mail" ) )
                {
                    // The match is on the exact label, so only apps whose label is one of the
                    // three listed mail names get a subject and the text wrapped in the intro and
                    // closing string resources.
                    intent1.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_story_from));
                    intent1.putExtra(Intent.EXTRA_TEXT, getString(R.string.read_this_story_in) + content + getString(R.string.get_app_on_your_phone));
                }
                else
                {
                    // other apps
                    intent1.putExtra(Intent.EXTRA_TEXT, content);
                }

                startActivity(intent1);

            }
        });

        // The empty listener is enough, because the dialog dismisses itself when a button is
        // pressed.
        alert.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        final AlertDialog dialog = alert.create();

        dialog.show();


    }

    private void readCurrentStory() {
        Intent intent = new Intent(getActivity(), com.talvatix.sellinam.SolvanActivity.class);
        // The receiving activity gets the title, a newline and the raw content, which still holds
        // its HTML markup.
        intent.putExtra("STORY_CONTENT", mPost.getTitle() + "\n" + mPost.getContent());
        startActivity(intent);
    }

}
