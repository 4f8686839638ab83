/*
 * Reads and writes the category table and converts three list columns to strings: type through
 * ListToString, children through ListOfIntToString and images through ImageListToString.
 * isCompilation is stored as 1 or 0. The SQL methods here block the caller: insert, update,
 * clearTable, the two id queries and getCategoryByIdP each run in their own transaction. The
 * methods that work with CategoryModel, which are the two upserts and three Observable getters,
 * forward straight to the interface's default bodies. Their logic therefore lives in CategoryDao.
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
import ru.talsalor.data.model.presentation.CategoryModel;
import ru.talsalor.other.room.ImageListToString;
import ru.talsalor.other.room.ListOfIntToString;
import ru.talsalor.other.room.ListToString;
import ru.talsalor.data.model.db.CategoryDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CategoryDao_Impl implements CategoryDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CategoryDbModel> __insertionAdapterOfCategoryDbModel;

  private final EntityDeletionOrUpdateAdapter<CategoryDbModel> __updateAdapterOfCategoryDbModel;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  private final ImageListToString __imageListToString = new ImageListToString();
  private final ListOfIntToString __listOfIntToString = new ListOfIntToString();
  private final ListToString __listToString = new ListToString();

  public CategoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCategoryDbModel = new EntityInsertionAdapter<CategoryDbModel>(__db) {
      @Override
      public String createQuery() {
        // The placeholder numbers follow this column order, 1 id through 10 images. OR IGNORE
        // skips a conflicting row, and insert then returns -1.
        return "INSERT OR IGNORE INTO `category` (`id`,`name`,`color`,`weight`,`type`,`children`,`parent`,`isCompilation`,`count`,`images`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
        stmt.bindLong(4, value.getWeight());
        final String _tmp;
        // The type list becomes one string through ListToString. A null result is bound as NULL.
        _tmp = __listToString.fromArrayList(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __listOfIntToString.fromList(value.getChildren());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        stmt.bindLong(7, value.getParent());
        final int _tmp_2;
        // The boolean is stored as 1 or 0. The read path treats any non-zero value as true.
        _tmp_2 = value.isCompilation() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getCount());
        final String _tmp_3;
        _tmp_3 = __imageListToString.fromList(value.getImages());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
      }
    };
    this.__updateAdapterOfCategoryDbModel = new EntityDeletionOrUpdateAdapter<CategoryDbModel>(__db) {
      @Override
      public String createQuery() {
        // Unlike the insert, this update uses OR ABORT, so a constraint conflict throws. The
        // surrounding transaction is then not marked successful, and nothing is committed.
        // Placeholder 11 repeats the id for the WHERE clause.
        return "UPDATE OR ABORT `category` SET `id` = ?,`name` = ?,`color` = ?,`weight` = ?,`type` = ?,`children` = ?,`parent` = ?,`isCompilation` = ?,`count` = ?,`images` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CategoryDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getColor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getColor());
        }
        stmt.bindLong(4, value.getWeight());
        final String _tmp;
        _tmp = __listToString.fromArrayList(value.getType());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __listOfIntToString.fromList(value.getChildren());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        stmt.bindLong(7, value.getParent());
        final int _tmp_2;
        _tmp_2 = value.isCompilation() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        stmt.bindLong(9, value.getCount());
        final String _tmp_3;
        _tmp_3 = __imageListToString.fromList(value.getImages());
        if (_tmp_3 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_3);
        }
        stmt.bindLong(11, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM category";
        return _query;
      }
    };
  }

  @Override
  public long insert(final CategoryDbModel categoryModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfCategoryDbModel.insertAndReturnId(categoryModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CategoryDbModel categoryModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCategoryDbModel.handle(categoryModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final List<CategoryModel> categoryModels) {
    // This is forwarded without a transaction of its own, unlike the list upserts in the badge and
    // banner DAOs. Any transaction must come from the default body.
    CategoryDao.DefaultImpls.upsert(CategoryDao_Impl.this, categoryModels);
  }

  @Override
  public void upsert(final CategoryModel categoryModel) {
    CategoryDao.DefaultImpls.upsert(CategoryDao_Impl.this, categoryModel);
  }

  @Override
  public Observable<List<CategoryModel>> getAllCategories() {
    // The Observable comes entirely from the interface's default body. No query is run in this
    // class for it.
    return CategoryDao.DefaultImpls.getAllCategories(CategoryDao_Impl.this);
  }

  @Override
  public List<Integer> getAllCategoriesId() {
    // Returns the ids of categories that at least one item_category row points to through
    // categoryId. A category with no items is left out. Linking a category to several items does
    // not repeat its id, because IN only tests membership.
    final String _sql = "SELECT id FROM category WHERE id IN (SELECT categoryId FROM item_category)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final Integer _item;
          // The id is read as a nullable Integer, so a NULL id becomes a null entry rather than
          // being skipped.
          if (_cursor.isNull(0)) {
            _item = null;
          } else {
            _item = _cursor.getInt(0);
          }
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
      // This one-shot query is released in the finally block because nothing uses it after the
      // call returns.
      _statement.release();
    }
  }

  @Override
  public Observable<List<CategoryModel>> getCompilationCategories() {
    return CategoryDao.DefaultImpls.getCompilationCategories(CategoryDao_Impl.this);
  }

  @Override
  public List<Integer> getCompilationCategoriesId() {
    // This is getAllCategoriesId with parent = -1 added, so it filters on the parent column, not
    // on isCompilation. For example, id 5 with parent -1 and an item_category row is returned. Id
    // 6 with parent 5 is not, and neither is id 8 with parent -1 but no items.
    final String _sql = "SELECT id FROM category WHERE id IN (SELECT categoryId FROM item_category) AND parent = -1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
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
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
      _statement.release();
    }
  }

  @Override
  public List<CategoryDbModel> getCategoryByIdP(final int categoryId) {
    final String _sql = "SELECT * FROM category WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
        final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfChildren = CursorUtil.getColumnIndexOrThrow(_cursor, "children");
        final int _cursorIndexOfParent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
        final int _cursorIndexOfIsCompilation = CursorUtil.getColumnIndexOrThrow(_cursor, "isCompilation");
        final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
        final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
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
          _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
          final List<String> _tmpType;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfType);
          }
          _tmpType = __listToString.fromString(_tmp);
          final List<Integer> _tmpChildren;
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfChildren)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfChildren);
          }
          // children is read through fromInt, the reading side of ListOfIntToString. Writes use
          // fromList, so the two must stay in step.
          _tmpChildren = __listOfIntToString.fromInt(_tmp_1);
          final int _tmpParent;
          _tmpParent = _cursor.getInt(_cursorIndexOfParent);
          final boolean _tmpIsCompilation;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsCompilation);
          // Any non-zero stored value counts as true, matching the 1 or 0 written by both
          // adapters.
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
          _item = new CategoryDbModel(_tmpId,_tmpName,_tmpColor,_tmpWeight,_tmpType,_tmpChildren,_tmpParent,_tmpIsCompilation,_tmpCount,_tmpImages);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
      }
    } finally {
      __db.endTransaction();
      _statement.release();
    }
  }

  @Override
  public Observable<List<CategoryModel>> getCategoryById(final int categoryId) {
    // This forwards to the interface's default body. Any use of getCategoryByIdP or other queries
    // happens there, not in this class.
    return CategoryDao.DefaultImpls.getCategoryById(CategoryDao_Impl.this, categoryId);
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE is borrowed here and returned in the finally block after the transaction
    // ends, so it can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  // The list is empty because all three converters are created as fields of this class.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
