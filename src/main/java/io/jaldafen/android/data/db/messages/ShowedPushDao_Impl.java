/*
 * Runs the two `ShowedPushDao` operations against a `PushDB`. `insert` stores a message id inside
 * a transaction, replacing an equal id. `getById` looks an id up and returns null when it is not
 * stored. Both run on the calling thread.
 */
package io.jaldafen.android.data.db.messages;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShowedPushDao_Impl implements ShowedPushDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ShowedPush> __insertionAdapterOfShowedPush;

  public ShowedPushDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfShowedPush = new EntityInsertionAdapter<ShowedPush>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ShowedPush` (`id`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ShowedPush value) {
        // A null id is bound as SQL NULL. Because the column is NOT NULL with no default, INSERT
        // OR REPLACE aborts and the insert throws instead of storing a row.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
  }

  @Override
  public void insert(final ShowedPush push) {
    __db.assertNotSuspendingTransaction();
    // The single insert commits only when it reaches `setTransactionSuccessful`; if it throws,
    // `endTransaction` rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfShowedPush.insert(push);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ShowedPush getById(final String id) {
    final String _sql = "SELECT * FROM ShowedPush WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds SQL NULL, and `id = NULL` matches no row, so the lookup returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final ShowedPush _result;
      // Only the first row is read, which is enough because `id` is the primary key and matches at
      // most once.
      if(_cursor.moveToFirst()) {
        _result = new ShowedPush(_cursor.getString(_cursorIndexOfId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query object goes back to Room's shared pool and must not be touched after release.
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
