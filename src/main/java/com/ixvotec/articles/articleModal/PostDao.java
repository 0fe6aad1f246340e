/*
 * Declares the Room queries over the Post table. Methods returning LiveData re-run when the table
 * changes, while plain List or Post results are read once. Ordering and the date cut-off compare
 * pubDate as text, which works because the parser stores it as yyyy-MM-dd HH:mm:ss.
 */
package com.ixvotec.articles.articleModal;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PostDao {

    @Query("SELECT * FROM Post ORDER BY pubDate DESC")
    LiveData<List<Post>> findAll();

    @Query("SELECT DISTINCT * FROM Post WHERE sid = :sid")
    Post postWithId(String sid);

    @Query("SELECT DISTINCT * FROM Post WHERE catFlags = :catFlag ORDER BY pubDate DESC")
    List<Post> postsForCategory(int catFlag);

    /**
     * Returns up to eight of the newest posts in the given category.
     */
    @Query("SELECT * FROM Post WHERE catFlags = :catFlag ORDER BY pubDate DESC LIMIT 8")
    LiveData<List<Post>> threePostsWithCatflags(int catFlag);

    @Query("SELECT * FROM Post WHERE catFlags = :catFlag ORDER BY pubDate DESC")
    LiveData<List<Post>> postsWithCatflags(int catFlag);

    /**
     * Wrapping the argument in % matches it anywhere in searchTags; results come oldest first.
     */
    @Query("SELECT * FROM Post WHERE SearchTags LIKE '%' || :catFlag || '%' ORDER BY pubDate")
    LiveData<List<Post>> getSearchedPosts(String catFlag);

    @Query("SELECT * FROM Post WHERE storyFeatured = 1 ORDER BY pubDate DESC LIMIT 20")
    LiveData<List<Post>> photoNews();

    @Insert
    void save(Post post);

    /**
     * REPLACE deletes a row with the same sid and inserts the new one, so its stored flags, such
     * as storyRead, take the incoming post's values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAll(List<Post> posts);

    /**
     * Deletes non-favourite posts dated strictly before the given text date.
     */
    @Query("DELETE FROM Post WHERE storyFavorite = 0 AND  :pubDate > pubDate")
    void deletePostBeforePubdate(String pubDate);

    @Query("DELETE FROM Post WHERE sid = :sid")
    void deletePostWithId(String sid);

    @Delete
    void delete(Post post);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    void update(Post post);

    @Query("UPDATE Post SET storyRead = 1 WHERE sid = :sid")
    void setPostRead(String sid);

    @Query("UPDATE Post SET storyFavorite = :val WHERE sid = :sid")
    void setPostFavourite(int val, String sid);

    @Query("SELECT * FROM post WHERE storyFavorite = 1 ORDER by pubDate DESC")
    LiveData<List<Post>> favouritePosts();

}
