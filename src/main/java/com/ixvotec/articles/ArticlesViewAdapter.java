/*
 * Feeds a RecyclerView of posts and mixes ad rows into the list for users who are neither admins
 * nor subscribers. setData inserts placeholder posts marked by a sentinel title. getItemViewType
 * turns those into even or odd ad types by position, and onCreateViewHolder inflates the matching
 * ad layout and starts an ad load. Normal rows are bound with the title plus status glyphs and an
 * image, and a tap opens the detail screen for that story id.
 */
package com.ixvotec.articles;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.talvatix.sellinam.R;
import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.settings.IxvotecSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class ArticlesViewAdapter extends RecyclerView.Adapter<ArticlesViewAdapter.PostViewHolder> {

    private final static String TAG = ArticlesViewAdapter.class.getSimpleName();
    /**
     * Sent to the detail screen as its category flags on every row tap, in place of the post's own
     * catFlags. It is 0 until a caller sets it.
     */
    public int articleCategory = 0;
    // Icon font glyphs appended to the title to show the story status
    private static final String cameraGlyph = "\uef61";
    private static final String starGlyph = "\uf0ab";
    private static final String videoGlyph = "\uef60";
    /**
     * Sentinel title that marks an ad placeholder row. getItemViewType checks it without looking
     * at mShowAds, so any post with this exact title is shown as an ad.
     */
    private static final String AD_TITLE = "{{{ THIS IS AN AD }}";
    private static final int AD_POSITION_INTERVAL = 3;
    /**
     * Ad rows alternate between two layouts depending on whether their adapter position is even or
     * odd.
     */
    private static final int ITEM_VIEW_TYPE_AD_EVEN = 2;
    private static final int ITEM_VIEW_TYPE_AD_ODD = 3;
    private static final int ITEM_VIEW_TYPE_DEFAULT = 0;
    private static final int ITEM_VIEW_TYPE_FEATURE = 1;
    private boolean mShowAds;
    private List<Post> data = new ArrayList<>();

    /**
     * The settings are read once here, so a later change to admin or subscription status does not
     * change the ad rows this adapter inserts.
     */
    public ArticlesViewAdapter(Context context) {
        IxvotecSettings ixvotecSettings = new IxvotecSettings(context);
        mShowAds = !(ixvotecSettings.isAdmin() || ixvotecSettings.isSubscribed());
    }

    public void setData(List<Post> data) {
        // The same Post instance is inserted at every ad slot.
        Post adPost = new Post();
        adPost.setTitle(AD_TITLE);
        // A single post gets the ad appended after it. Otherwise an ad goes in at index 1, 4, 7,
        // ... while the size grows with each insert; with 4 posts the ads land at 1 and 4, giving
        // 6 rows. The passed list itself is changed and kept. Admins and subscribers get no ad rows.
        if (mShowAds && data.size() == 1) {
            data.add(adPost);
        } else if (mShowAds) {
            for (int i = 1; i < data.size(); i += AD_POSITION_INTERVAL) {
                data.add(i, adPost);
            }
        }
        this.data = data;
        // Full refresh: every row is rebound and its view type is recomputed.
        notifyDataSetChanged();
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType returns only the feature type and the two ad types, so every type it
        // produces reaches a layout here.
        switch (viewType) {
            case ITEM_VIEW_TYPE_FEATURE:
                view = inflater.inflate(R.layout.fragment_article_item, parent, false);
                break;
            case ITEM_VIEW_TYPE_AD_EVEN:
            case ITEM_VIEW_TYPE_AD_ODD:
                int adLayout = (viewType == ITEM_VIEW_TYPE_AD_EVEN) ?
                        R.layout.fragment_article_item_ad_even :
                        R.layout.fragment_article_item_ad_odd;
                view = inflater.inflate(adLayout, parent, false);
                // The ad is requested when the holder is created, not on bind. A recycled ad
                // holder therefore keeps the ad it already loaded.
                AdView adMobView = view.findViewById(R.id.adMobView);
                AdRequest adRequest = new AdRequest.Builder().build();
                adMobView.loadAd(adRequest);
                break;
            case ITEM_VIEW_TYPE_DEFAULT:
                break;
        }
        PostViewHolder postViewHolder = new PostViewHolder(view);
        // Every type above 0 counts as featured, so ad holders are flagged as featured too.
        postViewHolder.setFeatured(viewType > 0);
        return postViewHolder;
    }

    @Override
    public void onBindViewHolder(final PostViewHolder holder, int position) {
        // Ad rows are not bound with post data; when ads are off there are none.
        if (mShowAds && data.get(position).getTitle().equals(AD_TITLE))
            return;
        final Post post = data.get(position);
        String imageUrl = post.getFullImageUrl();
        String title = post.getTitle();
        boolean storyStarred = post.isStoryFavorite();
        boolean hasVideo = post.getHasVideo();
        boolean isCamerapicture = post.isPhotoNews();
        boolean readStatus = post.isStoryRead();
        String excerpt = post.getExcerpt();
        int catFlags = post.getCatFlags();
        String publicationDate = post.getPubDate();

        // Create a glyph icon for story status
        String glyphStatus = "";
        // An unread story gets a space and a trailing marker. Each later flag is prefixed, so a
        // story with every flag set ends in video, camera, star, then the marker.
        if (!readStatus) {
            glyphStatus = " \uD83D\uDD36";
        }
        if (storyStarred) {
            glyphStatus = starGlyph + glyphStatus;
        }
        if (isCamerapicture) {
            glyphStatus = cameraGlyph + glyphStatus;
        }
        if (hasVideo) {
            glyphStatus = videoGlyph + glyphStatus;
        }
        // A date that does not match the yyyy-MM-dd HH:mm:ss pattern, or is missing, is only
        // logged, and binding carries on.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Date parsedPubDate = simpleDateFormat.parse(publicationDate);
            Date currentDate = new Date();
            CharSequence prettyTime = DateUtils.getRelativeTimeSpanString(parsedPubDate.getTime(), currentDate.getTime(), DateUtils.MINUTE_IN_MILLIS, 0);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }

        // The glyphs are joined to the title with no separator unless the unread marker's leading
        // space is present. For example, a read, starred story gets the star glyph right after its
        // last character.
        title += glyphStatus;

        holder.mTxtTitle.setText(title);

        // A new listener is set on each bind so the click captures this row's post, because the
        // holder is reused for other positions.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle arguments = new Bundle();
                arguments.putString(ArticleDetailActivity.ARG_STORY_ID, post.getSid());
                arguments.putInt(ArticleDetailActivity.ARG_CATFLAGS, articleCategory);
                arguments.putBoolean(ArticleDetailActivity.ARG_STORY_PUSHED, false);

                Context context = v.getContext();
                Intent intent = new Intent(context, ArticleDetailActivity.class);
                intent.putExtras(arguments);
                context.startActivity(intent);
            }
        });

        // Glide caches both the source and the transformed images on disk and fades the image in.
        // Loading into a recycled view replaces any pending load for that view.
        Glide.with(holder.mImageView.getContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.mImageView);

    }

    @Override
    public int getItemViewType(int position) {
        // Example: for the rows post, ad, post, post, ad, post, the ad at 1 gets the odd layout
        // and the ad at 4 gets the even one.
        Post post = data.get(position);

        if (post.getTitle().equals(AD_TITLE)) {
            // Show ad
            return (position % 2 == 0) ? ITEM_VIEW_TYPE_AD_EVEN : ITEM_VIEW_TYPE_AD_ODD;
        } else {
            // Show normal article
            return ITEM_VIEW_TYPE_FEATURE;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Compares two post lists for DiffUtil. Rows are the same item when their sids match,
     * including when both are null, and unchanged when their modDate strings are equal.
     */
    static class PostDiffCallback extends DiffUtil.Callback {

        private final List<Post> oldPosts;
        private final List<Post> newPosts;

        PostDiffCallback(List<Post> oldPosts, List<Post> newPosts) {
            this.oldPosts = oldPosts;
            this.newPosts = newPosts;
        }

        @Override
        public int getOldListSize() {
            return oldPosts.size();
        }

        @Override
        public int getNewListSize() {
            return newPosts.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return Objects.equals(oldPosts.get(oldItemPosition).getSid(), newPosts.get(newItemPosition).getSid());
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldPosts.get(oldItemPosition).getModDate().equals(newPosts.get(newItemPosition).getModDate());
        }
    }

    /**
     * Holds the card, image and title views, which are looked up once per inflated row. featured
     * is set at creation from the view type.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {

        final CardView mView;
        final ImageView mImageView;
        final TextView mTxtTitle;
        private boolean featured = false;

        PostViewHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.card_view);
            mImageView = view.findViewById(R.id.media_image);
            mTxtTitle = view.findViewById(R.id.article_title);
        }

        public void setFeatured(boolean featured) {
            this.featured = featured;
        }

        public boolean isFeatured() {
            return featured;
        }

        @Override
        public String toString() {
            // Appends a quote and the current title text to the default description, for logging.
            return super.toString() + " '" + mTxtTitle.getText();
        }
    }
}
