/*
 * Stores links between items and badges in the item_badge table and reads them back through Room.
 * The constructor builds one insertion adapter and one update adapter over the shared
 * RoomDatabase. insert, update and upsert each run their write inside a transaction, and upsert
 * hands the work to the interface's default logic. The three queries return RxJava Observables
 * made by RxRoom, which rerun the query inside a transaction whenever a watched table changes.
 * Badge rows are mapped column by column here, while item rows are mapped by
 * ItemDao_Impl.readItemModels.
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

import ru.talsalor.data.model.domain.ImageModel;
import ru.talsalor.data.model.domain.ItemModel;
import ru.talsalor.other.room.ImageListToString;
import ru.talsalor.data.model.db.ItemBadgeDbModel;
import ru.talsalor.data.model.db.BadgeDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemBadgeDao_Impl implements ItemBadgeDao {
  // Shared database that both adapters and every query run against; each method opens its
  // transactions on it.
  private final RoomDatabase __db;

  // Built once and reused for every insert. INSERT OR IGNORE skips a row that conflicts with an
  // existing one, for example by id, and keeps the old row.
  private final EntityInsertionAdapter<ItemBadgeDbModel> __insertionAdapterOfItemBadgeDbModel;

  // Matches the row by id and rewrites all three columns; OR IGNORE makes an update that would
  // conflict change nothing.
  private final EntityDeletionOrUpdateAdapter<ItemBadgeDbModel> __updateAdapterOfItemBadgeDbModel;

  // Decodes the stored images text into a list of ImageModel when badge rows are read.
  private final ImageListToString __imageListToString = new ImageListToString();

  public ItemBadgeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemBadgeDbModel = new EntityInsertionAdapter<ItemBadgeDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `item_badge` (`id`,`itemId`,`badgeId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemBadgeDbModel value) {
        // Positions 1 to 3 must follow the column list in createQuery: id, itemId, badgeId.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getBadgeId());
      }
    };
    this.__updateAdapterOfItemBadgeDbModel = new EntityDeletionOrUpdateAdapter<ItemBadgeDbModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `item_badge` SET `id` = ?,`itemId` = ?,`badgeId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemBadgeDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getBadgeId());
        // The WHERE id is taken from the same model as the SET id, so this update can never move a
        // row to a new id.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Observable<List<BadgeDbModel>> getBadgesForItem(final int itemId) {
    // badge is the left table, so SELECT * lists its columns before item_badge's. Both tables have
    // an id column, so the id lookup below decides which id ends up in each BadgeDbModel.
    final String _sql = "SELECT * FROM badge \nJOIN item_badge ON item_badge.badgeId = badge.id \nWHERE item_badge.itemId = ?";
    // The bound statement lives as long as the observable, because every re-emission reruns it; it
    // is released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // The true flag makes RxRoom run the callable in a transaction. It emits on subscribe and
    // again whenever badge or item_badge is invalidated.
    return RxRoom.createObservable(__db, true, new String[]{"badge","item_badge"}, new Callable<List<BadgeDbModel>>() {
      @Override
      public List<BadgeDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfImages = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "images");
            // Sized from the row count; a badge-less item yields an empty list, not null.
            final List<BadgeDbModel> _result = new ArrayList<BadgeDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BadgeDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final List<ImageModel> _tmpImages;
              final String _tmp;
              // A NULL images column reaches the converter as null instead of being read with
              // getString.
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImages);
              }
              _tmpImages = __imageListToString.fromString(_tmp);
              _item = new BadgeDbModel(_tmpId,_tmpName,_tmpImages);
              _result.add(_item);
            }
            // Success is marked only after every row is mapped. If mapping throws, the transaction
            // ends without commit, and the finally blocks still close the cursor.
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
        // Returns the statement to RoomSQLiteQuery's pool once the callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<Integer> getItemsCountForBadge(final int badgeId) {
    // COUNT(*) without GROUP BY always yields exactly one row. For example, three item_badge rows
    // with badgeId 7 emit 3, and none emit 0.
    final String _sql = "SELECT COUNT(*) FROM item_badge WHERE badgeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, badgeId);
    return RxRoom.createObservable(__db, true, new String[]{"item_badge"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final Integer _result;
            if(_cursor.moveToFirst()) {
              if (_cursor.isNull(0)) {
                _result = null;
              } else {
                _result = _cursor.getInt(0);
              }
            } else {
              _result = null;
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
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ItemModel>> getItemsForBadge(final int badgeId, final int limit, final int offset) {
    // Paged query: with limit 20 and offset 40 it skips 40 matching rows and returns up to the
    // next 20.
    final String _sql = "SELECT * FROM items \nJOIN item_badge ON item_badge.itemId = items.id \nWHERE item_badge.badgeId = ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, badgeId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    // Eleven tables are watched, so a change in any of them, not only item_badge, reruns the page
    // query.
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Item rows are built by the helper shared with ItemDao_Impl, which also receives the
            // database.
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
        _statement.release();
      }
    });
  }

  @Override
  public long insert(final ItemBadgeDbModel itemBadgeDbModel) {
    // Throws if called inside a suspending transaction. insertAndReturnId gives the new rowid, or
    // -1 when the IGNORE rule dropped the row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemBadgeDbModel.insertAndReturnId(itemBadgeDbModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ItemBadgeDbModel itemBadgeDbModel) {
    __db.assertNotSuspendingTransaction();
    // Ends up as the number of rows changed: 1 when a row with this id was updated, and 0 when
    // none exists or a conflict was ignored.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemBadgeDbModel.handle(itemBadgeDbModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final ItemBadgeDbModel itemBadgeDbModel) {
    // The outer transaction wraps the interface's default upsert. Any insert or update it makes
    // through this DAO nests inside it and commits or rolls back with it.
    __db.beginTransaction();
    try {
      ItemBadgeDao.DefaultImpls.upsert(ItemBadgeDao_Impl.this, itemBadgeDbModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Empty because the converters are created as fields here rather than supplied by the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
