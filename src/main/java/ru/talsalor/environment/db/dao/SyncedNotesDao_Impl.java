/*
 * Stores and reads rows of the synced_notes table, each linking a local id, a server id and an
 * item id, plus two flags, and maps them to and from SyncedNoteModel. Writes run on the caller's
 * thread inside a transaction on the shared RoomDatabase. insert and update go through entity
 * adapters. The status change and the two deletes use reusable shared statements, each acquired,
 * bound, executed and then released. Every read except getSyncedNotes is wrapped in an RxJava
 * Single through RxRoom, so its query runs only when subscribed and runs again on each
 * subscription. Booleans are written as 1 or 0, and any nonzero value is read back as true.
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

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.talsalor.data.model.db.SyncedNoteModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncedNotesDao_Impl implements SyncedNotesDao {
  // The one database handle behind every adapter, shared statement and query here. Each write
  // begins, marks and ends its transaction on it.
  private final RoomDatabase __db;

  // Builds and binds the INSERT for one model. Because of OR IGNORE, a row that breaks a
  // constraint is skipped and no error is thrown.
  private final EntityInsertionAdapter<SyncedNoteModel> __insertionAdapterOfSyncedNoteModel;

  // Builds and binds the UPDATE for one model, matching the row by local_id. OR ABORT makes a
  // constraint violation throw instead of being skipped.
  private final EntityDeletionOrUpdateAdapter<SyncedNoteModel> __updateAdapterOfSyncedNoteModel;

  // Each SharedSQLiteStatement keeps one compiled statement for reuse. Every acquire must be
  // paired with a release, or later calls have to compile fresh copies.
  private final SharedSQLiteStatement __preparedStmtOfChangeNoteStatus;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNoteByServerId;

  private final SharedSQLiteStatement __preparedStmtOfRemoveNoteByLocalId;

  public SyncedNotesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncedNoteModel = new EntityInsertionAdapter<SyncedNoteModel>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices 1 to 5 used in bind below.
        return "INSERT OR IGNORE INTO `synced_notes` (`local_id`,`server_id`,`item_id`,`is_actual`,`will_be_deleted`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncedNoteModel value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getServerId());
        stmt.bindLong(3, value.getItemId());
        final int _tmp;
        // Booleans are stored as integers, for example true becomes 1 and false becomes 0. The
        // readers below turn any nonzero value back into true.
        _tmp = value.isActual() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getWillBeDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__updateAdapterOfSyncedNoteModel = new EntityDeletionOrUpdateAdapter<SyncedNoteModel>(__db) {
      @Override
      public String createQuery() {
        // The five SET placeholders take the model's fields, and the sixth is the WHERE key.
        return "UPDATE OR ABORT `synced_notes` SET `local_id` = ?,`server_id` = ?,`item_id` = ?,`is_actual` = ?,`will_be_deleted` = ? WHERE `local_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncedNoteModel value) {
        stmt.bindLong(1, value.getLocalId());
        stmt.bindLong(2, value.getServerId());
        stmt.bindLong(3, value.getItemId());
        final int _tmp;
        _tmp = value.isActual() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getWillBeDeleted() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // local_id is bound both as a new value and as the match key. The row's local_id therefore
        // keeps its value, and only the other four columns change.
        stmt.bindLong(6, value.getLocalId());
      }
    };
    this.__preparedStmtOfChangeNoteStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the two flags of the rows with this local_id and leaves all three ids as
        // they are.
        final String _query = "update synced_notes set is_actual = ?, will_be_deleted = ? where local_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNoteByServerId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row carrying this server id, which can be more than one. The readers below
        // return lists for the same reason.
        final String _query = "delete from synced_notes where server_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveNoteByLocalId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from synced_notes where local_id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final SyncedNoteModel syncedNote) {
    // Throws if called while a suspending Room transaction is active, before any transaction is
    // opened here.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid. If OR IGNORE skipped the row, it returns -1, which the caller has
      // to check.
      final long _result = __insertionAdapterOfSyncedNoteModel.insertAndReturnId(syncedNote);
      // Must come before endTransaction. Without it, endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs even on an exception. It commits only when setTransactionSuccessful was reached and
      // rolls back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public int update(final SyncedNoteModel syncedNote) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the UPDATE changed. That is 0 when no row has the model's
      // local_id, so a missing row is reported only through the return value.
      _total +=__updateAdapterOfSyncedNoteModel.handle(syncedNote);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final List<SyncedNoteModel> syncedNotes) {
    // Opens one outer transaction, so the writes made by the default upsert body commit or roll
    // back together. Transactions begun inside it nest into this one.
    __db.beginTransaction();
    try {
      // Runs the default upsert body declared on SyncedNotesDao, passing this instance as the DAO
      // to act on.
      SyncedNotesDao.DefaultImpls.upsert(SyncedNotesDao_Impl.this, syncedNotes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void changeNoteStatus(final int localNoteId, final boolean isActual,
      final boolean willBeDeleted) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared compiled statement if it is free, otherwise a new one. The values bound
    // below stay on it until release.
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeNoteStatus.acquire();
    // Placeholders bind in query order: 1 is is_actual, 2 is will_be_deleted, 3 is local_id. For
    // example, changeNoteStatus(7, false, true) binds 0, 1, 7.
    int _argIndex = 1;
    final int _tmp;
    _tmp = isActual ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = willBeDeleted ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, localNoteId);
    __db.beginTransaction();
    try {
      // The affected-row count is thrown away. An unknown localNoteId changes nothing and raises
      // no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction and inside finally, so the statement goes back for reuse
      // even when the update throws.
      __preparedStmtOfChangeNoteStatus.release(_stmt);
    }
  }

  @Override
  public void removeNoteByServerId(final int serverId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNoteByServerId.acquire();
    int _argIndex = 1;
    // The only placeholder takes serverId. Bindings are set before the transaction opens.
    _stmt.bindLong(_argIndex, serverId);
    __db.beginTransaction();
    try {
      // Deleting zero rows is not an error here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveNoteByServerId.release(_stmt);
    }
  }

  @Override
  public void removeNoteByLocalId(final int localId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNoteByLocalId.acquire();
    int _argIndex = 1;
    // The only placeholder takes localId. The steps mirror removeNoteByServerId.
    _stmt.bindLong(_argIndex, localId);
    __db.beginTransaction();
    try {
      // If no row has this local_id, nothing is deleted and no error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveNoteByLocalId.release(_stmt);
    }
  }

  @Override
  public List<SyncedNoteModel> getSyncedNotes() {
    // Unlike the other readers, this one runs at once on the caller's thread and returns a plain
    // list. An empty table gives an empty list.
    final String _sql = "select * from synced_notes";
    // Takes a pooled query object with zero arguments. It must be released in the finally below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is used as returned rather than copied. null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop. A missing column throws, and
      // the order of select * does not matter.
      final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
      final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
      final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
      // Presized from the row count so the list does not grow while rows are added.
      final List<SyncedNoteModel> _result = new ArrayList<SyncedNoteModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SyncedNoteModel _item;
        final int _tmpLocalId;
        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
        final int _tmpServerId;
        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
        final int _tmpItemId;
        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
        final boolean _tmpIsActual;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsActual);
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        _tmpIsActual = _tmp != 0;
        final boolean _tmpWillBeDeleted;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
        _tmpWillBeDeleted = _tmp_1 != 0;
        // The constructor arguments follow the table's column order: local, server, item, then the
        // two flags.
        _item = new SyncedNoteModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, and both happen even if mapping
      // a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<SyncedNoteModel>> getActualNotes() {
    // Matches is_actual exactly 1. The readers treat any nonzero value as true, but only rows
    // stored as 1 count as actual here.
    final String _sql = "select * from synced_notes where is_actual = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Callable runs only when the Single is subscribed, and on the subscribing thread unless a
    // scheduler moves it. No rows gives an empty list, not an error.
    return RxRoom.createSingle(new Callable<List<SyncedNoteModel>>() {
      @Override
      public List<SyncedNoteModel> call() throws Exception {
        // The same query object is reused on every subscription, so it is not released after each
        // run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
          final List<SyncedNoteModel> _result = new ArrayList<SyncedNoteModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncedNoteModel _item;
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpIsActual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActual);
            _tmpIsActual = _tmp != 0;
            final boolean _tmpWillBeDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_1 != 0;
            _item = new SyncedNoteModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query object must outlive this call for later
          // subscriptions.
          _cursor.close();
        }
      }

      // The pooled query is released only when this Callable is garbage-collected, since the
      // Single may be subscribed again at any time before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<SyncedNoteModel>> getSyncedNoteModelsByLocalId(final int localNoteId) {
    final String _sql = "select * from synced_notes where local_id = ?";
    // One argument slot for the local_id placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound now, when the method is called, so every subscription to the returned Single
    // queries this same localNoteId.
    _statement.bindLong(_argIndex, localNoteId);
    return RxRoom.createSingle(new Callable<List<SyncedNoteModel>>() {
      @Override
      public List<SyncedNoteModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
          final List<SyncedNoteModel> _result = new ArrayList<SyncedNoteModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncedNoteModel _item;
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpIsActual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActual);
            _tmpIsActual = _tmp != 0;
            final boolean _tmpWillBeDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_1 != 0;
            _item = new SyncedNoteModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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
  public Single<List<SyncedNoteModel>> getSyncedNoteModelsByServerId(final int serverId) {
    // Returns every row with this server id, because removeNoteByServerId also treats server ids
    // as possibly shared.
    final String _sql = "select * from synced_notes where server_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound at call time, like the other parameterised readers, so it is fixed for the life of the
    // Single.
    _statement.bindLong(_argIndex, serverId);
    return RxRoom.createSingle(new Callable<List<SyncedNoteModel>>() {
      @Override
      public List<SyncedNoteModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
          final List<SyncedNoteModel> _result = new ArrayList<SyncedNoteModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncedNoteModel _item;
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpIsActual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActual);
            _tmpIsActual = _tmp != 0;
            final boolean _tmpWillBeDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_1 != 0;
            _item = new SyncedNoteModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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
  public Single<List<Integer>> getServerIdByLocalId(final int localId) {
    // Selects a single column, so the cursor has only column 0 and no lookup by name is needed.
    final String _sql = "select server_id from synced_notes where local_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, localId);
    return RxRoom.createSingle(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // A NULL server_id becomes a null element rather than 0. The list can then hold nulls,
            // and callers have to unbox with care.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              // Reads column 0 as an int, which is boxed into an Integer when added to the list.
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
  public Single<List<SyncedNoteModel>> getActualNotesForItem(final int itemId) {
    // Both conditions must hold: the row is flagged actual (stored as 1) and belongs to itemId.
    final String _sql = "select * from synced_notes where is_actual = 1 and item_id =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // itemId fills the only placeholder, after the is_actual test that is fixed in the SQL.
    _statement.bindLong(_argIndex, itemId);
    return RxRoom.createSingle(new Callable<List<SyncedNoteModel>>() {
      @Override
      public List<SyncedNoteModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
          final List<SyncedNoteModel> _result = new ArrayList<SyncedNoteModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncedNoteModel _item;
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpIsActual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActual);
            _tmpIsActual = _tmp != 0;
            final boolean _tmpWillBeDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_1 != 0;
            _item = new SyncedNoteModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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
  public Single<List<SyncedNoteModel>> getUnactualNotes() {
    // Matches rows stored with is_actual exactly 0, which getActualNotes leaves out.
    final String _sql = "select * from synced_notes where is_actual = 0";
    // No placeholders, so zero argument slots are acquired.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<SyncedNoteModel>>() {
      @Override
      public List<SyncedNoteModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
          final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
          final List<SyncedNoteModel> _result = new ArrayList<SyncedNoteModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SyncedNoteModel _item;
            final int _tmpLocalId;
            _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
            final int _tmpServerId;
            _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpIsActual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsActual);
            _tmpIsActual = _tmp != 0;
            final boolean _tmpWillBeDeleted;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_1 != 0;
            _item = new SyncedNoteModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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

  // No type converters are needed, because every column is mapped straight to an int or a boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
