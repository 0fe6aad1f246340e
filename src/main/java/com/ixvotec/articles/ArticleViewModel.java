/*
 * Gives the list screens access to stored posts through the DAO from PostsDatabase. Queries return
 * LiveData straight from the DAO, while saveAll, save and delete are queued on one background
 * thread, so writes run off the caller's thread in the order they were submitted. postWithId alone
 * runs synchronously on the calling thread.
 */
package com.ixvotec.articles;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixvotec.articles.articleModal.Post;
import com.ixvotec.articles.articleModal.PostDao;
import com.ixvotec.articles.articleModal.PostsDatabase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ArticleViewModel extends AndroidViewModel {
    private PostDao postDao;
    private ExecutorService executorService;

    public ArticleViewModel(@NonNull Application application) {
        super(application);

        PostsDatabase db = PostsDatabase.getInstance(application);
        postDao = db.postDao();
        // A single thread keeps queued writes strictly sequential, so a later save or delete never
        // overtakes an earlier one.
        executorService = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onCleared() {
        // Writes already queued still finish; the thread then ends.
        executorService.shutdown();
    }

    LiveData<List<Post>> getAllPosts() {
        return postDao.findAll();
    }
    void saveAll(List<Post> posts) {
        executorService.execute(() -> postDao.saveAll(posts));
    }

    void save(Post post) {
        executorService.execute(() -> postDao.save(post));
    }

    void delete(Post post) {
        executorService.execute(() -> postDao.delete(post));
    }

    LiveData<List<Post>> postsWithCatflags(int postCatflags) {
        return postDao.postsWithCatflags(postCatflags);
    }

    LiveData<List<Post>> favouritePosts() {
        return postDao.favouritePosts();
    }

    LiveData<List<Post>> photoNews() {
        return postDao.photoNews();
    }

    LiveData<List<Post>> threePostsWithCatflags(int postCatflags) {
        return postDao.threePostsWithCatflags(postCatflags);
    }

    LiveData<List<Post>> getSearchedPosts(String searchString) {
        return postDao.getSearchedPosts(searchString);
    }

    /**
     * Runs on the caller's thread and blocks it until the DAO returns.
     */
    Post postWithId(String id) {
        return postDao.postWithId(id);
    }
}
