/*
 * Stores pop-ups in `CarrotSdkDB`. `insert` and `delete` change one row by id inside a
 * transaction, and `getById` and `getAllPopUpsSync` read through the shared `query` mapper.
 * `getAllPopUps` turns the table into a stream that emits the full list on subscribe and again
 * after every change the invalidation tracker reports for `PopUpDbEntity`.
 */
package io.jaldafen.android.data.db.popup;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PopUpDao_Impl implements PopUpDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PopUpDbEntity> __insertionAdapterOfPopUpDbEntity;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public PopUpDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPopUpDbEntity = new EntityInsertionAdapter<PopUpDbEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `PopUpDbEntity` (`id`,`state`,`bodyJson`,`expirationTime`,`backgroundColor`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PopUpDbEntity value) {
        // All five values are bound with no null check, and `bindString` throws on null, so every
        // string field of the entity must be set.
        stmt.bindString(1, value.getId());
        stmt.bindString(2, value.getState());
        stmt.bindString(3, value.getBodyJson());
        stmt.bindLong(4, value.getExpirationTime());
        stmt.bindString(5, value.getBackgroundColor());
      }
    };
    // Compiled once; `acquire` hands out this shared statement when no other caller holds it, and
    // `release` gives it back.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM PopUpDbEntity WHERE id = ?";
      }
    };
  }

  @Override
  public void insert(final PopUpDbEntity file) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPopUpDbEntity.insert(file);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public PopUpDbEntity getById(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM PopUpDbEntity WHERE id = ?", 1);
    _statement.bindString(1, id);
    // Uses the same row mapping as the full list; since `id` is the primary key, at most one row
    // comes back, and an empty result gives null.
    final List<PopUpDbEntity> _result = query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public void delete(final String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    _stmt.bindString(1, id);
    __db.beginTransaction();
    try {
      // Deleting an id that is not stored changes no row and does not throw.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in `finally`, so a failed delete still frees the shared statement for the next
      // caller.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Flowable<List<PopUpDbEntity>> getAllPopUps() {
    // With LATEST, a slow subscriber receives only the newest list, and older lists not yet
    // delivered are dropped.
    return Flowable.create(emitter -> {
      final InvalidationTracker.Observer _observer = new InvalidationTracker.Observer("PopUpDbEntity") {
        @Override
        public void onInvalidated(@NonNull Set<String> tables) {
          // Skips the re-query once the subscriber has cancelled.
          if (!emitter.isCancelled()) {
            // The re-query runs on whichever thread the tracker delivers the invalidation on, not
            // on the subscriber's thread.
            emitter.onNext(getAllPopUpsSync());
          }
        }
      };
      // The observer is added before the first query, so a change made in between still triggers
      // an emission. Disposing the stream removes the observer again.
      __db.getInvalidationTracker().addObserver(_observer);
      emitter.setDisposable(Disposables.fromAction(() -> __db.getInvalidationTracker().removeObserver(_observer)));
      emitter.onNext(getAllPopUpsSync());
    }, BackpressureStrategy.LATEST);
  }

  @Override
  public List<PopUpDbEntity> getAllPopUpsSync() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM PopUpDbEntity", 0));
  }

  private List<PopUpDbEntity> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once per query, and a missing column fails the whole read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfBodyJson = CursorUtil.getColumnIndexOrThrow(_cursor, "bodyJson");
      final int _cursorIndexOfExpirationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expirationTime");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "backgroundColor");
      // Pre-sized from the row count; each cursor row becomes one entity, in cursor order.
      final List<PopUpDbEntity> _result = new ArrayList<PopUpDbEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new PopUpDbEntity(_cursor.getString(_cursorIndexOfId), _cursor.getString(_cursorIndexOfState),
            _cursor.getString(_cursorIndexOfBodyJson), _cursor.getLong(_cursorIndexOfExpirationTime),
            _cursor.getString(_cursorIndexOfBackgroundColor)));
      }
      return _result;
    } finally {
      // The cursor and the pooled query object are released even if mapping throws, so a statement
      // passed in must not be reused afterwards.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
