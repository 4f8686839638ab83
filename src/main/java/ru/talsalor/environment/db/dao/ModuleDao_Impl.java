/*
 * Persists ModuleDbModel rows in the modules table and reads them back with Room. Each row holds
 * an id, an item_id, a sort value, an optional title, an optional description, and a list of
 * content ids. The list goes through a ListOfIntToString instance in both directions: fromList
 * turns it into one string column on write, and fromInt turns it back on read. Single-row writes
 * bind all six fields and run in their own transaction. upsert runs the interface's default list
 * logic in one outer transaction, and clearTable deletes every row with a shared compiled
 * statement. The two queries emit again after each change to modules.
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

import ru.talsalor.other.room.ListOfIntToString;
import ru.talsalor.data.model.db.ModuleDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ModuleDao_Impl implements ModuleDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ModuleDbModel> __insertionAdapterOfModuleDbModel;

  private final EntityDeletionOrUpdateAdapter<ModuleDbModel> __updateAdapterOfModuleDbModel;

  // Compiled once, then handed out through acquire and release for each clearTable call, so
  // repeated clears reuse the same DELETE.
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // One converter instance serves both adapters and both queries. It turns the contentIds list
  // into the text stored in the contentIds column and back again.
  private final ListOfIntToString __listOfIntToString = new ListOfIntToString();

  public ModuleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfModuleDbModel = new EntityInsertionAdapter<ModuleDbModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that violates a constraint, for example a duplicate key, without
        // throwing; insert then reports -1.
        return "INSERT OR IGNORE INTO `modules` (`id`,`item_id`,`sort`,`title`,`description`,`contentIds`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getSort());
        // title and description are nullable. A null is bound with bindNull, because bindString
        // takes only a non-null value.
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp;
        // The content-id list is converted to text first. A null result from the converter is
        // stored as SQL NULL rather than as a string.
        _tmp = __listOfIntToString.fromList(value.getContentIds());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }
    };
    this.__updateAdapterOfModuleDbModel = new EntityDeletionOrUpdateAdapter<ModuleDbModel>(__db) {
      @Override
      public String createQuery() {
        // All six columns are rewritten. The row is found by the old id bound at parameter 7,
        // which is the same value written to id, so the key stays unchanged.
        return "UPDATE OR ABORT `modules` SET `id` = ?,`item_id` = ?,`sort` = ?,`title` = ?,`description` = ?,`contentIds` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getSort());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp;
        _tmp = __listOfIntToString.fromList(value.getContentIds());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        // Parameter 7 fills the WHERE id = ? placeholder. If the model's id matches no row, the
        // update changes 0 rows.
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM modules";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final List<ModuleDbModel> moduleModels) {
    // Every write the default upsert makes through this DAO shares this transaction. An exception
    // skips setTransactionSuccessful, so the whole batch rolls back.
    __db.beginTransaction();
    try {
      ModuleDao.DefaultImpls.upsert(ModuleDao_Impl.this, moduleModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final ModuleDbModel moduleModel) {
    // Guards against running this blocking write while a coroutine-based Room transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid, or -1 when OR IGNORE left the row out.
      final long _result = __insertionAdapterOfModuleDbModel.insertAndReturnId(moduleModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ModuleDbModel moduleModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the number of rows whose id matched the model's id, so 0 means nothing was updated.
      _total +=__updateAdapterOfModuleDbModel.handle(moduleModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts. Releasing it after endTransaction
    // in finally returns it to the shared slot even when the DELETE throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // Runs the DELETE; the count of removed rows it returns is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public Observable<List<ModuleDbModel>> getModulesForItem(final int itemId) {
    // Newest id first: modules with ids 3, 7 and 5 for the same item come back as 7, 5, 3. An item
    // with no modules emits an empty list.
    final String _sql = "SELECT * FROM modules WHERE item_id = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // itemId is bound once, at acquire time, and stays bound for every re-query the Observable
    // makes.
    _statement.bindLong(_argIndex, itemId);
    // Observes the modules table, so any insert, update, upsert or clearTable call makes this
    // query run again and emit.
    return RxRoom.createObservable(__db, false, new String[]{"modules"}, new Callable<List<ModuleDbModel>>() {
      @Override
      public List<ModuleDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name after SELECT *, so the mapping does not depend on column
          // order. getColumnIndexOrThrow throws if a column is missing.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfContentIds = CursorUtil.getColumnIndexOrThrow(_cursor, "contentIds");
          // getCount gives the exact row count, so the list never has to grow while rows are
          // added.
          final List<ModuleDbModel> _result = new ArrayList<ModuleDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ModuleDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final int _tmpSort;
            _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final List<Integer> _tmpContentIds;
            final String _tmp;
            // NULL in contentIds reaches fromInt as a null string; how that becomes a list is up
            // to the converter.
            if (_cursor.isNull(_cursorIndexOfContentIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfContentIds);
            }
            _tmpContentIds = __listOfIntToString.fromInt(_tmp);
            // Builds the model with the constructor's argument order: id, item_id, sort, title,
            // description, contentIds.
            _item = new ModuleDbModel(_tmpId,_tmpItemId,_tmpSort,_tmpTitle,_tmpDescription,_tmpContentIds);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query serves every re-run of the Observable, so it goes back to the pool only
        // when the callable is finalized.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ModuleDbModel>> getModuleById(final int moduleId) {
    // Filters on one id. The result is still a list, and it is empty when no module has that id.
    final String _sql = "SELECT * FROM modules WHERE id = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // moduleId fills the single placeholder and stays bound for every re-query.
    _statement.bindLong(_argIndex, moduleId);
    // Re-emits whenever the modules table is invalidated, even when the change touched other rows.
    return RxRoom.createObservable(__db, false, new String[]{"modules"}, new Callable<List<ModuleDbModel>>() {
      @Override
      public List<ModuleDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfContentIds = CursorUtil.getColumnIndexOrThrow(_cursor, "contentIds");
          final List<ModuleDbModel> _result = new ArrayList<ModuleDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ModuleDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final int _tmpSort;
            _tmpSort = _cursor.getInt(_cursorIndexOfSort);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final List<Integer> _tmpContentIds;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfContentIds)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfContentIds);
            }
            // Reverses the conversion done on write: the stored text, or null, becomes the
            // module's content-id list.
            _tmpContentIds = __listOfIntToString.fromInt(_tmp);
            _item = new ModuleDbModel(_tmpId,_tmpItemId,_tmpSort,_tmpTitle,_tmpDescription,_tmpContentIds);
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
    // Returns an empty list, so no type converters are declared to Room through this method.
    return Collections.<Class<?>>emptyList();
  }
}
