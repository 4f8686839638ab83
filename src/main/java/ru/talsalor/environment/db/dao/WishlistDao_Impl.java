/*
 * Implements the wishlist DAO on a Room database over the `wishlist` table (item_id, google_id,
 * status, type, synced). The four read methods return RxJava Observables built with RxRoom; each
 * re-runs its query whenever the table changes and maps every cursor row to a WishlistItemModel,
 * turning 0/1 integers into booleans and SQL NULL into null strings. The write methods block on
 * the caller's thread and wrap their work in a transaction on the shared `__db` handle. Single-row
 * writes use statements compiled once in the constructor, and each call must acquire a statement
 * and later release it.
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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.talsalor.data.model.db.WishlistItemModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WishlistDao_Impl implements WishlistDao {
  // Database handle shared by every adapter, prepared statement and query in this class; all
  // transactions begin and end on it.
  private final RoomDatabase __db;

  // Binds a WishlistItemModel to the INSERT statement; used only by insert.
  private final EntityInsertionAdapter<WishlistItemModel> __insertionAdapterOfWishlistItemModel;

  private final EntityDeletionOrUpdateAdapter<WishlistItemModel> __updateAdapterOfWishlistItemModel;

  // SharedSQLiteStatement keeps one compiled statement for reuse across calls; every acquire()
  // below is paired with a release() in a finally block so the next caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfRemoveItem;

  private final SharedSQLiteStatement __preparedStmtOfChangeItemStatus;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public WishlistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWishlistItemModel = new EntityInsertionAdapter<WishlistItemModel>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR IGNORE makes SQLite silently skip a row that would break a constraint instead
        // of throwing, so insert reports no error when the row already exists.
        return "INSERT OR IGNORE INTO `wishlist` (`item_id`,`google_id`,`status`,`type`,`synced`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WishlistItemModel value) {
        // Bind indexes follow the column list in createQuery: 1 item_id, 2 google_id, 3 status, 4
        // type, 5 synced; reordering either side mismatches the columns.
        stmt.bindLong(1, value.getItemId());
        if (value.getGoogleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGoogleId());
        }
        final int _tmp;
        // Booleans are stored as integers, e.g. status true binds 1 and false binds 0; the read
        // paths turn any non-zero value back into true.
        _tmp = value.getStatus() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        final int _tmp_1;
        _tmp_1 = value.getSynced() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
      }
    };
    this.__updateAdapterOfWishlistItemModel = new EntityDeletionOrUpdateAdapter<WishlistItemModel>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR REPLACE means that if the new values clash with a constraint on another row,
        // SQLite deletes that row rather than failing the update.
        return "UPDATE OR REPLACE `wishlist` SET `item_id` = ?,`google_id` = ?,`status` = ?,`type` = ?,`synced` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WishlistItemModel value) {
        stmt.bindLong(1, value.getItemId());
        if (value.getGoogleId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGoogleId());
        }
        final int _tmp;
        _tmp = value.getStatus() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.getType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getType());
        }
        final int _tmp_1;
        _tmp_1 = value.getSynced() ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        // The sixth parameter is the WHERE key; it is the same item_id as parameter 1, so the row
        // is found by its own id and item_id keeps its value.
        stmt.bindLong(6, value.getItemId());
      }
    };
    this.__preparedStmtOfRemoveItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from wishlist where item_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfChangeItemStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update wishlist set status = ? where item_id = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so clearTable removes every row of the table.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from wishlist";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<WishlistItemModel>> getItemWishlistStatusByItemId(final int itemId) {
    final String _sql = "select * from wishlist where item_id = ?";
    // Pooled query object sized for one argument; it is released in finalize() rather than after
    // the first run, because the Observable may execute it again on every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // The table array tells Room which invalidations trigger a re-query; each change to `wishlist`
    // emits a fresh list, and false means the query is not wrapped in a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"wishlist"}, new Callable<List<WishlistItemModel>>() {
      @Override
      public List<WishlistItemModel> call() throws Exception {
        // The cursor is opened anew on each emission and closed in the finally block, even when
        // mapping a row throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, not position, so `select *` keeps working if the column
          // order changes; a missing column throws and fails the Observable.
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          // Presized to the row count; when no row matches, the Observable emits an empty list,
          // not null.
          final List<WishlistItemModel> _result = new ArrayList<WishlistItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WishlistItemModel _item;
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final boolean _tmpStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfStatus);
            // Any non-zero stored value reads as true, e.g. 1 or 2 both give status true, and only
            // 0 gives false.
            _tmpStatus = _tmp != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            // Constructor arguments follow the model's order: item id, google id, status, type,
            // synced.
            _item = new WishlistItemModel(_tmpItemId,_tmpGoogleId,_tmpStatus,_tmpType,_tmpSynced);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is garbage-collected, that is, after the
        // Observable no longer needs to re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<WishlistItemModel>> getWishlist(final int limit, final int offset) {
    // Pages through rows with the highest item_id first; e.g. limit 20 with offset 40 skips the 40
    // highest ids and yields the next 20 in descending order.
    final String _sql = "select * from wishlist order by item_id DESC limit ? offset ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Limit and offset are bound as parameters 1 and 2 in the order they appear in the SQL; SQLite
    // treats a negative limit as no limit.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    return RxRoom.createObservable(__db, false, new String[]{"wishlist"}, new Callable<List<WishlistItemModel>>() {
      @Override
      public List<WishlistItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final List<WishlistItemModel> _result = new ArrayList<WishlistItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WishlistItemModel _item;
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final boolean _tmpStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = _tmp != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            _item = new WishlistItemModel(_tmpItemId,_tmpGoogleId,_tmpStatus,_tmpType,_tmpSynced);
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
  public Observable<List<WishlistItemModel>> getItemWishlistStatusByGoogleId(final String googleId) {
    final String _sql = "select * from wishlist where google_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null googleId binds SQL NULL, and `google_id = NULL` is never true in SQL, so a null
    // argument emits an empty list rather than the rows whose google_id is NULL.
    if (googleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, googleId);
    }
    return RxRoom.createObservable(__db, false, new String[]{"wishlist"}, new Callable<List<WishlistItemModel>>() {
      @Override
      public List<WishlistItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final List<WishlistItemModel> _result = new ArrayList<WishlistItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WishlistItemModel _item;
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final boolean _tmpStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = _tmp != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            _item = new WishlistItemModel(_tmpItemId,_tmpGoogleId,_tmpStatus,_tmpType,_tmpSynced);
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
  public void removeItem(final int itemId) {
    // Room's guard that rejects this blocking call when it is made from inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveItem.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemId);
    // endTransaction in finally commits only if setTransactionSuccessful was reached; if the
    // delete throws, the work rolls back and the statement is still released.
    __db.beginTransaction();
    try {
      // Deleting an item_id that has no row changes nothing and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveItem.release(_stmt);
    }
  }

  @Override
  public void changeItemStatus(final int itemId, final boolean status) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfChangeItemStatus.acquire();
    int _argIndex = 1;
    final int _tmp_status;
    // The new status is stored as 1 or 0 and bound before the item id, matching the order of the
    // placeholders in `set status = ? where item_id = ?`.
    _tmp_status = status ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_status);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfChangeItemStatus.release(_stmt);
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // No arguments are bound because the statement has no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public Observable<List<WishlistItemModel>> getNotSyncedWishlistItems() {
    // `synced = 0` matches the rows written with synced false, since booleans are stored as 0/1.
    final String _sql = "select * from wishlist where synced = 0";
    // Zero arguments, so nothing is bound before the query is observed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createObservable(__db, false, new String[]{"wishlist"}, new Callable<List<WishlistItemModel>>() {
      @Override
      public List<WishlistItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSynced = CursorUtil.getColumnIndexOrThrow(_cursor, "synced");
          final List<WishlistItemModel> _result = new ArrayList<WishlistItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final WishlistItemModel _item;
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final boolean _tmpStatus;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfStatus);
            _tmpStatus = _tmp != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpSynced;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSynced);
            _tmpSynced = _tmp_1 != 0;
            _item = new WishlistItemModel(_tmpItemId,_tmpGoogleId,_tmpStatus,_tmpType,_tmpSynced);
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
  public long insert(final WishlistItemModel progressModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when INSERT OR IGNORE skipped the row, so callers can detect
      // a row that already existed.
      final long _result = __insertionAdapterOfWishlistItemModel.insertAndReturnId(progressModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final WishlistItemModel progressModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle() returns the number of rows changed, e.g. 0 when no row has the model's item_id,
      // and that count is what update returns.
      _total +=__updateAdapterOfWishlistItemModel.handle(progressModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final List<WishlistItemModel> wishlistItemModels) {
    // The interface's default upsert runs inside this transaction, so the writes it makes through
    // this DAO join it and either all commit or all roll back together.
    __db.beginTransaction();
    try {
      // Passing this instance lets the default implementation call back into insert and update
      // here, whose own begin/end calls nest inside this transaction.
      WishlistDao.DefaultImpls.upsert(WishlistDao_Impl.this, wishlistItemModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list because every column maps directly to an int, String or boolean, so no
  // type converters are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
