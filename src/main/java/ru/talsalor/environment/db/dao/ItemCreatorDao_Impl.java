/*
 * Keeps the links between items and creators in item_creator and serves them through Room. Inserts
 * and updates run through adapters built once in the constructor, each inside a transaction.
 * upsert wraps the interface's default logic in a single outer transaction. The three reads are
 * RxJava Observables from RxRoom that rerun their query in a transaction when a watched table
 * changes. Creator rows are decoded field by field here, and item pages are handed to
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
import ru.talsalor.data.model.db.ItemCreatorDbModel;
import ru.talsalor.data.model.db.CreatorDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemCreatorDao_Impl implements ItemCreatorDao {
  // Database that every adapter, query and transaction in this class works against.
  private final RoomDatabase __db;

  // Reused for every insert. With INSERT OR IGNORE, a row that conflicts with an existing one, for
  // example by id, is skipped and the stored row is kept.
  private final EntityInsertionAdapter<ItemCreatorDbModel> __insertionAdapterOfItemCreatorDbModel;

  // Locates the row by id and overwrites all three columns; a conflicting update is ignored and
  // leaves the row unchanged.
  private final EntityDeletionOrUpdateAdapter<ItemCreatorDbModel> __updateAdapterOfItemCreatorDbModel;

  // Decodes the stored images text of creator rows into a list of ImageModel.
  private final ImageListToString __imageListToString = new ImageListToString();

  public ItemCreatorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemCreatorDbModel = new EntityInsertionAdapter<ItemCreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `item_creator` (`id`,`itemId`,`creatorId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCreatorDbModel value) {
        // Positions must match createQuery's column order: id, itemId, creatorId.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCreatorId());
      }
    };
    this.__updateAdapterOfItemCreatorDbModel = new EntityDeletionOrUpdateAdapter<ItemCreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `item_creator` SET `id` = ?,`itemId` = ?,`creatorId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCreatorDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCreatorId());
        // Parameter 4 binds the same id into WHERE, so an item_creator row keeps its id through
        // this update.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Observable<List<CreatorDbModel>> getCreatorsForItem(final int itemId) {
    // creator is the left table, so SELECT * returns its columns first, then item_creator's. Both
    // have an id, and the id lookup below decides which one fills CreatorDbModel.
    final String _sql = "SELECT * FROM creator \nJOIN item_creator ON item_creator.creatorId = creator.id \nWHERE item_creator.itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // Emits on subscribe and again each time creator or item_creator is invalidated; the true flag
    // runs the callable in a transaction.
    return RxRoom.createObservable(__db, true, new String[]{"creator","item_creator"}, new Callable<List<CreatorDbModel>>() {
      @Override
      public List<CreatorDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Indexes are looked up once before the loop and reused for every row.
            final int _cursorIndexOfId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfShortName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "shortName");
            final int _cursorIndexOfFullName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "fullName");
            final int _cursorIndexOfFirstName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "firstName");
            final int _cursorIndexOfLastName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "lastName");
            final int _cursorIndexOfDescription = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfImages = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "images");
            // Sized from the row count; an item without creators gives an empty list, not null.
            final List<CreatorDbModel> _result = new ArrayList<CreatorDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final CreatorDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpType;
              // Each text column is checked for NULL first, so a missing value becomes null in the
              // model instead of being read with getString.
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final String _tmpShortName;
              if (_cursor.isNull(_cursorIndexOfShortName)) {
                _tmpShortName = null;
              } else {
                _tmpShortName = _cursor.getString(_cursorIndexOfShortName);
              }
              final String _tmpFullName;
              if (_cursor.isNull(_cursorIndexOfFullName)) {
                _tmpFullName = null;
              } else {
                _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
              }
              final String _tmpFirstName;
              if (_cursor.isNull(_cursorIndexOfFirstName)) {
                _tmpFirstName = null;
              } else {
                _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
              }
              final String _tmpLastName;
              if (_cursor.isNull(_cursorIndexOfLastName)) {
                _tmpLastName = null;
              } else {
                _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
              }
              final String _tmpDescription;
              if (_cursor.isNull(_cursorIndexOfDescription)) {
                _tmpDescription = null;
              } else {
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              }
              final List<ImageModel> _tmpImages;
              final String _tmp;
              // A NULL images column is passed to the converter as null.
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImages);
              }
              _tmpImages = __imageListToString.fromString(_tmp);
              // The six String arguments compile in any order, so a swapped pair in this call
              // would go unnoticed; the order must match CreatorDbModel's parameters.
              _item = new CreatorDbModel(_tmpId,_tmpType,_tmpShortName,_tmpFullName,_tmpFirstName,_tmpLastName,_tmpDescription,_tmpImages);
              _result.add(_item);
            }
            // Success is set only after every row is built. If mapping throws, endTransaction runs
            // without commit, and the cursor is still closed.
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
        // Hands the statement back to RoomSQLiteQuery's pool once the callable is collected, since
        // every re-emission reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<Integer> getItemsCountForCreator(final int creatorId) {
    // COUNT(*) with no GROUP BY always gives one row. A creator linked to two items emits 2, and
    // an unlinked one emits 0.
    final String _sql = "SELECT COUNT(*) FROM item_creator WHERE creatorId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, creatorId);
    return RxRoom.createObservable(__db, true, new String[]{"item_creator"}, new Callable<Integer>() {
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
  public Observable<List<ItemModel>> getItemsForCreator(final int creatorId, final int limit, final int offset) {
    // Paged: limit and offset are bound at positions 2 and 3, so limit 15 with offset 0 returns up
    // to the first 15 matches.
    final String _sql = "SELECT * FROM items \nJOIN item_creator ON item_creator.itemId = items.id \nWHERE item_creator.creatorId = ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, creatorId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    // Watches eleven tables, so an edit to any of them, not only item_creator, reruns the page
    // query and emits a new list.
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Items are mapped by the same helper ItemDao_Impl uses, given both the database and
            // the cursor.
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
  public long insert(final ItemCreatorDbModel itemCreatorModel) {
    // Fails when called inside a suspending transaction. insertAndReturnId returns the new rowid,
    // or -1 when the IGNORE rule dropped the row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemCreatorDbModel.insertAndReturnId(itemCreatorModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ItemCreatorDbModel itemCreatorModel) {
    __db.assertNotSuspendingTransaction();
    // Holds the number of rows changed: 1 when a row with this id was rewritten, and 0 when none
    // matched or a conflict was ignored.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemCreatorDbModel.handle(itemCreatorModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final ItemCreatorDbModel itemCreatorModel) {
    // The interface's default upsert runs within this transaction, so the DAO writes it makes nest
    // inside and commit or roll back as one.
    __db.beginTransaction();
    try {
      ItemCreatorDao.DefaultImpls.upsert(ItemCreatorDao_Impl.this, itemCreatorModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns an empty list because the converters are constructed as fields here, not supplied by
  // the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
