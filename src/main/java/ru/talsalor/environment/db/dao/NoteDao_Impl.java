/*
 * Stores, changes, deletes and reads NoteDbModel rows in the Room `note` table, turning each model
 * field into a column and back. The insert, update and two delete calls block the caller, and each
 * runs in its own transaction. They use statement helpers that the constructor builds once and
 * keeps in final fields. The reads build a RoomSQLiteQuery with its arguments already bound and
 * return an RxJava Single or Observable that runs the query only when subscribed. The same column
 * list appears in the insert SQL, the update SQL, both bind methods and three row-mapping loops,
 * so adding or renaming a field means changing all of them in step.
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

import ru.talsalor.data.model.db.NoteDbModel;

/**
 * Keeps one RoomDatabase and four statement helpers built against it. All of them are created in
 * the constructor and reused by every call instead of being rebuilt for each one.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
  // Shared by every method. Writes use it to open and close transactions, reads use it to run
  // cursors, and the Observable read uses its table-change tracking.
  private final RoomDatabase __db;

  // Used only by insert. Its SQL and bind method must list the columns in the same order.
  private final EntityInsertionAdapter<NoteDbModel> __insertionAdapterOfNoteDbModel;

  // Used only by update. It matches the target row by `id` and rewrites all eighteen columns of
  // that row.
  private final EntityDeletionOrUpdateAdapter<NoteDbModel> __updateAdapterOfNoteDbModel;

  // A single compiled DELETE that deleteByLocalId rebinds and reuses on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByLocalId;

  // A single compiled DELETE that deleteByServerId rebinds and reuses; it looks the note up
  // through the synced_notes table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByServerId;

  // Only builds SQL text and binding logic here. No statement runs until a DAO method is called.
  public NoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoteDbModel = new EntityInsertionAdapter<NoteDbModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n is filled by bind position n, so the 18 placeholders follow the column
        // list exactly. The third one wraps id in nullif(?, 0): an id of 0 is stored as NULL and
        // the database picks the id, while an id of 42 is written as 42. With OR REPLACE, a row
        // that collides with an existing one on a uniqueness constraint replaces that row instead
        // of failing.
        return "INSERT OR REPLACE INTO `note` (`book_id`,`chapter_name`,`id`,`total_percent`,`created_time`,`chapter_index`,`chapter_percent`,`top_element_xpath`,`cfi`,`server_id`,`text`,`name`,`start_container_xpath`,`end_container_xpath`,`start_offset`,`end_offset`,`highlight_color`,`evernote_delayed`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteDbModel value) {
        // Integer model fields go through bindLong. Each nullable text field is checked first and
        // sent to bindNull, because Android's bindString does not accept a null value.
        stmt.bindLong(1, value.getBookId());
        if (value.getChapterName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChapterName());
        }
        stmt.bindLong(3, value.getId());
        // The model's location value is stored in the `total_percent` column. The read loops load
        // it back from that same column into the same constructor slot.
        stmt.bindDouble(4, value.getLocation());
        stmt.bindLong(5, value.getCreatedTime());
        // The chapter number is written to the `chapter_index` column.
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
        if (value.getText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getText());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getStartContainerXPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStartContainerXPath());
        }
        if (value.getEndContainerXPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEndContainerXPath());
        }
        stmt.bindLong(15, value.getStartOffset());
        stmt.bindLong(16, value.getEndOffset());
        stmt.bindLong(17, value.getHighlightColor());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The read loops treat any
        // nonzero value as true.
        _tmp = value.isDelayedForEvernote() ? 1 : 0;
        stmt.bindLong(18, _tmp);
      }
    };
    this.__updateAdapterOfNoteDbModel = new EntityDeletionOrUpdateAdapter<NoteDbModel>(__db) {
      @Override
      public String createQuery() {
        // The 19th placeholder is the WHERE key. With OR ABORT, a constraint violation aborts this
        // statement and raises an exception, which leaves update's transaction unmarked so it
        // rolls back.
        return "UPDATE OR ABORT `note` SET `book_id` = ?,`chapter_name` = ?,`id` = ?,`total_percent` = ?,`created_time` = ?,`chapter_index` = ?,`chapter_percent` = ?,`top_element_xpath` = ?,`cfi` = ?,`server_id` = ?,`text` = ?,`name` = ?,`start_container_xpath` = ?,`end_container_xpath` = ?,`start_offset` = ?,`end_offset` = ?,`highlight_color` = ?,`evernote_delayed` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NoteDbModel value) {
        stmt.bindLong(1, value.getBookId());
        if (value.getChapterName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getChapterName());
        }
        // Position 3 sets `id` to the model's own id. Position 19 matches on that same id, so an
        // update can never move a row to a different id.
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
        if (value.getText() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getText());
        }
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getStartContainerXPath() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getStartContainerXPath());
        }
        if (value.getEndContainerXPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getEndContainerXPath());
        }
        stmt.bindLong(15, value.getStartOffset());
        stmt.bindLong(16, value.getEndOffset());
        stmt.bindLong(17, value.getHighlightColor());
        final int _tmp;
        _tmp = value.isDelayedForEvernote() ? 1 : 0;
        stmt.bindLong(18, _tmp);
        // If no row has this id, nothing matches and update returns 0 rather than inserting the
        // note.
        stmt.bindLong(19, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the note whose local primary key equals the bound value. An id with no row
        // deletes nothing and raises no error.
        final String _query = "DELETE FROM note WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The join compares synced_notes.server_id, not the note table's own server_id column.
        // Because the WHERE clause filters on a synced_notes column, only notes with a matching
        // synced_notes row qualify. The `id = (SELECT ...)` form takes one id from the subquery,
        // so at most one note is removed. If nothing matches, the subquery yields NULL and no row
        // is deleted.
        final String _query = "DELETE FROM note WHERE id = (SELECT id FROM note LEFT JOIN synced_notes ON (note.id=synced_notes.local_id) WHERE synced_notes.server_id=?)";
        return _query;
      }
    };
  }

  @Override
  public long insert(final NoteDbModel noteModel) {
    // Room checks here that this blocking call is not made inside a suspending transaction. Its
    // beginTransaction also refuses to run on the main thread unless the database was built to
    // allow that.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id that SQLite reports for the inserted row. When the model's id is 0,
      // that row id is how the caller learns which id the database chose.
      final long _result = __insertionAdapterOfNoteDbModel.insertAndReturnId(noteModel);
      // The transaction is marked successful only after the insert returns. If binding or
      // inserting throws, the finally block ends the transaction unmarked and SQLite rolls it
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final NoteDbModel noteModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows the UPDATE changed, so the result is 1 when a row with
      // that id exists and 0 when none does.
      _total +=__updateAdapterOfNoteDbModel.handle(noteModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByLocalId(final int id) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement if no other caller holds it, and otherwise a
    // fresh one. Binding index 1 each time overwrites the previous call's value.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLocalId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded, so callers cannot tell whether anything was
      // removed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement is returned for reuse only after the transaction ends, and it is returned
      // even when the delete throws.
      __preparedStmtOfDeleteByLocalId.release(_stmt);
    }
  }

  @Override
  public void deleteByServerId(final int serverId) {
    __db.assertNotSuspendingTransaction();
    // Follows the same acquire, bind, transaction and release order as deleteByLocalId. The bound
    // value is the remote id matched against synced_notes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByServerId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByServerId.release(_stmt);
    }
  }

  @Override
  public Single<List<NoteDbModel>> getAllNotes() {
    // Takes no arguments and applies no ordering, so rows come back in whatever order SQLite scans
    // them.
    final String _sql = "SELECT * FROM note";
    // Borrows a query object from Room's pool, sized for zero bound arguments. The callable's
    // finalize returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs on each subscription, on the subscriber's scheduler, and re-queries every
    // time. An empty table gives an empty list, not an error.
    return RxRoom.createSingle(new Callable<List<NoteDbModel>>() {
      @Override
      public List<NoteDbModel> call() throws Exception {
        // The false argument asks for no result copy and null means no cancellation signal. The
        // cursor reads straight from the live query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per query instead of per row. If a column
          // has been removed or renamed in the schema, the query fails here with an exception.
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
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartContainerXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "start_container_xpath");
          final int _cursorIndexOfEndContainerXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "end_container_xpath");
          final int _cursorIndexOfStartOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "start_offset");
          final int _cursorIndexOfEndOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "end_offset");
          final int _cursorIndexOfHighlightColor = CursorUtil.getColumnIndexOrThrow(_cursor, "highlight_color");
          final int _cursorIndexOfDelayedForEvernote = CursorUtil.getColumnIndexOrThrow(_cursor, "evernote_delayed");
          // The cursor's row count sizes the list, so the list never has to grow inside the loop.
          final List<NoteDbModel> _result = new ArrayList<NoteDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteDbModel _item;
            final int _tmpBookId;
            // Plain getInt calls are used on non-text columns. On Android's SQLite cursor, a NULL
            // in those columns reads as 0 instead of throwing.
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
            // created_time is the only column read as a long, which keeps values wider than an int
            // intact.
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
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStartContainerXPath;
            if (_cursor.isNull(_cursorIndexOfStartContainerXPath)) {
              _tmpStartContainerXPath = null;
            } else {
              _tmpStartContainerXPath = _cursor.getString(_cursorIndexOfStartContainerXPath);
            }
            final String _tmpEndContainerXPath;
            if (_cursor.isNull(_cursorIndexOfEndContainerXPath)) {
              _tmpEndContainerXPath = null;
            } else {
              _tmpEndContainerXPath = _cursor.getString(_cursorIndexOfEndContainerXPath);
            }
            final int _tmpStartOffset;
            _tmpStartOffset = _cursor.getInt(_cursorIndexOfStartOffset);
            final int _tmpEndOffset;
            _tmpEndOffset = _cursor.getInt(_cursorIndexOfEndOffset);
            final int _tmpHighlightColor;
            _tmpHighlightColor = _cursor.getInt(_cursorIndexOfHighlightColor);
            final boolean _tmpDelayedForEvernote;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDelayedForEvernote);
            // Decodes the 1/0 that bind writes. A stored 2, for example, also comes back as true.
            _tmpDelayedForEvernote = _tmp != 0;
            // Arguments are passed by position, so their order must match the NoteDbModel
            // constructor exactly.
            _item = new NoteDbModel(_tmpBookId,_tmpChapterName,_tmpId,_tmpLocation,_tmpCreatedTime,_tmpChapterNumber,_tmpChapterPercent,_tmpTopElementXPath,_tmpCfi,_tmpServerId,_tmpText,_tmpName,_tmpStartContainerXPath,_tmpEndContainerXPath,_tmpStartOffset,_tmpEndOffset,_tmpHighlightColor,_tmpDelayedForEvernote);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even if a row fails to map partway through the
          // loop.
          _cursor.close();
        }
      }

      // Returns the pooled query object only when the callable is garbage-collected. Until then,
      // every subscription to this Single reuses the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<NoteDbModel>> getNotesByItemId(final int itemId) {
    // The book id is bound once, when the Observable is created. Every later emission re-runs the
    // query with that same value.
    final String _sql = "SELECT * FROM note WHERE book_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // Re-runs the callable and emits a new list whenever Room marks the `note` table changed.
    // Changes that touch only other tables, such as synced_notes, emit nothing. The false argument
    // means the query does not run inside a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"note"}, new Callable<List<NoteDbModel>>() {
      @Override
      public List<NoteDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Maps columns to fields exactly as getAllNotes does. Any column change must be made in
          // both loops and in getNoteById's loop.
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
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartContainerXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "start_container_xpath");
          final int _cursorIndexOfEndContainerXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "end_container_xpath");
          final int _cursorIndexOfStartOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "start_offset");
          final int _cursorIndexOfEndOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "end_offset");
          final int _cursorIndexOfHighlightColor = CursorUtil.getColumnIndexOrThrow(_cursor, "highlight_color");
          final int _cursorIndexOfDelayedForEvernote = CursorUtil.getColumnIndexOrThrow(_cursor, "evernote_delayed");
          final List<NoteDbModel> _result = new ArrayList<NoteDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteDbModel _item;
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
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStartContainerXPath;
            if (_cursor.isNull(_cursorIndexOfStartContainerXPath)) {
              _tmpStartContainerXPath = null;
            } else {
              _tmpStartContainerXPath = _cursor.getString(_cursorIndexOfStartContainerXPath);
            }
            final String _tmpEndContainerXPath;
            if (_cursor.isNull(_cursorIndexOfEndContainerXPath)) {
              _tmpEndContainerXPath = null;
            } else {
              _tmpEndContainerXPath = _cursor.getString(_cursorIndexOfEndContainerXPath);
            }
            final int _tmpStartOffset;
            _tmpStartOffset = _cursor.getInt(_cursorIndexOfStartOffset);
            final int _tmpEndOffset;
            _tmpEndOffset = _cursor.getInt(_cursorIndexOfEndOffset);
            final int _tmpHighlightColor;
            _tmpHighlightColor = _cursor.getInt(_cursorIndexOfHighlightColor);
            final boolean _tmpDelayedForEvernote;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDelayedForEvernote);
            // As in the other read loops, any nonzero value counts as true.
            _tmpDelayedForEvernote = _tmp != 0;
            _item = new NoteDbModel(_tmpBookId,_tmpChapterName,_tmpId,_tmpLocation,_tmpCreatedTime,_tmpChapterNumber,_tmpChapterPercent,_tmpTopElementXPath,_tmpCfi,_tmpServerId,_tmpText,_tmpName,_tmpStartContainerXPath,_tmpEndContainerXPath,_tmpStartOffset,_tmpEndOffset,_tmpHighlightColor,_tmpDelayedForEvernote);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the query object on garbage collection, so it stays bound for as long as the
        // Observable can still emit.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Integer>> getLastId() {
    // The ORDER BY and LIMIT clauses keep only the highest id. The list has one element when the
    // table has rows and none when it is empty, so callers must check for emptiness rather than
    // read index 0.
    final String _sql = "SELECT id FROM note ORDER BY id DESC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // Index 0 is the only selected column, so no lookup by name is needed. A NULL id is
            // kept as a null Integer instead of becoming 0.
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

  @Override
  public Single<List<NoteDbModel>> getNoteById(final int itemId, final int noteId) {
    // Both conditions must hold, so a note id that exists under a different book yields an empty
    // list. Since `id` is the row key used by update and delete, the list holds at most that one
    // note.
    final String _sql = "SELECT * FROM note WHERE book_id = ? AND id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    _argIndex = 2;
    // The two arguments are bound by position, the book id first and the note id second, matching
    // the order of the placeholders.
    _statement.bindLong(_argIndex, noteId);
    return RxRoom.createSingle(new Callable<List<NoteDbModel>>() {
      @Override
      public List<NoteDbModel> call() throws Exception {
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
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfStartContainerXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "start_container_xpath");
          final int _cursorIndexOfEndContainerXPath = CursorUtil.getColumnIndexOrThrow(_cursor, "end_container_xpath");
          final int _cursorIndexOfStartOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "start_offset");
          final int _cursorIndexOfEndOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "end_offset");
          final int _cursorIndexOfHighlightColor = CursorUtil.getColumnIndexOrThrow(_cursor, "highlight_color");
          final int _cursorIndexOfDelayedForEvernote = CursorUtil.getColumnIndexOrThrow(_cursor, "evernote_delayed");
          // Mapping matches the other two model reads, so the same NULL-to-0 and nonzero-to-true
          // rules apply.
          final List<NoteDbModel> _result = new ArrayList<NoteDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final NoteDbModel _item;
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
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpStartContainerXPath;
            if (_cursor.isNull(_cursorIndexOfStartContainerXPath)) {
              _tmpStartContainerXPath = null;
            } else {
              _tmpStartContainerXPath = _cursor.getString(_cursorIndexOfStartContainerXPath);
            }
            final String _tmpEndContainerXPath;
            if (_cursor.isNull(_cursorIndexOfEndContainerXPath)) {
              _tmpEndContainerXPath = null;
            } else {
              _tmpEndContainerXPath = _cursor.getString(_cursorIndexOfEndContainerXPath);
            }
            final int _tmpStartOffset;
            _tmpStartOffset = _cursor.getInt(_cursorIndexOfStartOffset);
            final int _tmpEndOffset;
            _tmpEndOffset = _cursor.getInt(_cursorIndexOfEndOffset);
            final int _tmpHighlightColor;
            _tmpHighlightColor = _cursor.getInt(_cursorIndexOfHighlightColor);
            final boolean _tmpDelayedForEvernote;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDelayedForEvernote);
            _tmpDelayedForEvernote = _tmp != 0;
            _item = new NoteDbModel(_tmpBookId,_tmpChapterName,_tmpId,_tmpLocation,_tmpCreatedTime,_tmpChapterNumber,_tmpChapterPercent,_tmpTopElementXPath,_tmpCfi,_tmpServerId,_tmpText,_tmpName,_tmpStartContainerXPath,_tmpEndContainerXPath,_tmpStartOffset,_tmpEndOffset,_tmpHighlightColor,_tmpDelayedForEvernote);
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

  // Returns an empty list because every stored field is a primitive or a String that binds
  // directly, so no type converter classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
