/*
 * Stores and reads bookmark rows in the `bookmark` table of a Room database for the BookmarkDao
 * interface. Each write opens its own transaction on the shared RoomDatabase and runs one adapter
 * call or pooled statement. It then marks success before ending the transaction, so an exception
 * rolls the change back. Reads map each row's ten columns into a BookmarkDbModel the same way.
 * They return either a Single that runs its query on subscription, or, for one book, an Observable
 * that runs it again whenever the `bookmark` table changes. Pooled delete statements must be
 * acquired, bound, executed and released in that order.
 */
package ru.talsalor.environment.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.talsalor.data.model.db.BookmarkDbModel;

public final class BookmarkDao_Impl implements BookmarkDao {
  /**
   * Database every adapter, statement and query here runs against; all transactions begin and end
   * on it.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole BookmarkDbModel as one row, replacing any row it collides with; used by insert.
   */
  private final EntityInsertionAdapter<BookmarkDbModel> __insertionAdapterOfBookmarkDbModel;

  /**
   * Rewrites every column of the row whose id equals the model's id; used by update.
   */
  private final EntityDeletionOrUpdateAdapter<BookmarkDbModel> __updateAdapterOfBookmarkDbModel;

  /**
   * Pooled delete that finds the row through synced_bookmarks; acquire before use and release
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByServerId;

  /**
   * Pooled delete by the row's own id, with the same acquire and release rule.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByLocalId;

  /**
   * Builds the adapters and statements only; no SQL runs until a method uses them.
   */
  public BookmarkDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmarkDbModel = new EntityInsertionAdapter<BookmarkDbModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a model id of 0 into NULL for the id column, while an id such as 7 is
        // written as 7. OR REPLACE then deletes any row that collides on a unique constraint
        // before inserting.
        return "INSERT OR REPLACE INTO `bookmark` (`book_id`,`chapter_name`,`id`,`total_percent`,`created_time`,`chapter_index`,`chapter_percent`,`top_element_xpath`,`cfi`,`server_id`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookmarkDbModel value) {
        // Bind positions follow the column list above: book_id 1 through server_id 10. Nullable
        // strings go in as SQL NULL rather than the text "null".
        stmt.bindLong(1, value.getBookId());
        if (value.getChapterName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChapterName());
        }
        stmt.bindLong(3, value.getId());
        // The model's location is stored in the total_percent column, and chapterNumber goes to
        // chapter_index at position 6.
        stmt.bindDouble(4, value.getLocation());
        stmt.bindLong(5, value.getCreatedTime());
        stmt.bindLong(6, value.getChapterNumber());
        stmt.bindDouble(7, value.getChapterPercent());
        if (value.getTopElementXPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTopElementXPath());
        }
        if (value.getCfi() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCfi());
        }
        stmt.bindLong(10, value.getServerId());
      }
    };
    this.__updateAdapterOfBookmarkDbModel = new EntityDeletionOrUpdateAdapter<BookmarkDbModel>(__db) {
      @Override
      public String createQuery() {
        // The id is both set and used in the WHERE clause, so a row can only be rewritten in
        // place, never moved to another id. OR ABORT fails the statement on a constraint
        // violation.
        return "UPDATE OR ABORT `bookmark` SET `book_id` = ?,`chapter_name` = ?,`id` = ?,`total_percent` = ?,`created_time` = ?,`chapter_index` = ?,`chapter_percent` = ?,`top_element_xpath` = ?,`cfi` = ?,`server_id` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BookmarkDbModel value) {
        stmt.bindLong(1, value.getBookId());
        if (value.getChapterName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChapterName());
        }
        stmt.bindLong(3, value.getId());
        stmt.bindDouble(4, value.getLocation());
        stmt.bindLong(5, value.getCreatedTime());
        stmt.bindLong(6, value.getChapterNumber());
        stmt.bindDouble(7, value.getChapterPercent());
        if (value.getTopElementXPath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getTopElementXPath());
        }
        if (value.getCfi() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getCfi());
        }
        stmt.bindLong(10, value.getServerId());
        // Position 11 feeds WHERE `id` = ?; with a model id of 5, positions 3 and 11 both get 5.
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The bookmark's own server_id column is not consulted; the server id is matched in
        // synced_bookmarks and mapped back through local_id. The `=` compares against the
        // subquery's first row only, and if no synced row matches it yields NULL and nothing is
        // deleted.
        final String _query = "DELETE FROM bookmark WHERE id = (SELECT id FROM bookmark LEFT JOIN synced_bookmarks ON (bookmark.id=synced_bookmarks.local_id) WHERE synced_bookmarks.server_id=?)";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM bookmark WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the row id that the insertion adapter reports for the written row. Because of the
   * nullif in the insert SQL, a model with id 0 gets whatever key the table assigns to a NULL id.
   */
  @Override
  public long insert(final BookmarkDbModel bookmarkModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs inside the transaction so the replace-delete and the insert commit together or not at
      // all.
      final long _result = __insertionAdapterOfBookmarkDbModel.insertAndReturnId(bookmarkModel);
      // Without this call endTransaction rolls back, so it must come after the write and before
      // the return.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns how many rows the UPDATE changed; 0 when no row has the model's id, in which case
   * nothing is written.
   */
  @Override
  public int update(final BookmarkDbModel bookmarkModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle binds the model and runs the statement once, returning the changed-row count that
      // is added to _total.
      _total +=__updateAdapterOfBookmarkDbModel.handle(bookmarkModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps whatever the interface's default upsert does in one transaction, so its steps commit as
   * a unit.
   */
  @Override
  public void upsert(final BookmarkDbModel bookmarkModel) {
    __db.beginTransaction();
    try {
      // Passes this instance so the default body calls back into this class's insert, update or
      // queries, which join the outer transaction.
      BookmarkDao.DefaultImpls.upsert(BookmarkDao_Impl.this, bookmarkModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes at most one bookmark, the one linked to serverId through synced_bookmarks; an unknown
   * serverId deletes nothing and raises no error.
   */
  @Override
  public void deleteByServerId(final int serverId) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement; it is bound before the transaction opens
    // and executed inside it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction in the finally block, so the statement is returned to
      // the pool even when the delete throws.
      __preparedStmtOfDeleteByServerId.release(_stmt);
    }
  }

  /**
   * Deletes the row whose id equals id. A missing id changes nothing, and the pooled statement is
   * handled as in deleteByServerId.
   */
  @Override
  public void deleteByLocalId(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLocalId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByLocalId.release(_stmt);
    }
  }

  /**
   * The query is deferred: each subscription to the Single runs it again and returns every row, or
   * an empty list for an empty table.
   */
  @Override
  public Single<List<BookmarkDbModel>> getAllBookmarks() {
    final String _sql = "SELECT * FROM bookmark";
    // Zero arguments; the RoomSQLiteQuery comes from Room's pool and is returned in finalize, not
    // after the query, so later subscriptions can still use it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<BookmarkDbModel>>() {
      @Override
      public List<BookmarkDbModel> call() throws Exception {
        // The two final arguments, false and null, mean the cursor is not copied and there is no
        // cancellation signal. The query runs on the thread that subscribes.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up once per query. getColumnIndexOrThrow throws if a
          // column is absent, which fails the Single rather than building partial models.
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "total_percent");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_index");
          final int _cursorIndexOfChapterPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_percent");
          final int _cursorIndexOfTopElementXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "top_element_xpath");
          final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          // getCount sizes the list up front; the loop then adds exactly one model per row.
          final List<BookmarkDbModel> _result = new ArrayList<BookmarkDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkDbModel _item;
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final String _tmpChapterName;
            if (_cursor.isNull(_cursorIndexOfChapterName)) {
              _tmpChapterName = null;
            } else {
              _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final double _tmpLocation;
            _tmpLocation = _cursor.getDouble(_cursorIndexOfLocation);
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            final int _tmpChapterNumber;
            _tmpChapterNumber = _cursor.getInt(_cursorIndexOfChapterNumber);
            final double _tmpChapterPercent;
            _tmpChapterPercent = _cursor.getDouble(_cursorIndexOfChapterPercent);
            final String _tmpTopElementXPath;
            if (_cursor.isNull(_cursorIndexOfTopElementXPath)) {
              _tmpTopElementXPath = null;
            } else {
              _tmpTopElementXPath = _cursor.getString(_cursorIndexOfTopElementXPath);
            }
            final String _tmpCfi;
            if (_cursor.isNull(_cursorIndexOfCfi)) {
              _tmpCfi = null;
            } else {
              _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
            }
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            // Constructor order must match BookmarkDbModel's parameters: bookId, chapterName, id,
            // location, createdTime, chapterNumber, chapterPercent, topElementXPath, cfi,
            // serverId.
            _item = new BookmarkDbModel(_tmpBookId,_tmpChapterName,_tmpId,_tmpLocation,_tmpCreatedTime,_tmpChapterNumber,_tmpChapterPercent,_tmpTopElementXPath,_tmpCfi,_tmpServerId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Runs only when the callable is garbage collected, which ties the pooled statement's
      // lifetime to the returned Single.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a list rather than a single value so an empty table gives an empty list instead of an
   * error. With ids 3, 9 and 4 the result is [9].
   */
  @Override
  public Single<List<Integer>> getLastId() {
    // Descending order with LIMIT 1 keeps only the highest id, so the list never has more than one
    // element.
    final String _sql = "SELECT id FROM bookmark ORDER BY id DESC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // Column 0 is the only selected column. A NULL id is kept as a null element, not
            // skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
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
    });
  }

  /**
   * Emits the full list of bookmarks for bookId, then emits it again each time Room reports the
   * `bookmark` table changed.
   */
  @Override
  public Observable<List<BookmarkDbModel>> getBookmarksByItemId(final int bookId) {
    final String _sql = "SELECT * FROM bookmark WHERE book_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // bookId is bound once here. Every re-query reuses this binding, so watching another book
    // needs a new Observable.
    _statement.bindLong(_argIndex, bookId);
    // The table array lists what Room watches for invalidation; false means the query is not run
    // inside a transaction.
    return RxRoom.createObservable(__db, false, new String[] {"bookmark"}, new Callable<List<BookmarkDbModel>>() {
      @Override
      public List<BookmarkDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "total_percent");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_index");
          final int _cursorIndexOfChapterPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_percent");
          final int _cursorIndexOfTopElementXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "top_element_xpath");
          final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<BookmarkDbModel> _result = new ArrayList<BookmarkDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkDbModel _item;
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final String _tmpChapterName;
            if (_cursor.isNull(_cursorIndexOfChapterName)) {
              _tmpChapterName = null;
            } else {
              _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final double _tmpLocation;
            _tmpLocation = _cursor.getDouble(_cursorIndexOfLocation);
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            final int _tmpChapterNumber;
            _tmpChapterNumber = _cursor.getInt(_cursorIndexOfChapterNumber);
            final double _tmpChapterPercent;
            _tmpChapterPercent = _cursor.getDouble(_cursorIndexOfChapterPercent);
            final String _tmpTopElementXPath;
            if (_cursor.isNull(_cursorIndexOfTopElementXPath)) {
              _tmpTopElementXPath = null;
            } else {
              _tmpTopElementXPath = _cursor.getString(_cursorIndexOfTopElementXPath);
            }
            final String _tmpCfi;
            if (_cursor.isNull(_cursorIndexOfCfi)) {
              _tmpCfi = null;
            } else {
              _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
            }
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            _item = new BookmarkDbModel(_tmpBookId,_tmpChapterName,_tmpId,_tmpLocation,_tmpCreatedTime,_tmpChapterNumber,_tmpChapterPercent,_tmpTopElementXPath,_tmpCfi,_tmpServerId);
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
    });
  }

  /**
   * Both book_id and id must match; an id that belongs to a different book yields an empty list.
   */
  @Override
  public Single<List<BookmarkDbModel>> getBookmarkById(final int itemId, final int bookmarkId) {
    final String _sql = "SELECT * FROM bookmark WHERE book_id = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    _argIndex = 2;
    // Argument order follows the placeholders: itemId for book_id at 1, bookmarkId for id at 2.
    _statement.bindLong(_argIndex, bookmarkId);
    return RxRoom.createSingle(new Callable<List<BookmarkDbModel>>() {
      @Override
      public List<BookmarkDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "book_id");
          final int _cursorIndexOfChapterName = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_name");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "total_percent");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
          final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_index");
          final int _cursorIndexOfChapterPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_percent");
          final int _cursorIndexOfTopElementXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "top_element_xpath");
          final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final List<BookmarkDbModel> _result = new ArrayList<BookmarkDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookmarkDbModel _item;
            final int _tmpBookId;
            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId);
            final String _tmpChapterName;
            if (_cursor.isNull(_cursorIndexOfChapterName)) {
              _tmpChapterName = null;
            } else {
              _tmpChapterName = _cursor.getString(_cursorIndexOfChapterName);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final double _tmpLocation;
            _tmpLocation = _cursor.getDouble(_cursorIndexOfLocation);
            final long _tmpCreatedTime;
            _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
            final int _tmpChapterNumber;
            _tmpChapterNumber = _cursor.getInt(_cursorIndexOfChapterNumber);
            final double _tmpChapterPercent;
            _tmpChapterPercent = _cursor.getDouble(_cursorIndexOfChapterPercent);
            final String _tmpTopElementXPath;
            if (_cursor.isNull(_cursorIndexOfTopElementXPath)) {
              _tmpTopElementXPath = null;
            } else {
              _tmpTopElementXPath = _cursor.getString(_cursorIndexOfTopElementXPath);
            }
            final String _tmpCfi;
            if (_cursor.isNull(_cursorIndexOfCfi)) {
              _tmpCfi = null;
            } else {
              _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
            }
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            _item = new BookmarkDbModel(_tmpBookId,_tmpChapterName,_tmpId,_tmpLocation,_tmpCreatedTime,_tmpChapterNumber,_tmpChapterPercent,_tmpTopElementXPath,_tmpCfi,_tmpServerId);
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
    });
  }

  /**
   * An empty list means no type converters are needed, since every model field maps to a plain
   * SQLite integer, real or text column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
