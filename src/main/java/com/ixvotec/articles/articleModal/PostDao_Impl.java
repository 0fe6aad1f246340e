/*
 * Stores and reads Post rows in a SQLite table named Post through a RoomDatabase, mapping nineteen
 * columns to and from Post getters and setters. Writes go through insertion, deletion and update
 * adapters or through reusable shared statements, all built once in the constructor. Each write
 * runs inside its own transaction, which is committed only when the statement finishes without
 * throwing. Reads come in two kinds. Methods returning LiveData bind their arguments once, then
 * rerun their query on the database's query executor whenever the invalidation tracker reports a
 * change to the Post table. postWithId and postsForCategory run once on the calling thread. Every
 * read turns each cursor row into a new Post and turns the integer flag columns back into booleans
 * by testing for nonzero.
 */
package com.ixvotec.articles.articleModal;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements PostDao over one RoomDatabase. The unchecked-warning suppression covers the adapter
 * fields, which are declared without a type argument while the instances assigned to them are
 * typed for Post.
 */
@SuppressWarnings("unchecked")
public final class PostDao_Impl implements PostDao {
  /**
   * Database that every statement and query runs against. It also supplies the transaction calls,
   * the query executor that computes LiveData results, and the invalidation tracker that tells
   * those results to recompute.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Post with INSERT OR REPLACE. Saving a Post whose row conflicts with an existing
   * one on a unique or primary key therefore removes the old row and writes the new one instead of
   * failing. Both save and saveAll use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPost;

  /**
   * Deletes by sid alone and ignores every other field of the passed Post, so a Post that holds
   * only the right sid is enough to remove its row.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPost;

  /**
   * Rewrites all nineteen columns of the row whose sid equals the Post's sid. A Post whose sid has
   * no row changes nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPost;

  /**
   * Compiled statements for the four single-purpose writes below. SharedSQLiteStatement hands out
   * one reused statement through acquire and expects it back through release. Each caller releases
   * it in a finally block, so a failed write does not leave it checked out.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetPostRead;

  private final SharedSQLiteStatement __preparedStmtOfSetPostFavourite;

  private final SharedSQLiteStatement __preparedStmtOfDeletePostWithId;

  private final SharedSQLiteStatement __preparedStmtOfDeletePostBeforePubdate;

  /**
   * Builds every write adapter and shared statement up front against the same database. The SQL
   * texts are supplied through createQuery overrides, which the Room base classes call when they
   * compile each statement.
   */
  public PostDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Insertion adapter. insert(Post) binds and executes one row, and insert(List) reuses the same
    // compiled statement for each element in list order.
    this.__insertionAdapterOfPost = new EntityInsertionAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // The column order in this text fixes the placeholder numbers used in bind below: sid is
        // 1, searchTags is 11 and photoNews is 19. Adding or reordering a column means changing
        // both this text and every bind index, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `Post`(`sid`,`title`,`content`,`author`,`pubDate`,`modDate`,`tnailUrl`,`webUrl`,`fullImageUrl`,`excerpt`,`searchTags`,`sectionId`,`catFlags`,`storyRead`,`storyUpdated`,`storyFavorite`,`hasVideo`,`storyFeatured`,`photoNews`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called for each Post before the statement executes. Every placeholder from 1 to 19 is set
      // here on each call, because the reused statement otherwise keeps the values bound for the
      // previous row.
      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        // Null strings are written as SQL NULL through bindNull, and only non-null values reach
        // bindString. The same pattern repeats for each string column that follows.
        if (value.getSid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSid());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getPubDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPubDate());
        }
        if (value.getModDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModDate());
        }
        if (value.getTnailUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTnailUrl());
        }
        if (value.getWebUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebUrl());
        }
        if (value.getFullImageUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFullImageUrl());
        }
        if (value.getExcerpt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExcerpt());
        }
        if (value.getSearchTags() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSearchTags());
        }
        // sectionId and catFlags are written as SQLite integers and read back through getInt in
        // every query below.
        stmt.bindLong(12, value.getSectionId());
        stmt.bindLong(13, value.getCatFlags());
        // Each boolean flag is stored as 1 for true and 0 for false. Reads treat any nonzero value
        // as true, so the two forms round-trip.
        final int _tmp;
        _tmp = value.isStoryRead() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isStoryUpdated() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isStoryFavorite() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        // hasVideo is read through getHasVideo rather than an is-prefixed getter, but it is stored
        // in the same 1-or-0 form as the other flags.
        _tmp_3 = value.getHasVideo() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isStoryFeatured() ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isPhotoNews() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
      }
    };
    // Deletion adapter. handle binds the Post's sid and runs the DELETE once.
    this.__deletionAdapterOfPost = new EntityDeletionOrUpdateAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // Matches on sid only. A null sid binds NULL, and NULL = NULL is not true in SQL, so such
        // a Post deletes nothing.
        return "DELETE FROM `Post` WHERE `sid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        if (value.getSid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSid());
        }
      }
    };
    // Update adapter. It binds the whole Post into the SET list and binds its sid again for the
    // WHERE clause.
    this.__updateAdapterOfPost = new EntityDeletionOrUpdateAdapter<Post>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint violation abort this statement with an exception.
        // update then skips setTransactionSuccessful, so its transaction rolls back.
        return "UPDATE OR ABORT `Post` SET `sid` = ?,`title` = ?,`content` = ?,`author` = ?,`pubDate` = ?,`modDate` = ?,`tnailUrl` = ?,`webUrl` = ?,`fullImageUrl` = ?,`excerpt` = ?,`searchTags` = ?,`sectionId` = ?,`catFlags` = ?,`storyRead` = ?,`storyUpdated` = ?,`storyFavorite` = ?,`hasVideo` = ?,`storyFeatured` = ?,`photoNews` = ? WHERE `sid` = ?";
      }

      // Placeholders 1 to 19 follow the same order and null handling as the insert binding.
      // Placeholder 20 is the WHERE key.
      @Override
      public void bind(SupportSQLiteStatement stmt, Post value) {
        if (value.getSid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSid());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getContent() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getContent());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getPubDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPubDate());
        }
        if (value.getModDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getModDate());
        }
        if (value.getTnailUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTnailUrl());
        }
        if (value.getWebUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebUrl());
        }
        if (value.getFullImageUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFullImageUrl());
        }
        if (value.getExcerpt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExcerpt());
        }
        if (value.getSearchTags() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSearchTags());
        }
        stmt.bindLong(12, value.getSectionId());
        stmt.bindLong(13, value.getCatFlags());
        final int _tmp;
        _tmp = value.isStoryRead() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isStoryUpdated() ? 1 : 0;
        stmt.bindLong(15, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isStoryFavorite() ? 1 : 0;
        stmt.bindLong(16, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getHasVideo() ? 1 : 0;
        stmt.bindLong(17, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isStoryFeatured() ? 1 : 0;
        stmt.bindLong(18, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isPhotoNews() ? 1 : 0;
        stmt.bindLong(19, _tmp_5);
        // Placeholder 20 comes from the same getSid call as placeholder 1, so the SET part
        // rewrites sid with its current value. update can never move a row to a new sid, and a
        // null sid matches no row.
        if (value.getSid() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSid());
        }
      }
    };
    // Marks one post as read. Its single placeholder is the sid.
    this.__preparedStmtOfSetPostRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only ever sets storyRead to 1. Among these statements, the only way to set it back to 0
        // is to rewrite the whole Post through save or update.
        final String _query = "UPDATE Post set storyRead=1 where sid = ? ";
        return _query;
      }
    };
    // Sets the favourite column of one post. Placeholder 1 is the value and placeholder 2 is the
    // sid.
    this.__preparedStmtOfSetPostFavourite = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // storyFavorite takes whatever int the caller passes. Reads turn any nonzero value into
        // true, favouritePosts lists only rows holding exactly 1, and the pubDate cleanup removes
        // only rows holding 0. A value of 2, for example, reads back as true and survives the
        // cleanup, yet favouritePosts does not list it.
        final String _query = "UPDATE Post set storyFavorite = ? where sid = ? ";
        return _query;
      }
    };
    // Deletes one post by a bare id string, so a caller need not load the Post first.
    this.__preparedStmtOfDeletePostWithId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as delete(Post), including the rule that a null id removes nothing.
        final String _query = "DELETE from Post where sid = ? ";
        return _query;
      }
    };
    // Bulk cleanup of older posts by publication time.
    this.__preparedStmtOfDeletePostBeforePubdate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // datetime(?) turns the argument into SQLite's text form YYYY-MM-DD HH:MM:SS, and the
        // stored pubDate strings are compared to it as text, so the cutoff orders rows as intended
        // only when pubDate uses that same layout. An argument of the form YYYY-MM-DD gets
        // 00:00:00 added, so rows from later that same day are kept. An argument that datetime
        // cannot parse gives NULL, and then no row matches. Rows with storyFavorite other than 0
        // are never removed here.
        final String _query = "DELETE from Post where pubDate <= datetime(?) and storyFavorite=0";
        return _query;
      }
    };
  }

  @Override
  public void saveAll(List<Post> posts) {
    // All posts in the list are written inside one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row already written
    // in this call. An empty list writes nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPost.insert(posts);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is always closed. It commits only if
      // setTransactionSuccessful was reached, and rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public void save(Post post) {
    // Single-row form of saveAll with the same replace-on-conflict rule. The transaction here
    // wraps just one statement.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPost.insert(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Post post) {
    // Runs the sid-keyed DELETE. handle returns how many rows were removed, but the count is
    // dropped, so deleting a Post that has no row is silent.
    __db.beginTransaction();
    try {
      __deletionAdapterOfPost.handle(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Post post) {
    // Rewrites the whole row by sid. The affected-row count from handle is discarded, so updating
    // a Post that was never saved neither inserts it nor reports anything.
    __db.beginTransaction();
    try {
      __updateAdapterOfPost.handle(post);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setPostRead(String postId) {
    // The shared statement is acquired before the transaction begins and released only after it
    // ends. It therefore stays checked out for the whole write, and it is still returned when
    // binding or executing throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPostRead.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL. sid = NULL never holds, so nothing is marked read.
      if (postId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, postId);
      }
      // executeUpdateDelete returns the number of rows changed. The number is not checked, so an
      // unknown id is not treated as an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPostRead.release(_stmt);
    }
  }

  @Override
  public void setPostFavourite(int favourite, String postId) {
    // Follows the same acquire, begin, end and release order as setPostRead.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPostFavourite.acquire();
    __db.beginTransaction();
    try {
      // Placeholder numbers follow the SQL text: 1 is the new storyFavorite value and 2 is the
      // sid. Swapping them would write the id string into the favourite column.
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, favourite);
      _argIndex = 2;
      // A null id binds NULL, which matches no row, so no favourite flag changes.
      if (postId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, postId);
      }
      // The changed-row count is ignored. An id with no row leaves the table untouched and still
      // commits an empty transaction.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPostFavourite.release(_stmt);
    }
  }

  @Override
  public void deletePostWithId(String postId) {
    // Same shared-statement lifecycle as the other single-purpose writes: acquire, transaction,
    // then release in finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePostWithId.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL and deletes nothing, matching the rule in the delete adapter.
      if (postId == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, postId);
      }
      // The number of deleted rows, which can only be 0 or more, is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePostWithId.release(_stmt);
    }
  }

  @Override
  public void deletePostBeforePubdate(String pubDate) {
    // The cutoff statement is acquired and released around its transaction just like the other
    // shared writes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePostBeforePubdate.acquire();
    __db.beginTransaction();
    try {
      // A null cutoff binds NULL. datetime(NULL) is NULL, and every comparison with NULL is
      // unknown, so no row is deleted.
      if (pubDate == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, pubDate);
      }
      // All matching rows go in one statement inside the transaction, so the cleanup either
      // removes every matching row or, on failure, none of them.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePostBeforePubdate.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Post>> findAll() {
    // Returns every row with no filter and no requested order.
    final String _sql = "SELECT * FROM Post";
    // acquire takes a RoomSQLiteQuery from Room's pool, sized for zero arguments. It is kept for
    // the life of the returned LiveData and given back only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database's query executor, off the calling thread,
    // when the LiveData becomes active and again after each invalidate. getLiveData at the end
    // returns the LiveData that these runs feed.
    return new ComputableLiveData<List<Post>>(__db.getQueryExecutor()) {
      // Held as a field so the weakly registered observer stays reachable as long as this
      // ComputableLiveData does. With only a weak reference held, the tracker could lose the
      // observer and updates would stop arriving.
      private Observer _observer;

      @Override
      protected List<Post> compute() {
        // The observer is created and registered on the first compute only. Later runs skip this
        // block, so repeated invalidations do not register duplicate observers.
        if (_observer == null) {
          _observer = new Observer("Post") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change the tracker reports for the Post table, from this class or any other
              // writer, marks the data stale and schedules compute again. Observers then receive a
              // fresh full list rather than a diff.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The query runs with the arguments bound when the LiveData was built. They cannot change
        // for its lifetime, so a different filter needs a new call.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name once per run rather than by position, because SELECT *
          // fixes no column order. getColumnIndexOrThrow throws IllegalArgumentException if the
          // table lacks one of these names.
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
          final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
          final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
          final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
          final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
          final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
          final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
          final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
          final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
          final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
          final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
          // The list is sized from the cursor's row count. A table with no rows yields an empty
          // list, never null.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            _item = new Post();
            final String _tmpSid;
            // getString returns null for a NULL cell, so a missing value comes back as a null
            // field rather than an empty string.
            _tmpSid = _cursor.getString(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            _item.setModDate(_tmpModDate);
            final String _tmpTnailUrl;
            _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
            _item.setTnailUrl(_tmpTnailUrl);
            final String _tmpWebUrl;
            _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
            _item.setWebUrl(_tmpWebUrl);
            final String _tmpFullImageUrl;
            _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
            _item.setFullImageUrl(_tmpFullImageUrl);
            final String _tmpExcerpt;
            _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            _item.setExcerpt(_tmpExcerpt);
            final String _tmpSearchTags;
            _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
            _item.setSearchTags(_tmpSearchTags);
            final int _tmpSectionId;
            // getInt on a NULL cell gives 0, so an unset sectionId or catFlags reads as 0.
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final int _tmpCatFlags;
            _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
            _item.setCatFlags(_tmpCatFlags);
            final boolean _tmpStoryRead;
            // Any nonzero stored value becomes true, which covers both the 1 written by the
            // adapters and any other int passed to setPostFavourite.
            _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
            _item.setStoryRead(_tmpStoryRead);
            final boolean _tmpStoryUpdated;
            _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
            _item.setStoryUpdated(_tmpStoryUpdated);
            final boolean _tmpStoryFavorite;
            _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
            _item.setStoryFavorite(_tmpStoryFavorite);
            final boolean _tmpHasVideo;
            _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
            _item.setHasVideo(_tmpHasVideo);
            final boolean _tmpStoryFeatured;
            _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
            _item.setStoryFeatured(_tmpStoryFeatured);
            final boolean _tmpPhotoNews;
            _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
            _item.setPhotoNews(_tmpPhotoNews);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so it is freed even if a column lookup throws. The
          // pooled statement is not released here, because later recomputes reuse it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query only when this object is garbage collected, since compute may
        // run again at any time before then. The timing of finalize is left to the runtime.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Post>> postsWithCatflags(int catFlags) {
    // catFlags must equal the argument exactly, so with argument 5 a row holding 7 is left out,
    // unlike in threePostsWithCatflags. ORDER BY pubDate DESC sorts the stored text, which puts
    // the newest first only when the pubDate strings sort in time order.
    final String _sql = "SELECT * FROM Post WHERE catFlags == ? ORDER BY pubDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once here, outside compute, so every rerun after an invalidation filters on the same
    // catFlags.
    _statement.bindLong(_argIndex, catFlags);
    return new ComputableLiveData<List<Post>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Post> compute() {
        // Same lazy, one-time observer registration as in findAll. Without it, the LiveData would
        // deliver only its first result.
        if (_observer == null) {
          _observer = new Observer("Post") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each run reads the current table contents through the same bound statement, so the list
        // reflects every write committed before the rerun.
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
          final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
          final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
          final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
          final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
          final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
          final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
          final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
          final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
          final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
          final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
          // An empty list means no row has exactly this catFlags value.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            _item = new Post();
            final String _tmpSid;
            _tmpSid = _cursor.getString(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            _item.setModDate(_tmpModDate);
            final String _tmpTnailUrl;
            _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
            _item.setTnailUrl(_tmpTnailUrl);
            final String _tmpWebUrl;
            _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
            _item.setWebUrl(_tmpWebUrl);
            final String _tmpFullImageUrl;
            _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
            _item.setFullImageUrl(_tmpFullImageUrl);
            final String _tmpExcerpt;
            _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            _item.setExcerpt(_tmpExcerpt);
            final String _tmpSearchTags;
            _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
            _item.setSearchTags(_tmpSearchTags);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final int _tmpCatFlags;
            _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
            _item.setCatFlags(_tmpCatFlags);
            final boolean _tmpStoryRead;
            _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
            _item.setStoryRead(_tmpStoryRead);
            final boolean _tmpStoryUpdated;
            _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
            _item.setStoryUpdated(_tmpStoryUpdated);
            final boolean _tmpStoryFavorite;
            _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
            _item.setStoryFavorite(_tmpStoryFavorite);
            final boolean _tmpHasVideo;
            _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
            _item.setHasVideo(_tmpHasVideo);
            final boolean _tmpStoryFeatured;
            _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
            _item.setStoryFeatured(_tmpStoryFeatured);
            final boolean _tmpPhotoNews;
            _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
            _item.setPhotoNews(_tmpPhotoNews);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every run, while the statement lives on until finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Pool return for the one-argument query, deferred to garbage collection for the same
        // reason as in findAll.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Post>> threePostsWithCatflags(int catFlags) {
    // (catFlags & ?) == ? keeps rows whose catFlags has every bit of the argument set, and other
    // bits may also be set. With argument 5 (binary 101), a row holding 7 gives 7 & 5 = 5 and
    // matches, while a row holding 4 gives 4 & 5 = 4 and does not. An argument of 0 matches every
    // row, since x & 0 = 0. LIMIT 3 with no ORDER BY leaves which three rows come back
    // unspecified.
    final String _sql = "SELECT * FROM Post WHERE (catFlags & ?) == ? limit 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same value fills both placeholders, once as the mask and once as the expected result.
    // They must stay equal for the every-bit test above to hold.
    _statement.bindLong(_argIndex, catFlags);
    _argIndex = 2;
    _statement.bindLong(_argIndex, catFlags);
    // Reruns after each change to Post, like the other LiveData queries. Because no order is
    // fixed, the three rows chosen may differ from one run to the next.
    return new ComputableLiveData<List<Post>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Post> compute() {
        if (_observer == null) {
          _observer = new Observer("Post") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
          final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
          final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
          final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
          final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
          final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
          final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
          final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
          final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
          final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
          final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
          // The list holds at most three posts, and fewer when fewer rows match.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            _item = new Post();
            final String _tmpSid;
            _tmpSid = _cursor.getString(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            _item.setModDate(_tmpModDate);
            final String _tmpTnailUrl;
            _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
            _item.setTnailUrl(_tmpTnailUrl);
            final String _tmpWebUrl;
            _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
            _item.setWebUrl(_tmpWebUrl);
            final String _tmpFullImageUrl;
            _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
            _item.setFullImageUrl(_tmpFullImageUrl);
            final String _tmpExcerpt;
            _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            _item.setExcerpt(_tmpExcerpt);
            final String _tmpSearchTags;
            _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
            _item.setSearchTags(_tmpSearchTags);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final int _tmpCatFlags;
            _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
            _item.setCatFlags(_tmpCatFlags);
            final boolean _tmpStoryRead;
            _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
            _item.setStoryRead(_tmpStoryRead);
            final boolean _tmpStoryUpdated;
            _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
            _item.setStoryUpdated(_tmpStoryUpdated);
            final boolean _tmpStoryFavorite;
            _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
            _item.setStoryFavorite(_tmpStoryFavorite);
            final boolean _tmpHasVideo;
            _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
            _item.setHasVideo(_tmpHasVideo);
            final boolean _tmpStoryFeatured;
            _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
            _item.setStoryFeatured(_tmpStoryFeatured);
            final boolean _tmpPhotoNews;
            _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
            _item.setPhotoNews(_tmpPhotoNews);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, and the two-argument statement is kept for the
          // next invalidation.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Post>> getSearchedPosts(String tags) {
    // The argument is the whole LIKE pattern, and no wildcards are added. A caller wanting a
    // substring match must include % itself: %sport% matches a searchTags of news,sports, but
    // sport alone does not. SQLite's LIKE ignores case for ASCII letters by default.
    final String _sql = "SELECT * FROM Post WHERE searchTags LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null pattern binds NULL. LIKE NULL is never true, so the LiveData delivers an empty list.
    if (tags == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tags);
    }
    // The pattern is fixed at creation. Each search string therefore needs its own call and its
    // own LiveData.
    return new ComputableLiveData<List<Post>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Post> compute() {
        if (_observer == null) {
          _observer = new Observer("Post") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
          final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
          final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
          final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
          final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
          final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
          final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
          final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
          final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
          final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
          final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
          // Rows come back in no requested order.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            _item = new Post();
            final String _tmpSid;
            _tmpSid = _cursor.getString(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            _item.setModDate(_tmpModDate);
            final String _tmpTnailUrl;
            _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
            _item.setTnailUrl(_tmpTnailUrl);
            final String _tmpWebUrl;
            _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
            _item.setWebUrl(_tmpWebUrl);
            final String _tmpFullImageUrl;
            _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
            _item.setFullImageUrl(_tmpFullImageUrl);
            final String _tmpExcerpt;
            _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            _item.setExcerpt(_tmpExcerpt);
            final String _tmpSearchTags;
            _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
            _item.setSearchTags(_tmpSearchTags);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final int _tmpCatFlags;
            _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
            _item.setCatFlags(_tmpCatFlags);
            final boolean _tmpStoryRead;
            _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
            _item.setStoryRead(_tmpStoryRead);
            final boolean _tmpStoryUpdated;
            _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
            _item.setStoryUpdated(_tmpStoryUpdated);
            final boolean _tmpStoryFavorite;
            _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
            _item.setStoryFavorite(_tmpStoryFavorite);
            final boolean _tmpHasVideo;
            _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
            _item.setHasVideo(_tmpHasVideo);
            final boolean _tmpStoryFeatured;
            _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
            _item.setStoryFeatured(_tmpStoryFeatured);
            final boolean _tmpPhotoNews;
            _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
            _item.setPhotoNews(_tmpPhotoNews);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pattern query to the pool once this LiveData's source is collected.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Post>> favouritePosts() {
    // Matches storyFavorite equal to 1 only, and requests no order. Rows holding other nonzero
    // values read as favourite but are not listed; see setPostFavourite.
    final String _sql = "SELECT * FROM Post WHERE storyFavorite=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because favourites change through setPostFavourite, which writes to Post, each such call
    // invalidates this query and reruns it.
    return new ComputableLiveData<List<Post>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Post> compute() {
        if (_observer == null) {
          _observer = new Observer("Post") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
          final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
          final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
          final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
          final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
          final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
          final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
          final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
          final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
          final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
          final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
          // An empty list means no row holds exactly 1 in storyFavorite.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            _item = new Post();
            final String _tmpSid;
            _tmpSid = _cursor.getString(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            _item.setModDate(_tmpModDate);
            final String _tmpTnailUrl;
            _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
            _item.setTnailUrl(_tmpTnailUrl);
            final String _tmpWebUrl;
            _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
            _item.setWebUrl(_tmpWebUrl);
            final String _tmpFullImageUrl;
            _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
            _item.setFullImageUrl(_tmpFullImageUrl);
            final String _tmpExcerpt;
            _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            _item.setExcerpt(_tmpExcerpt);
            final String _tmpSearchTags;
            _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
            _item.setSearchTags(_tmpSearchTags);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final int _tmpCatFlags;
            _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
            _item.setCatFlags(_tmpCatFlags);
            final boolean _tmpStoryRead;
            _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
            _item.setStoryRead(_tmpStoryRead);
            final boolean _tmpStoryUpdated;
            _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
            _item.setStoryUpdated(_tmpStoryUpdated);
            final boolean _tmpStoryFavorite;
            _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
            _item.setStoryFavorite(_tmpStoryFavorite);
            final boolean _tmpHasVideo;
            _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
            _item.setHasVideo(_tmpHasVideo);
            final boolean _tmpStoryFeatured;
            _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
            _item.setStoryFeatured(_tmpStoryFeatured);
            final boolean _tmpPhotoNews;
            _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
            _item.setPhotoNews(_tmpPhotoNews);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Post>> photoNews() {
    // The adapters write photoNews as 1 or 0, so =1 selects every row saved with isPhotoNews true.
    // No order is requested.
    final String _sql = "SELECT * FROM Post WHERE photoNews=1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Recomputes on any Post change, even a change to an unrelated column such as storyRead,
    // because invalidation is tracked per table rather than per column.
    return new ComputableLiveData<List<Post>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Post> compute() {
        if (_observer == null) {
          _observer = new Observer("Post") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
          final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
          final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
          final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
          final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
          final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
          final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
          final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
          final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
          final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
          final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
          final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
          final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
          final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
          final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
          final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
          final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
          final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
          // Each run builds fresh Post objects, so posts delivered earlier are not updated in
          // place.
          final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Post _item;
            _item = new Post();
            final String _tmpSid;
            _tmpSid = _cursor.getString(_cursorIndexOfSid);
            _item.setSid(_tmpSid);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpContent;
            _tmpContent = _cursor.getString(_cursorIndexOfContent);
            _item.setContent(_tmpContent);
            final String _tmpAuthor;
            _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            _item.setAuthor(_tmpAuthor);
            final String _tmpPubDate;
            _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
            _item.setPubDate(_tmpPubDate);
            final String _tmpModDate;
            _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
            _item.setModDate(_tmpModDate);
            final String _tmpTnailUrl;
            _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
            _item.setTnailUrl(_tmpTnailUrl);
            final String _tmpWebUrl;
            _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
            _item.setWebUrl(_tmpWebUrl);
            final String _tmpFullImageUrl;
            _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
            _item.setFullImageUrl(_tmpFullImageUrl);
            final String _tmpExcerpt;
            _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
            _item.setExcerpt(_tmpExcerpt);
            final String _tmpSearchTags;
            _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
            _item.setSearchTags(_tmpSearchTags);
            final int _tmpSectionId;
            _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final int _tmpCatFlags;
            _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
            _item.setCatFlags(_tmpCatFlags);
            final boolean _tmpStoryRead;
            _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
            _item.setStoryRead(_tmpStoryRead);
            final boolean _tmpStoryUpdated;
            _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
            _item.setStoryUpdated(_tmpStoryUpdated);
            final boolean _tmpStoryFavorite;
            _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
            _item.setStoryFavorite(_tmpStoryFavorite);
            final boolean _tmpHasVideo;
            _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
            _item.setHasVideo(_tmpHasVideo);
            final boolean _tmpStoryFeatured;
            _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
            _item.setStoryFeatured(_tmpStoryFeatured);
            final boolean _tmpPhotoNews;
            _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
            _item.setPhotoNews(_tmpPhotoNews);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Runs synchronously on the caller's thread and returns a plain Post rather than LiveData. Later
   * writes are not reflected in the returned object.
   */
  @Override
  public Post postWithId(String postId) {
    final String _sql = "SELECT * FROM Post WHERE sid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which matches no row, so the method returns null.
    if (postId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, postId);
    }
    // The query runs directly, with no observer and no executor. Any thread restriction comes from
    // the caller's context.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
      final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
      final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
      final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
      final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
      final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
      final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
      final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
      final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
      final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
      final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
      final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
      final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
      final Post _result;
      // Only the first row is read. If several rows shared a sid, the rest would be ignored. No
      // row yields null, so callers must check for it.
      if(_cursor.moveToFirst()) {
        _result = new Post();
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _result.setSid(_tmpSid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _result.setContent(_tmpContent);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _result.setAuthor(_tmpAuthor);
        final String _tmpPubDate;
        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
        _result.setPubDate(_tmpPubDate);
        final String _tmpModDate;
        _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
        _result.setModDate(_tmpModDate);
        final String _tmpTnailUrl;
        _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
        _result.setTnailUrl(_tmpTnailUrl);
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _result.setWebUrl(_tmpWebUrl);
        final String _tmpFullImageUrl;
        _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
        _result.setFullImageUrl(_tmpFullImageUrl);
        final String _tmpExcerpt;
        _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
        _result.setExcerpt(_tmpExcerpt);
        final String _tmpSearchTags;
        _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
        _result.setSearchTags(_tmpSearchTags);
        final int _tmpSectionId;
        _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
        _result.setSectionId(_tmpSectionId);
        final int _tmpCatFlags;
        _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
        _result.setCatFlags(_tmpCatFlags);
        final boolean _tmpStoryRead;
        _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
        _result.setStoryRead(_tmpStoryRead);
        final boolean _tmpStoryUpdated;
        _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
        _result.setStoryUpdated(_tmpStoryUpdated);
        final boolean _tmpStoryFavorite;
        _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
        _result.setStoryFavorite(_tmpStoryFavorite);
        final boolean _tmpHasVideo;
        _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
        _result.setHasVideo(_tmpHasVideo);
        final boolean _tmpStoryFeatured;
        _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
        _result.setStoryFeatured(_tmpStoryFeatured);
        final boolean _tmpPhotoNews;
        _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
        _result.setPhotoNews(_tmpPhotoNews);
      } else {
        // A null result is the only signal that no row has this sid. No exception is thrown.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData queries, this one releases the statement as soon as its single read
      // ends, since nothing will rerun it.
      _statement.release();
    }
  }

  @Override
  public List<Post> postsForCategory(int catFlags) {
    // Same SQL and row mapping as postsWithCatflags, but run once on the calling thread. The
    // returned list is a snapshot, and an empty result is an empty list.
    final String _sql = "SELECT * FROM Post WHERE catFlags == ? ORDER BY pubDate DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The exact-match rule applies here too: argument 5 does not pick up a row holding 7.
    _statement.bindLong(_argIndex, catFlags);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfSid = _cursor.getColumnIndexOrThrow("sid");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfPubDate = _cursor.getColumnIndexOrThrow("pubDate");
      final int _cursorIndexOfModDate = _cursor.getColumnIndexOrThrow("modDate");
      final int _cursorIndexOfTnailUrl = _cursor.getColumnIndexOrThrow("tnailUrl");
      final int _cursorIndexOfWebUrl = _cursor.getColumnIndexOrThrow("webUrl");
      final int _cursorIndexOfFullImageUrl = _cursor.getColumnIndexOrThrow("fullImageUrl");
      final int _cursorIndexOfExcerpt = _cursor.getColumnIndexOrThrow("excerpt");
      final int _cursorIndexOfSearchTags = _cursor.getColumnIndexOrThrow("searchTags");
      final int _cursorIndexOfSectionId = _cursor.getColumnIndexOrThrow("sectionId");
      final int _cursorIndexOfCatFlags = _cursor.getColumnIndexOrThrow("catFlags");
      final int _cursorIndexOfStoryRead = _cursor.getColumnIndexOrThrow("storyRead");
      final int _cursorIndexOfStoryUpdated = _cursor.getColumnIndexOrThrow("storyUpdated");
      final int _cursorIndexOfStoryFavorite = _cursor.getColumnIndexOrThrow("storyFavorite");
      final int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("hasVideo");
      final int _cursorIndexOfStoryFeatured = _cursor.getColumnIndexOrThrow("storyFeatured");
      final int _cursorIndexOfPhotoNews = _cursor.getColumnIndexOrThrow("photoNews");
      // The list is presized from the cursor count and filled in the pubDate text order from the
      // SQL.
      final List<Post> _result = new ArrayList<Post>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Post _item;
        _item = new Post();
        final String _tmpSid;
        _tmpSid = _cursor.getString(_cursorIndexOfSid);
        _item.setSid(_tmpSid);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpContent;
        _tmpContent = _cursor.getString(_cursorIndexOfContent);
        _item.setContent(_tmpContent);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        _item.setAuthor(_tmpAuthor);
        final String _tmpPubDate;
        _tmpPubDate = _cursor.getString(_cursorIndexOfPubDate);
        _item.setPubDate(_tmpPubDate);
        final String _tmpModDate;
        _tmpModDate = _cursor.getString(_cursorIndexOfModDate);
        _item.setModDate(_tmpModDate);
        final String _tmpTnailUrl;
        _tmpTnailUrl = _cursor.getString(_cursorIndexOfTnailUrl);
        _item.setTnailUrl(_tmpTnailUrl);
        final String _tmpWebUrl;
        _tmpWebUrl = _cursor.getString(_cursorIndexOfWebUrl);
        _item.setWebUrl(_tmpWebUrl);
        final String _tmpFullImageUrl;
        _tmpFullImageUrl = _cursor.getString(_cursorIndexOfFullImageUrl);
        _item.setFullImageUrl(_tmpFullImageUrl);
        final String _tmpExcerpt;
        _tmpExcerpt = _cursor.getString(_cursorIndexOfExcerpt);
        _item.setExcerpt(_tmpExcerpt);
        final String _tmpSearchTags;
        _tmpSearchTags = _cursor.getString(_cursorIndexOfSearchTags);
        _item.setSearchTags(_tmpSearchTags);
        final int _tmpSectionId;
        _tmpSectionId = _cursor.getInt(_cursorIndexOfSectionId);
        _item.setSectionId(_tmpSectionId);
        final int _tmpCatFlags;
        _tmpCatFlags = _cursor.getInt(_cursorIndexOfCatFlags);
        _item.setCatFlags(_tmpCatFlags);
        final boolean _tmpStoryRead;
        _tmpStoryRead = _cursor.getInt(_cursorIndexOfStoryRead) != 0;
        _item.setStoryRead(_tmpStoryRead);
        final boolean _tmpStoryUpdated;
        _tmpStoryUpdated = _cursor.getInt(_cursorIndexOfStoryUpdated) != 0;
        _item.setStoryUpdated(_tmpStoryUpdated);
        final boolean _tmpStoryFavorite;
        _tmpStoryFavorite = _cursor.getInt(_cursorIndexOfStoryFavorite) != 0;
        _item.setStoryFavorite(_tmpStoryFavorite);
        final boolean _tmpHasVideo;
        _tmpHasVideo = _cursor.getInt(_cursorIndexOfHasVideo) != 0;
        _item.setHasVideo(_tmpHasVideo);
        final boolean _tmpStoryFeatured;
        _tmpStoryFeatured = _cursor.getInt(_cursorIndexOfStoryFeatured) != 0;
        _item.setStoryFeatured(_tmpStoryFeatured);
        final boolean _tmpPhotoNews;
        _tmpPhotoNews = _cursor.getInt(_cursorIndexOfPhotoNews) != 0;
        _item.setPhotoNews(_tmpPhotoNews);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement goes back to the pool right after the cursor is closed, both after a normal
      // return and when the mapping throws.
      _statement.release();
    }
  }
}
