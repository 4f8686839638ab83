/*
 * Stores and reads price rows in the `item_prices` table through Room. Inserts skip a row whose
 * key already exists, updates find their row by item id together with price tier, and the list
 * upsert runs the interface's default body inside one transaction. Both reads return Singles, so
 * each subscription runs its query once and does not re-emit when the table changes.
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

import ru.talsalor.data.model.db.PriceDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PriceDao_Impl implements PriceDao {
  private final RoomDatabase __db;

  // INSERT OR IGNORE adapter; the model's in-app id is written to the `google_id` column.
  private final EntityInsertionAdapter<PriceDbModel> __insertionAdapterOfPriceDbModel;

  private final EntityDeletionOrUpdateAdapter<PriceDbModel> __updateAdapterOfPriceDbModel;

  public PriceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPriceDbModel = new EntityInsertionAdapter<PriceDbModel>(__db) {
      @Override
      public String createQuery() {
        // Six columns in this order, with `id` last; bind() fills slots 1 to 6 in the same order.
        return "INSERT OR IGNORE INTO `item_prices` (`google_id`,`priceTier`,`referencePrice`,`item_id`,`currency`,`id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceDbModel value) {
        if (value.getInAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppId());
        }
        stmt.bindLong(2, value.getPriceTier());
        // The reference price is a double and goes through bindDouble; tier, item id and id are
        // integers bound as longs.
        stmt.bindDouble(3, value.getReferencePrice());
        stmt.bindLong(4, value.getItemId());
        if (value.getCurrency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrency());
        }
        stmt.bindLong(6, value.getId());
      }
    };
    this.__updateAdapterOfPriceDbModel = new EntityDeletionOrUpdateAdapter<PriceDbModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched on item_id together with priceTier, not on `id`, and SET also rewrites
        // `id`. The update changes the rows with that item and tier and returns 0 when there are
        // none.
        return "UPDATE OR ABORT `item_prices` SET `google_id` = ?,`priceTier` = ?,`referencePrice` = ?,`item_id` = ?,`currency` = ?,`id` = ? WHERE `item_id` = ? AND `priceTier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceDbModel value) {
        if (value.getInAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppId());
        }
        stmt.bindLong(2, value.getPriceTier());
        stmt.bindDouble(3, value.getReferencePrice());
        stmt.bindLong(4, value.getItemId());
        if (value.getCurrency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrency());
        }
        stmt.bindLong(6, value.getId());
        // Slots 7 and 8 repeat the item id and tier for the WHERE clause. For example, item 12 at
        // tier 3 runs SET ..., item_id = 12, priceTier = 3, ... WHERE item_id = 12 AND priceTier =
        // 3, so this update never changes those two columns.
        stmt.bindLong(7, value.getItemId());
        stmt.bindLong(8, value.getPriceTier());
      }
    };
  }

  @Override
  public void upsert(final List<PriceDbModel> priceModels) {
    // Wraps the interface's default upsert in one transaction so that its writes roll back
    // together if it throws.
    __db.beginTransaction();
    try {
      PriceDao.DefaultImpls.upsert(PriceDao_Impl.this, priceModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final PriceDbModel priceModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the row is ignored because its key exists.
      final long _result = __insertionAdapterOfPriceDbModel.insertAndReturnId(priceModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PriceDbModel priceModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns how many rows matched the item and tier; 0 when none did.
      _total +=__updateAdapterOfPriceDbModel.handle(priceModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<PriceDbModel>> getPricesForItem(final int itemId) {
    final String _sql = "SELECT * FROM item_prices WHERE item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // A Single runs this callable once per subscription and does not follow later changes to
    // `item_prices`.
    return RxRoom.createSingle(new Callable<List<PriceDbModel>>() {
      @Override
      public List<PriceDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The model's in-app id is read from the `google_id` column, found by name.
          final int _cursorIndexOfInAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfPriceTier = CursorUtil.getColumnIndexOrThrow(_cursor, "priceTier");
          final int _cursorIndexOfReferencePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "referencePrice");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<PriceDbModel> _result = new ArrayList<PriceDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PriceDbModel _item;
            final String _tmpInAppId;
            if (_cursor.isNull(_cursorIndexOfInAppId)) {
              _tmpInAppId = null;
            } else {
              _tmpInAppId = _cursor.getString(_cursorIndexOfInAppId);
            }
            final int _tmpPriceTier;
            _tmpPriceTier = _cursor.getInt(_cursorIndexOfPriceTier);
            final double _tmpReferencePrice;
            _tmpReferencePrice = _cursor.getDouble(_cursorIndexOfReferencePrice);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final String _tmpCurrency;
            if (_cursor.isNull(_cursorIndexOfCurrency)) {
              _tmpCurrency = null;
            } else {
              _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
            }
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            // Argument order is inAppId, priceTier, referencePrice, itemId, currency, id, the same
            // order the insert binds.
            _item = new PriceDbModel(_tmpInAppId,_tmpPriceTier,_tmpReferencePrice,_tmpItemId,_tmpCurrency,_tmpId);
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
  public Single<List<Integer>> getItemIdForGoogleId(final String googleId) {
    // LIMIT 1 caps the result at one element. With several matching rows and no ORDER BY, which
    // row's item_id comes back is not fixed.
    final String _sql = "SELECT item_id FROM item_prices WHERE google_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null googleId is bound as NULL; `google_id = NULL` is never true in SQL, so the list comes
    // back empty.
    if (googleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, googleId);
    }
    return RxRoom.createSingle(new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            // Column 0 is item_id, the only column selected; a NULL item_id becomes a null
            // element.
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

  // Lists no converters that must be supplied from outside; every column here is a string or a
  // number.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
