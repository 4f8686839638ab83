/*
 * Gives Room-backed access to the item_latest table, which stores pairs of item_id and order. Each
 * single-row write binds the model's two fields to positional parameters through a prebuilt
 * adapter and runs in its own transaction. upsert passes a whole list to the interface's default
 * logic inside one outer transaction. Reads borrow a pooled query, turn column 0 of every row into
 * an Integer list, and deliver it once as a Single or again after each table change as an
 * Observable.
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

import ru.talsalor.data.model.db.ItemLatestModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemLatestDao_Impl implements ItemLatestDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemLatestModel> __insertionAdapterOfItemLatestModel;

  private final EntityDeletionOrUpdateAdapter<ItemLatestModel> __updateAdapterOfItemLatestModel;

  public ItemLatestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO and reused for every insert, so the SQL is compiled once rather than on
    // each call.
    this.__insertionAdapterOfItemLatestModel = new EntityInsertionAdapter<ItemLatestModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row that breaks a table constraint is skipped silently instead of
        // throwing.
        return "INSERT OR IGNORE INTO `item_latest` (`item_id`,`order`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemLatestModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
      }
    };
    this.__updateAdapterOfItemLatestModel = new EntityDeletionOrUpdateAdapter<ItemLatestModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `item_latest` SET `item_id` = ?,`order` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemLatestModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
        // Parameter 3 is the WHERE key. Binding the same item_id as parameter 1 keeps the key
        // unchanged, so only order actually changes.
        stmt.bindLong(3, value.getItemId());
      }
    };
  }

  @Override
  public void upsert(final List<ItemLatestModel> itemLatestModels) {
    // The interface's default upsert runs with this DAO as its receiver, wrapped in one
    // transaction so everything it writes commits together or not at all. If it throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the batch back.
    __db.beginTransaction();
    try {
      ItemLatestDao.DefaultImpls.upsert(ItemLatestDao_Impl.this, itemLatestModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ItemLatestModel itemLatestModel) {
    // Room guard that rejects this blocking write while a coroutine-based transaction is open on
    // the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Gives the new SQLite rowid, or -1 when OR IGNORE skipped the row because it conflicted.
      final long _result = __insertionAdapterOfItemLatestModel.insertAndReturnId(itemLatestModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ItemLatestModel itemLatestModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle gives the number of rows whose item_id matched, 0 when none did. An OR ABORT
      // constraint failure throws before the transaction is marked successful.
      _total +=__updateAdapterOfItemLatestModel.handle(itemLatestModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Observable<List<Integer>> hasLatest() {
    // EXISTS always yields exactly one row holding 0 or 1, so the emitted list is [0] or [1] and
    // never empty.
    final String _sql = "SELECT EXISTS(SELECT * FROM item_latest LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs call() each time Room invalidates item_latest, so subscribers receive a fresh [0] or
    // [1] after every write to that table.
    return RxRoom.createObservable(__db, false, new String[]{"item_latest"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // Column 0 is read through an isNull check, so a NULL cell becomes a null element
            // rather than 0.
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
        // The one statement serves every re-run of the query, so it can only be released when the
        // callable is finalized, not after each call.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Integer>> getLatestItems() {
    // There is no ORDER BY, so the query does not fix the order of the ids.
    final String _sql = "SELECT item_id FROM item_latest";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The Single runs the query once per subscription and does not watch the table afterwards.
    return RxRoom.createSingle(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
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

  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
