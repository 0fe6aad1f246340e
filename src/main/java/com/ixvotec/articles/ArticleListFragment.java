/*
 * Shows a swipe-to-refresh list of posts for one category, articles or products, chosen by the
 * fragment id the layout gave it. The list observes the database through ArticleViewModel, so it
 * redraws whenever stored posts change. Fetching runs in FetchArticlesService: onResume registers
 * a local broadcast receiver and then requests a fetch, and the receiver saves any posts it is
 * sent through the view model and stops the spinner. onPause unregisters the receiver, so results
 * that arrive while the fragment is paused are not received.
 */
package com.ixvotec.articles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talvatix.sellinam.R;
import com.ixvotec.articles.articleModal.Post;

import java.util.List;

public class ArticleListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ArticleListFragment.class.getSimpleName();
    /**
     * Category passed to the adapter and to the database query: 0 for articles, 1 for products.
     */
    private int catFlag = 0;
    private String feedUrl;
    private ArticlesViewAdapter postsAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArticleViewModel postViewModel;
    private RecyclerView rv;

    public ArticleListFragment() {
        this.feedUrl = "";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Any other fragment id keeps catFlag 0 and an empty feedUrl. This must run before
        // setupRecyclerView, which reads catFlag.
        if (getId() == R.id.articleListFragment) {
            catFlag = 0;
            feedUrl = getString(R.string.rss_feed_url_articles);
        } else if (getId() == R.id.productListFragment) {
            catFlag = 1;
            feedUrl = getString(R.string.rss_feed_url_products);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_article_list, container, false);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        rv = mSwipeRefreshLayout.findViewById(R.id.list_rv);
        setupRecyclerView(rv);

        return mSwipeRefreshLayout;
    }

    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(false);

        postsAdapter = new ArticlesViewAdapter(getContext());
        postsAdapter.articleCategory = catFlag;
        recyclerView.setAdapter(postsAdapter);

        postViewModel = ViewModelProvider.AndroidViewModelFactory
                .getInstance(getActivity().getApplication())
                .create(ArticleViewModel.class);
        // The observer is tied to the fragment's lifecycle, and each change hands the adapter the
        // whole list for this category; saved posts reach the screen this way rather than directly
        // from the broadcast.
        postViewModel.postsWithCatflags(catFlag).observe(this, posts -> postsAdapter.setData(posts));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // register a receiver to get the new stories list
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mStoriesUpdatedMessageReceiver,
                new IntentFilter(FetchArticlesService.MSG_STORIES_FETCHED));

        // The receiver is registered first, so the reply to this fetch finds a listener.
        onRefresh();
    }


    private BroadcastReceiver mStoriesUpdatedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Bundle extras;
            extras = intent.getExtras();

            int inc = extras.getInt(FetchArticlesService.EXTRA_ITEMS_INSERTED);
            int upc = extras.getInt(FetchArticlesService.EXTRA_ITEMS_UPDATED);

            // Posts are saved only when the service reports at least one insert or update; either
            // way the spinner is stopped below.
            if (inc > 0 || upc > 0)
            {
                String catName = extras.getString(FetchArticlesService.EXTRA_CAT_NAME);
                String catFlagRequested = extras.getString(FetchArticlesService.EXTRA_CAT_LABEL);

                // The posts arrive as a parcelable list under the POSTS key.
                List<Post> receivedPosts = extras.getParcelableArrayList("POSTS");
                Log.d(TAG, "Received " + receivedPosts.size() + " stories");

                // save the received posts
                postViewModel.saveAll(receivedPosts);
                Log.d(TAG, "Stories updated message received");
                Log.d(TAG, "... inserted=" + inc + ", updated=" + upc);
            }
            else
            {
                Log.d(TAG, "... nothing new :( ");
            }

            // stop the rotating progress display
            closeRefreshAnimation();

        }
    };

    @Override
    public void onPause()
    {
        super.onPause();
        // unregister the broadcast message receiver
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(mStoriesUpdatedMessageReceiver);

        // Once the receiver is unregistered, no reply can arrive to stop the spinner, so it is
        // stopped here.
        closeRefreshAnimation();
    }

    /**
     * Fetches the articles again through the background service.
     */
    @Override
    public void onRefresh()
    {
        // this is where articles are fetched from news site
        // using background service
        // result is handled using the BroadcastReceiver
        // which is registered when this fragment is resumed

        // Start the intent service with the URL
        Log.d(TAG, "Refreshing with URL " + feedUrl);
        // EXTRA_FETCHED_NOTIFY carries MSG_STORIES_FETCHED, the action the receiver's filter
        // listens for, so the service's result comes back to this fragment.
        Intent intent =  new Intent(getActivity(), FetchArticlesService.class);
        intent.putExtra(FetchArticlesService.EXTRA_FEED_URL, feedUrl);
        intent.putExtra(FetchArticlesService.EXTRA_CHECK_LAPSE, true);
        intent.putExtra(FetchArticlesService.EXTRA_PUSHED_SID, "");
        intent.putExtra(FetchArticlesService.EXTRA_FETCHED_NOTIFY, FetchArticlesService.MSG_STORIES_FETCHED);
        getActivity().startService(intent);
    }

    private void closeRefreshAnimation() {
        // This is null before onCreateView has run, and in that case nothing is done.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);

            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }
}
