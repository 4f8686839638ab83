/*
 * Stores and reads per-content progress rows in the progress_content table through Room, mapping
 * them to ContentProgressDbModel. Each write method opens its own transaction, and the single read
 * returns an Observable that Room runs again whenever progress_content changes. The insert and
 * update adapters bind the same four values in the same order, and content_id also serves as the
 * row key for updates.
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

import ru.talsalor.data.model.db.ContentProgressDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentProgressDao_Impl implements ContentProgressDao {
  // Database shared by both adapters, the read query and every transaction in this class.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentProgressDbModel> __insertionAdapterOfContentProgressDbModel;

  private final EntityDeletionOrUpdateAdapter<ContentProgressDbModel> __updateAdapterOfContentProgressDbModel;

  public ContentProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentProgressDbModel = new EntityInsertionAdapter<ContentProgressDbModel>(__db) {
      @Override
      public String createQuery() {
        // A row that hits a constraint is skipped instead of failing, and insert then returns -1.
        return "INSERT OR IGNORE INTO `progress_content` (`content_id`,`item_id`,`percent`,`updated_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentProgressDbModel value) {
        stmt.bindLong(1, value.getContentId());
        stmt.bindLong(2, value.getItemId());
        // percent is bound as a double and read back with getDouble, so it keeps its precision
        // both ways; updated_at stays a long in both directions.
        stmt.bindDouble(3, value.getPercent());
        stmt.bindLong(4, value.getUpdatedAt());
      }
    };
    this.__updateAdapterOfContentProgressDbModel = new EntityDeletionOrUpdateAdapter<ContentProgressDbModel>(__db) {
      @Override
      public String createQuery() {
        // The row is found by content_id alone. item_id is rewritten but takes no part in
        // matching, so a model with the same content_id and a new item_id changes the existing
        // row.
        return "UPDATE OR IGNORE `progress_content` SET `content_id` = ?,`item_id` = ?,`percent` = ?,`updated_at` = ? WHERE `content_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentProgressDbModel value) {
        stmt.bindLong(1, value.getContentId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindDouble(3, value.getPercent());
        stmt.bindLong(4, value.getUpdatedAt());
        // Fills the WHERE placeholder with the same content_id as position 1, so an update never
        // changes the key.
        stmt.bindLong(5, value.getContentId());
      }
    };
  }

  @Override
  public Observable<List<ContentProgressDbModel>> getContentProgressForItem(final int itemId) {
    // All progress rows of one item in whatever order SQLite returns them, with no ORDER BY; the
    // list is empty when the item has none.
    final String _sql = "SELECT * FROM progress_content WHERE item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // true runs the call on Room's transaction executor; only progress_content is watched.
    return RxRoom.createObservable(__db, true, new String[]{"progress_content"}, new Callable<List<ContentProgressDbModel>>() {
      @Override
      public List<ContentProgressDbModel> call() throws Exception {
        // The read is wrapped in a transaction that is marked successful only after every row is
        // mapped; on an exception it ends unmarked.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // Sized to the cursor's row count before the loop.
            final List<ContentProgressDbModel> _result = new ArrayList<ContentProgressDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ContentProgressDbModel _item;
              final int _tmpContentId;
              _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
              final int _tmpItemId;
              _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
              final double _tmpPercent;
              _tmpPercent = _cursor.getDouble(_cursorIndexOfPercent);
              final long _tmpUpdatedAt;
              _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
              _item = new ContentProgressDbModel(_tmpContentId,_tmpItemId,_tmpPercent,_tmpUpdatedAt);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query once the callable is collected, not after each run, because
        // every emission reuses the bound item id.
        _statement.release();
      }
    });
  }

  @Override
  public long insert(final ContentProgressDbModel progressModel) {
    // Room guard against running this blocking write inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfContentProgressDbModel.insertAndReturnId(progressModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ContentProgressDbModel progressModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the count of rows the statement changed; it stays 0 when no row has that content_id.
      _total +=__updateAdapterOfContentProgressDbModel.handle(progressModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final ContentProgressDbModel progressModel) {
    __db.beginTransaction();
    try {
      // The interface's default upsert runs inside this transaction, so the writes it makes for
      // the model belong to one transaction.
      ContentProgressDao.DefaultImpls.upsert(ContentProgressDao_Impl.this, progressModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Reports no converter classes; every column of this model binds as a plain number.
    return Collections.<Class<?>>emptyList();
  }
}
