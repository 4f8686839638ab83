/*
 * Stores and reads the item_recommendations table, one row per item_id with an order value, using
 * Room. Two adapters, built once in the constructor, map an ItemRecommendationModel to SQL
 * parameters: one for insert and one for update by item_id. Each single-row write opens its own
 * transaction; upsert instead wraps the interface's default handling of a whole list in one
 * transaction. Reads borrow a pooled RoomSQLiteQuery and collect column 0 of each row into an
 * Integer list.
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

import ru.talsalor.data.model.db.ItemRecommendationModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemRecommendationDao_Impl implements ItemRecommendationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ItemRecommendationModel> __insertionAdapterOfItemRecommendationModel;

  private final EntityDeletionOrUpdateAdapter<ItemRecommendationModel> __updateAdapterOfItemRecommendationModel;

  public ItemRecommendationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemRecommendationModel = new EntityInsertionAdapter<ItemRecommendationModel>(__db) {
      @Override
      public String createQuery() {
        // Inserting an item_id that breaks a constraint is ignored rather than raising an
        // exception.
        return "INSERT OR IGNORE INTO `item_recommendations` (`item_id`,`order`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRecommendationModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
      }
    };
    this.__updateAdapterOfItemRecommendationModel = new EntityDeletionOrUpdateAdapter<ItemRecommendationModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `item_recommendations` SET `item_id` = ?,`order` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRecommendationModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
        // The trailing item_id is the WHERE key. The same value is also written to the item_id
        // column, so only order actually changes.
        stmt.bindLong(3, value.getItemId());
      }
    };
  }

  @Override
  public void upsert(final List<ItemRecommendationModel> itemRecommendationModels) {
    // Starts the outer transaction before the default upsert runs, so every write it makes lands
    // in it. If it throws, endTransaction rolls back because setTransactionSuccessful was never
    // reached.
    __db.beginTransaction();
    try {
      ItemRecommendationDao.DefaultImpls.upsert(ItemRecommendationDao_Impl.this, itemRecommendationModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ItemRecommendationModel itemRecommendationModel) {
    // Room check that refuses this blocking write while a coroutine-based transaction is open on
    // the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Yields the rowid of the new row, or -1 when the insert was ignored by OR IGNORE.
      final long _result = __insertionAdapterOfItemRecommendationModel.insertAndReturnId(itemRecommendationModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ItemRecommendationModel itemRecommendationModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the count of rows updated: 0 when no row has that item_id. An OR ABORT failure
      // throws, and the transaction is then ended without being marked successful.
      _total +=__updateAdapterOfItemRecommendationModel.handle(itemRecommendationModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Observable<List<Integer>> hasRecommendations() {
    // Produces a single row: 1 if item_recommendations holds at least one row, else 0. The list is
    // therefore always one element long.
    final String _sql = "SELECT EXISTS(SELECT * FROM item_recommendations LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches item_recommendations and re-runs call() after each change, so the flag follows
    // inserts and updates made through this DAO.
    return RxRoom.createObservable(__db, false, new String[]{"item_recommendations"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // Reads through isNull first, since getInt alone would not tell a NULL apart from 0.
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
        // Releasing in finalize rather than in call's finally keeps the bound statement alive for
        // every re-query the Observable makes.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<Integer>> getRecommendationItems() {
    // No ordering is requested, so the order of the returned ids is whatever SQLite produces.
    final String _sql = "SELECT item_id FROM item_recommendations";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Single runs the query once per subscription and then completes, with no table observation.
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
