/*
 * Implements StatDao over a Room database for the `statistics` table, whose rows map one-to-one
 * onto StatBundleDbModel through eleven columns. The four write methods run synchronously on the
 * caller's thread, each inside its own transaction that is marked successful only after its
 * statement finishes. The read methods return RxJava Singles that bind their arguments when called
 * but run the SELECT only when subscribed, turning each cursor row into a new StatBundleDbModel.
 * The insertion adapter and the delete-all statement are built once in the constructor and reused.
 * Statements for the list-based deletes are compiled on every call because their placeholder count
 * varies.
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

import ru.talsalor.data.model.db.StatBundleDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StatDao_Impl implements StatDao {
  // Database that every query and transaction here goes through; the adapter and shared statement
  // compile against it too.
  private final RoomDatabase __db;

  // Turns a StatBundleDbModel into the insert statement; it is built once so the compiled insert
  // can be reused across insert calls.
  private final EntityInsertionAdapter<StatBundleDbModel> __insertionAdapterOfStatBundleDbModel;

  // Shared delete-all statement; each use must acquire it and later release it, as clear does.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public StatDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfStatBundleDbModel = new EntityInsertionAdapter<StatBundleDbModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound id of 0 into NULL, so a model with id 0 is written without an
        // explicit id and the table's key rules apply, while a nonzero id is written as given and
        // OR REPLACE swaps out any row it conflicts with. The column order here fixes the bind
        // indexes 1 to 11 used in bind.
        return "INSERT OR REPLACE INTO `statistics` (`id`,`item_id`,`item_type`,`item_percent`,`consumed_percent`,`duration`,`cfi`,`datetime_in_millis`,`content_id`,`content_index`,`content_percent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StatBundleDbModel value) {
        // Indexes must follow the column list in createQuery: id is 1 and content_percent is 11.
        // item_type and cfi are the only fields checked for null and are bound as NULL when
        // absent.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        if (value.getItemType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getItemType());
        }
        stmt.bindDouble(4, value.getItemPercent());
        stmt.bindDouble(5, value.getConsumedPercent());
        stmt.bindLong(6, value.getDuration());
        if (value.getCfi() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCfi());
        }
        stmt.bindLong(8, value.getDatetimeInMillis());
        stmt.bindLong(9, value.getContentId());
        stmt.bindLong(10, value.getContentIndex());
        stmt.bindDouble(11, value.getContentPercent());
      }
    };
    // Deletes every row with no arguments, so one shared statement serves every clear call.
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM statistics";
        return _query;
      }
    };
  }

  @Override
  public void insert(final StatBundleDbModel statBundle) {
    // Room's guard that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // write back.
    try {
      __insertionAdapterOfStatBundleDbModel.insert(statBundle);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearByIds(final List<Integer> statisticsIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM statistics WHERE id IN (");
    final int _inputSize = statisticsIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled fresh on each call instead of through a shared statement, because the SQL text
    // depends on the list size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    // Bind indexes start at 1, matching SQLite's numbering of ? placeholders, and advance once per
    // element so each value lands in its own placeholder.
    int _argIndex = 1;
    for (Integer _item : statisticsIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The transaction opens only after compiling and binding, so a failure there never leaves one
    // open.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after endTransaction, so the shared
    // statement goes back to its holder even when the delete throws; without the release, later
    // calls would stop reusing the cached statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public void deleteStatByItemId(final List<Integer> itemIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("DELETE FROM statistics WHERE item_id in (");
    final int _inputSize = itemIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : itemIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<StatBundleDbModel>> getStatistics(final int itemId) {
    final String _sql = "SELECT * FROM statistics WHERE item_id = ?";
    // The query comes from Room's pool with one argument slot and itemId is bound immediately; the
    // SELECT itself runs only when the Single is subscribed, and runs again on each further
    // subscription since call() queries anew each time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    return RxRoom.createSingle(new Callable<List<StatBundleDbModel>>() {
      @Override
      public List<StatBundleDbModel> call() throws Exception {
        // false skips copying the cursor and null passes no cancellation signal; the cursor is
        // read in place and closed in finally even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once before the loop, and a missing column throws
          // here; this ties SELECT * to the table's column names rather than their order.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
          final int _cursorIndexOfItemPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "item_percent");
          final int _cursorIndexOfConsumedPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "consumed_percent");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
          final int _cursorIndexOfDatetimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_in_millis");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
          final int _cursorIndexOfContentIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "content_index");
          final int _cursorIndexOfContentPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "content_percent");
          // Sized to the row count; an item_id with no rows yields an empty list, not an error.
          final List<StatBundleDbModel> _result = new ArrayList<StatBundleDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatBundleDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpItemType;
            // Only item_type and cfi are checked for NULL, mirroring the null handling in the
            // insertion adapter's bind.
            if (_cursor.isNull(_cursorIndexOfItemType)) {
              _tmpItemType = null;
            } else {
              _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
            }
            final double _tmpItemPercent;
            _tmpItemPercent = _cursor.getDouble(_cursorIndexOfItemPercent);
            final double _tmpConsumedPercent;
            _tmpConsumedPercent = _cursor.getDouble(_cursorIndexOfConsumedPercent);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpCfi;
            if (_cursor.isNull(_cursorIndexOfCfi)) {
              _tmpCfi = null;
            } else {
              _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
            }
            final long _tmpDatetimeInMillis;
            // datetime_in_millis is the one column read as long; id, item_id, duration, content_id
            // and content_index are read as int, and the three percent columns as double.
            _tmpDatetimeInMillis = _cursor.getLong(_cursorIndexOfDatetimeInMillis);
            final int _tmpContentId;
            _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
            final int _tmpContentIndex;
            _tmpContentIndex = _cursor.getInt(_cursorIndexOfContentIndex);
            final double _tmpContentPercent;
            _tmpContentPercent = _cursor.getDouble(_cursorIndexOfContentPercent);
            // Arguments follow the model constructor's order; the same mapping appears in all
            // three queries, so a column change must be made in each.
            _item = new StatBundleDbModel(_tmpId,_tmpItemId,_tmpItemType,_tmpItemPercent,_tmpConsumedPercent,_tmpDuration,_tmpCfi,_tmpDatetimeInMillis,_tmpContentId,_tmpContentIndex,_tmpContentPercent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query when this callable is garbage collected rather than after each
      // run, so it stays bound for repeated subscriptions until then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<StatBundleDbModel>> getAllStatistics() {
    final String _sql = "SELECT * FROM statistics";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<StatBundleDbModel>>() {
      @Override
      public List<StatBundleDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
          final int _cursorIndexOfItemPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "item_percent");
          final int _cursorIndexOfConsumedPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "consumed_percent");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
          final int _cursorIndexOfDatetimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_in_millis");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
          final int _cursorIndexOfContentIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "content_index");
          final int _cursorIndexOfContentPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "content_percent");
          final List<StatBundleDbModel> _result = new ArrayList<StatBundleDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatBundleDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpItemType;
            if (_cursor.isNull(_cursorIndexOfItemType)) {
              _tmpItemType = null;
            } else {
              _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
            }
            final double _tmpItemPercent;
            _tmpItemPercent = _cursor.getDouble(_cursorIndexOfItemPercent);
            final double _tmpConsumedPercent;
            _tmpConsumedPercent = _cursor.getDouble(_cursorIndexOfConsumedPercent);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpCfi;
            if (_cursor.isNull(_cursorIndexOfCfi)) {
              _tmpCfi = null;
            } else {
              _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
            }
            final long _tmpDatetimeInMillis;
            _tmpDatetimeInMillis = _cursor.getLong(_cursorIndexOfDatetimeInMillis);
            final int _tmpContentId;
            _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
            final int _tmpContentIndex;
            _tmpContentIndex = _cursor.getInt(_cursorIndexOfContentIndex);
            final double _tmpContentPercent;
            _tmpContentPercent = _cursor.getDouble(_cursorIndexOfContentPercent);
            _item = new StatBundleDbModel(_tmpId,_tmpItemId,_tmpItemType,_tmpItemPercent,_tmpConsumedPercent,_tmpDuration,_tmpCfi,_tmpDatetimeInMillis,_tmpContentId,_tmpContentIndex,_tmpContentPercent);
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
  public Single<List<StatBundleDbModel>> getStatisticByBookId(final int itemId) {
    final String _sql = "SELECT * FROM statistics WHERE item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    return RxRoom.createSingle(new Callable<List<StatBundleDbModel>>() {
      @Override
      public List<StatBundleDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
          final int _cursorIndexOfItemPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "item_percent");
          final int _cursorIndexOfConsumedPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "consumed_percent");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
          final int _cursorIndexOfDatetimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "datetime_in_millis");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
          final int _cursorIndexOfContentIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "content_index");
          final int _cursorIndexOfContentPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "content_percent");
          final List<StatBundleDbModel> _result = new ArrayList<StatBundleDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final StatBundleDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpItemType;
            if (_cursor.isNull(_cursorIndexOfItemType)) {
              _tmpItemType = null;
            } else {
              _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
            }
            final double _tmpItemPercent;
            _tmpItemPercent = _cursor.getDouble(_cursorIndexOfItemPercent);
            final double _tmpConsumedPercent;
            _tmpConsumedPercent = _cursor.getDouble(_cursorIndexOfConsumedPercent);
            final int _tmpDuration;
            _tmpDuration = _cursor.getInt(_cursorIndexOfDuration);
            final String _tmpCfi;
            if (_cursor.isNull(_cursorIndexOfCfi)) {
              _tmpCfi = null;
            } else {
              _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
            }
            final long _tmpDatetimeInMillis;
            _tmpDatetimeInMillis = _cursor.getLong(_cursorIndexOfDatetimeInMillis);
            final int _tmpContentId;
            _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
            final int _tmpContentIndex;
            _tmpContentIndex = _cursor.getInt(_cursorIndexOfContentIndex);
            final double _tmpContentPercent;
            _tmpContentPercent = _cursor.getDouble(_cursorIndexOfContentPercent);
            _item = new StatBundleDbModel(_tmpId,_tmpItemId,_tmpItemType,_tmpItemPercent,_tmpConsumedPercent,_tmpDuration,_tmpCfi,_tmpDatetimeInMillis,_tmpContentId,_tmpContentIndex,_tmpContentPercent);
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

  // Empty because every column maps directly to a primitive or String, so no type converter
  // classes are needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
