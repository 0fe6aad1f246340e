package com.ixvotec.articles.articleModal;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The stories database; one instance is shared by the whole app.
 */
@Database(entities = {Post.class}, version = 1, exportSchema = false)
public abstract class PostsDatabase extends RoomDatabase {
    // The file name in the app's databases directory; renaming it opens a new, empty database.
    private static final String DATABASE_NAME = "posts.db";
    // volatile, so the double-checked lock below never hands out a half-built instance.
    private static volatile PostsDatabase sInstance;

    public abstract PostDao postDao();

    public static PostsDatabase getInstance(Context context) {
        // The first check skips the lock once the instance exists; the second keeps two threads
        // from both building one.
        if (sInstance == null) {
            synchronized (PostsDatabase.class) {
                if (sInstance == null) {
                    // Pushed stories are deleted and looked up on the main thread too.
                    sInstance = Room.databaseBuilder(context.getApplicationContext(),
                            PostsDatabase.class, DATABASE_NAME)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }
}
