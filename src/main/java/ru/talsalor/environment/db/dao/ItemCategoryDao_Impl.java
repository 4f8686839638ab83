/*
 * Stores item-to-category links in item_category and reads them back through Room, exposing the
 * reads as RxJava Observables. Writes go through an insertion adapter and an update adapter built
 * in the constructor over the shared database, and each call is wrapped in its own transaction.
 * upsert places the interface's default logic inside one outer transaction. RxRoom reruns each
 * query whenever a watched table changes. Categories for an item are mapped column by column, with
 * three converters for the text-encoded list columns, while item pages are mapped by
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
import ru.talsalor.other.room.ListOfIntToString;
import ru.talsalor.other.room.ListToString;
import ru.talsalor.data.model.db.ItemCategoryDbModel;
import ru.talsalor.data.model.db.CategoryDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemCategoryDao_Impl implements ItemCategoryDao {
  // Database shared by the adapters, the queries and every transaction opened in this class.
  private final RoomDatabase __db;

  // INSERT OR IGNORE skips an insert that conflicts with an existing row, such as a repeated id,
  // and leaves the old row in place.
  private final EntityInsertionAdapter<ItemCategoryDbModel> __insertionAdapterOfItemCategoryDbModel;

  // Finds the row by id and rewrites all three columns; a conflicting update is ignored and
  // changes nothing.
  private final EntityDeletionOrUpdateAdapter<ItemCategoryDbModel> __updateAdapterOfItemCategoryDbModel;

  // One converter instance of each kind is kept for the DAO's lifetime. Together they decode the
  // images, children and type columns back into lists.
  private final ImageListToString __imageListToString = new ImageListToString();
  private final ListOfIntToString __listOfIntToString = new ListOfIntToString();
  private final ListToString __listToString = new ListToString();

  public ItemCategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemCategoryDbModel = new EntityInsertionAdapter<ItemCategoryDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `item_category` (`id`,`itemId`,`categoryId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCategoryDbModel value) {
        // Bind order must follow the column list in createQuery: id, itemId, categoryId.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCategoryId());
      }
    };
    this.__updateAdapterOfItemCategoryDbModel = new EntityDeletionOrUpdateAdapter<ItemCategoryDbModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `item_category` SET `id` = ?,`itemId` = ?,`categoryId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCategoryDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCategoryId());
        // The WHERE id comes from the same model as the SET id, so an item_category row's id
        // cannot be changed through this update.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public Observable<List<CategoryDbModel>> getCategoriesForItem(final int itemId) {
    // category is the left table, so SELECT * puts its columns before item_category's. Both
    // contribute an id, and the lookups below resolve names through
    // ItemDao_Impl.firstColumnIndexOrThrow.
    final String _sql = "SELECT * FROM category \nJOIN item_category ON item_category.categoryId = category.id \nWHERE item_category.itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // RxRoom emits the list on subscribe and again whenever category or item_category is
    // invalidated, running the callable inside a transaction.
    return RxRoom.createObservable(__db, true, new String[]{"category","item_category"}, new Callable<List<CategoryDbModel>>() {
      @Override
      public List<CategoryDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column indexes are resolved once per run, before the loop, and reused for every row.
            final int _cursorIndexOfId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfColor = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfWeight = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfType = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfChildren = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "children");
            final int _cursorIndexOfParent = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "parent");
            final int _cursorIndexOfIsCompilation = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "isCompilation");
            final int _cursorIndexOfCount = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfImages = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "images");
            // Sized from the row count; an item with no categories yields an empty list.
            final List<CategoryDbModel> _result = new ArrayList<CategoryDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final CategoryDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final String _tmpColor;
              if (_cursor.isNull(_cursorIndexOfColor)) {
                _tmpColor = null;
              } else {
                _tmpColor = _cursor.getString(_cursorIndexOfColor);
              }
              final int _tmpWeight;
              // weight, parent and count are plain ints read straight from the cursor with getInt.
              _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
              final List<String> _tmpType;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfType);
              }
              // type and children are both stored as text but decoded by different converters.
              // ListToString gives a List<String>, and ListOfIntToString.fromInt gives a
              // List<Integer>. A NULL column reaches either converter as null.
              _tmpType = __listToString.fromString(_tmp);
              final List<Integer> _tmpChildren;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfChildren)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfChildren);
              }
              _tmpChildren = __listOfIntToString.fromInt(_tmp_1);
              final int _tmpParent;
              _tmpParent = _cursor.getInt(_cursorIndexOfParent);
              final boolean _tmpIsCompilation;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsCompilation);
              // Stored as an integer flag: any nonzero value reads as true and 0 as false.
              _tmpIsCompilation = _tmp_2 != 0;
              final int _tmpCount;
              _tmpCount = _cursor.getInt(_cursorIndexOfCount);
              final List<ImageModel> _tmpImages;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfImages);
              }
              _tmpImages = __imageListToString.fromString(_tmp_3);
              // Argument order must match CategoryDbModel's parameters. The ints weight, parent
              // and count compile in any order, so a swapped pair would go unnoticed.
              _item = new CategoryDbModel(_tmpId,_tmpName,_tmpColor,_tmpWeight,_tmpType,_tmpChildren,_tmpParent,_tmpIsCompilation,_tmpCount,_tmpImages);
              _result.add(_item);
            }
            // Marked successful only after the whole loop. A mapping exception ends the
            // transaction uncommitted, while the finally blocks still close the cursor and end it.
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
        // The pooled statement is released only when the callable is collected, because each
        // re-emission reruns the same bound statement.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<Integer> getItemsCountForCategory(final int categoryId) {
    // An aggregate without GROUP BY returns exactly one row, so this emits the link count, for
    // example 0 for a category with no items. The null branches only cover an absent or NULL
    // value.
    final String _sql = "SELECT COUNT(*) FROM item_category WHERE categoryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    return RxRoom.createObservable(__db, true, new String[]{"item_category"}, new Callable<Integer>() {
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
  public Observable<List<ItemModel>> getItemsForCategory(final int categoryId, final int limit, final int offset) {
    // Page of items in one category: with limit 10 and offset 30, rows 31 to 40 of the matches are
    // returned.
    final String _sql = "SELECT * FROM items \nJOIN item_category ON item_category.itemId = items.id \nWHERE item_category.categoryId = ? LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    // A change to any of these eleven tables reruns the page query, not only a change to
    // item_category.
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Items are built by the helper shared with ItemDao_Impl, which is also handed the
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
  public long insert(final ItemCategoryDbModel itemCategoryModel) {
    // Throws if called inside a suspending transaction. The result is the new rowid, or -1 when
    // the IGNORE rule dropped the row.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemCategoryDbModel.insertAndReturnId(itemCategoryModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ItemCategoryDbModel itemCategoryModel) {
    __db.assertNotSuspendingTransaction();
    // Becomes the count of changed rows: 1 when a row with the model's id was updated, and 0 when
    // none exists or a conflict was ignored.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemCategoryDbModel.handle(itemCategoryModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final ItemCategoryDbModel itemCategoryModel) {
    // The default upsert runs inside this outer transaction, so any DAO calls it makes nest in it
    // and commit only together.
    __db.beginTransaction();
    try {
      ItemCategoryDao.DefaultImpls.upsert(ItemCategoryDao_Impl.this, itemCategoryModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // No converters need supplying by the database, because each one is instantiated as a field of
  // this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
