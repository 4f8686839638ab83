/*
 * Reads and writes rows of the content table through Room, mapping each row to a ContentDbModel
 * and back. Writes go through insert, update, clearTable and upsert, and each one runs in its own
 * database transaction. Reads return RxJava Observables that Room runs again whenever a watched
 * table changes. Both write adapters bind the same seven columns in the same order and turn the
 * fileIds list into one string with the shared ListOfIntToString converter. Every read path turns
 * that string back into a list with the same converter, and all members share the one RoomDatabase
 * passed to the constructor.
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
import ru.talsalor.data.model.db.ContentDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDao_Impl implements ContentDao {
  // Database that every query, adapter and transaction in this class runs against; the constructor
  // binds both adapters and the clear statement to it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ContentDbModel> __insertionAdapterOfContentDbModel;

  private final EntityDeletionOrUpdateAdapter<ContentDbModel> __updateAdapterOfContentDbModel;

  // Compiled DELETE statement kept for reuse; every acquire must be paired with a release, as
  // clearTable does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // One converter instance serves both adapters and all three read paths, so writes and reads use
  // the same string form for fileIds.
  private final ListOfIntToString __listOfIntToString = new ListOfIntToString();

  public ContentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContentDbModel = new EntityInsertionAdapter<ContentDbModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that hits a constraint, such as an existing key, instead of
        // raising an error; insert then reports -1 rather than a row id.
        return "INSERT OR IGNORE INTO `content` (`id`,`itemId`,`moduleId`,`sort`,`title`,`duration`,`fileIds`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentDbModel value) {
        // Placeholder positions 1 to 7 follow the column list in the query above; changing the
        // order on one side without the other stores values in the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getModuleId());
        stmt.bindLong(4, value.getSort());
        // A null title is written as SQL NULL and a non-null one as text.
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        // duration is a float in the model and is widened to double for binding, so 2.5f is stored
        // as 2.5; the read paths narrow it back with getFloat.
        stmt.bindDouble(6, value.getDuration());
        final String _tmp;
        // When the converter returns null for the file id list, column 7 gets SQL NULL instead of
        // a string.
        _tmp = __listOfIntToString.fromList(value.getFileIds());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__updateAdapterOfContentDbModel = new EntityDeletionOrUpdateAdapter<ContentDbModel>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten for the row whose id matches; a model whose id has no row
        // changes nothing and counts 0.
        return "UPDATE OR IGNORE `content` SET `id` = ?,`itemId` = ?,`moduleId` = ?,`sort` = ?,`title` = ?,`duration` = ?,`fileIds` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getModuleId());
        stmt.bindLong(4, value.getSort());
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        stmt.bindDouble(6, value.getDuration());
        final String _tmp;
        _tmp = __listOfIntToString.fromList(value.getFileIds());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        // Fills the WHERE placeholder with the same id bound at position 1, so an update never
        // moves a row to a different id.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row of content with no condition; the table itself stays.
        final String _query = "DELETE FROM content";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<ContentDbModel>> getContentForItem(final int itemId) {
    // The join keeps only content rows whose itemId and moduleId both match one modules row of the
    // requested item. For itemId 7, a content row with moduleId 3 comes back only if modules holds
    // a row with id 3 and item_id 7. A content row with no such module is left out.
    final String _sql = "SELECT * FROM content JOIN modules ON modules.item_id = content.itemId AND modules.id = content.moduleId WHERE modules.item_id = ?";
    // The pooled query has one argument slot; it goes back to the pool in finalize below rather
    // than after each run, because Room runs the same statement again on every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // Both tables are watched, so a change to content or to modules runs the call again and emits
    // a fresh list; the true flag makes Room run the call on its transaction executor.
    return RxRoom.createObservable(__db, true, new String[]{"content","modules"}, new Callable<List<ContentDbModel>>() {
      @Override
      public List<ContentDbModel> call() throws Exception {
        // Reading inside a transaction gives the whole result, across both tables, one consistent
        // view. The transaction is marked successful only after every row is mapped, and an
        // exception ends it unmarked.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // SELECT * over the join returns the columns of both tables, so a name such as id can
            // occur twice; these lookups use ItemDao_Impl.firstColumnIndexOrThrow, while the
            // single-table reads below use CursorUtil.
            final int _cursorIndexOfId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfItemId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "itemId");
            final int _cursorIndexOfModuleId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "moduleId");
            final int _cursorIndexOfSort = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfTitle = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDuration = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfFileIds = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "fileIds");
            // Sized from the row count up front; an empty cursor yields an empty list, not null.
            final List<ContentDbModel> _result = new ArrayList<ContentDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ContentDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final int _tmpItemId;
              _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
              final int _tmpModuleId;
              _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
              final int _tmpSort;
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final float _tmpDuration;
              _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
              final List<Integer> _tmpFileIds;
              final String _tmp;
              // A NULL fileIds column reaches the converter as null; ListOfIntToString decides
              // what list it makes of that.
              if (_cursor.isNull(_cursorIndexOfFileIds)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFileIds);
              }
              _tmpFileIds = __listOfIntToString.fromInt(_tmp);
              _item = new ContentDbModel(_tmpId,_tmpItemId,_tmpModuleId,_tmpSort,_tmpTitle,_tmpDuration,_tmpFileIds);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, whether mapping succeeded or
            // threw.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is no longer reachable; it must not be
        // released sooner, because every emission after the first reuses its bound argument.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ContentDbModel>> getContentForModule(final int moduleId) {
    // Single-table read with no check against modules, so it returns rows whose module row is
    // missing.
    final String _sql = "SELECT * FROM content WHERE moduleId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, moduleId);
    // Only content is watched, so changes to modules or to other tables do not cause a new
    // emission.
    return RxRoom.createObservable(__db, true, new String[]{"content"}, new Callable<List<ContentDbModel>>() {
      @Override
      public List<ContentDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // getColumnIndexOrThrow throws if a column is absent from the result, which ends the
            // emission with an error instead of reading a wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfFileIds = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIds");
            final List<ContentDbModel> _result = new ArrayList<ContentDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ContentDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final int _tmpItemId;
              _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
              final int _tmpModuleId;
              _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
              final int _tmpSort;
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final float _tmpDuration;
              _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
              final List<Integer> _tmpFileIds;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfFileIds)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFileIds);
              }
              _tmpFileIds = __listOfIntToString.fromInt(_tmp);
              _item = new ContentDbModel(_tmpId,_tmpItemId,_tmpModuleId,_tmpSort,_tmpTitle,_tmpDuration,_tmpFileIds);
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
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ContentDbModel>> getContentById(final int contentId) {
    // Returns a list rather than one model; the list is empty when no row has that id.
    final String _sql = "SELECT * FROM content WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contentId);
    // Any write to content, including writes to other rows, runs this lookup again and emits the
    // list again.
    return RxRoom.createObservable(__db, true, new String[]{"content"}, new Callable<List<ContentDbModel>>() {
      @Override
      public List<ContentDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
            final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfFileIds = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIds");
            final List<ContentDbModel> _result = new ArrayList<ContentDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final ContentDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final int _tmpItemId;
              _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
              final int _tmpModuleId;
              _tmpModuleId = _cursor.getInt(_cursorIndexOfModuleId);
              final int _tmpSort;
              _tmpSort = _cursor.getInt(_cursorIndexOfSort);
              final String _tmpTitle;
              if (_cursor.isNull(_cursorIndexOfTitle)) {
                _tmpTitle = null;
              } else {
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
              }
              final float _tmpDuration;
              _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
              final List<Integer> _tmpFileIds;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfFileIds)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFileIds);
              }
              _tmpFileIds = __listOfIntToString.fromInt(_tmp);
              _item = new ContentDbModel(_tmpId,_tmpItemId,_tmpModuleId,_tmpSort,_tmpTitle,_tmpDuration,_tmpFileIds);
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
        _statement.release();
      }
    });
  }

  @Override
  public long insert(final ContentDbModel contentModel) {
    // Room guard that rejects this blocking write when it is called inside one of Room's
    // suspending transactions.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Holds the new row id, or -1 when OR IGNORE skipped the row.
      final long _result = __insertionAdapterOfContentDbModel.insertAndReturnId(contentModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final ContentDbModel contentModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the count of rows the statement changed, which is 0 when no row matched or
      // OR IGNORE skipped it.
      _total +=__updateAdapterOfContentDbModel.handle(contentModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction opens and released only after it ends, so no
    // other caller can reuse it while the delete runs.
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

  @Override
  public void upsert(final List<ContentDbModel> contentModels) {
    __db.beginTransaction();
    try {
      // The interface's default upsert runs inside this one transaction, so the writes it makes
      // for the whole list belong to a single transaction.
      ContentDao.DefaultImpls.upsert(ContentDao_Impl.this, contentModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Reports no converter classes; the converter this DAO uses is created by its own field
    // initializer.
    return Collections.<Class<?>>emptyList();
  }
}
