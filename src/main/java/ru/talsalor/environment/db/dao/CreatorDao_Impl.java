/*
 * Keeps creator rows in the creator table through Room and maps them to CreatorDbModel objects and
 * back. The writes (insert, update, clearTable and upsert) each run in their own transaction. The
 * two reads return Observables that Room runs again whenever creator changes. Six text columns may
 * hold NULL. The images list is turned into one string by the shared ImageListToString converter
 * on write and parsed back by the same converter on read, so both directions must keep using that
 * one converter.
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
import ru.talsalor.other.room.ImageListToString;
import ru.talsalor.data.model.db.CreatorDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CreatorDao_Impl implements CreatorDao {
  // Database that both adapters, the clear statement, the read queries and every transaction here
  // run against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CreatorDbModel> __insertionAdapterOfCreatorDbModel;

  private final EntityDeletionOrUpdateAdapter<CreatorDbModel> __updateAdapterOfCreatorDbModel;

  // Reusable DELETE statement; each acquire must be matched by a release, as in clearTable.
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // Single converter instance shared by both adapters and both read paths, so images use one
  // string form in both directions.
  private final ImageListToString __imageListToString = new ImageListToString();

  public CreatorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCreatorDbModel = new EntityInsertionAdapter<CreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a row that breaks a constraint instead of throwing, and insert then
        // reports -1.
        return "INSERT OR IGNORE INTO `creator` (`id`,`type`,`shortName`,`fullName`,`firstName`,`lastName`,`description`,`images`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CreatorDbModel value) {
        // Positions 1 to 8 follow the column list of the query; type through description each bind
        // SQL NULL when the model value is null.
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getShortName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShortName());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFullName());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        final String _tmp;
        // The images list goes through the converter, and a null result is written as SQL NULL.
        _tmp = __imageListToString.fromList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
      }
    };
    this.__updateAdapterOfCreatorDbModel = new EntityDeletionOrUpdateAdapter<CreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        // All eight columns are rewritten for the row whose id matches; when no row has that id,
        // nothing changes and the count is 0.
        return "UPDATE OR IGNORE `creator` SET `id` = ?,`type` = ?,`shortName` = ?,`fullName` = ?,`firstName` = ?,`lastName` = ?,`description` = ?,`images` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CreatorDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getShortName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getShortName());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFullName());
        }
        if (value.getFirstName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFirstName());
        }
        if (value.getLastName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        final String _tmp;
        _tmp = __imageListToString.fromList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
        // Repeats the id from position 1 in the WHERE clause, so the SET id part leaves the key
        // unchanged.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every creator row; the table itself stays.
        final String _query = "DELETE FROM creator";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<CreatorDbModel>> getAllCreators() {
    // No argument slots, so acquire takes 0; with no ORDER BY, rows come in whatever order SQLite
    // returns.
    final String _sql = "SELECT * FROM creator";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watching creator means any insert, update or clear runs the query again and emits the full
    // list again.
    return RxRoom.createObservable(__db, true, new String[]{"creator"}, new Callable<List<CreatorDbModel>>() {
      @Override
      public List<CreatorDbModel> call() throws Exception {
        // Mapping happens inside a transaction that is marked successful only once every row is
        // built; an exception ends it unmarked.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // getColumnIndexOrThrow throws if a column is missing from the result, so the emission
            // fails instead of reading the wrong index.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
            final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            // Presized to the row count; an empty table gives an empty list.
            final List<CreatorDbModel> _result = new ArrayList<CreatorDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final CreatorDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpType;
              // Each text column is checked for NULL first, so a stored NULL reaches the model as
              // null.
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
              // A NULL images column reaches the converter as null; ImageListToString decides the
              // list built from it.
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImages);
              }
              _tmpImages = __imageListToString.fromString(_tmp);
              _item = new CreatorDbModel(_tmpId,_tmpType,_tmpShortName,_tmpFullName,_tmpFirstName,_tmpLastName,_tmpDescription,_tmpImages);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closed before the transaction ends, on success or on an exception.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query once the callable is collected; every emission until then
        // reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<CreatorDbModel>> getCreatorById(final int creatorId) {
    // Returns a list, so a missing id gives an empty list instead of an error.
    final String _sql = "SELECT * FROM creator WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, creatorId);
    // Runs again on every change to creator, including changes to other rows, and emits the list
    // again each time.
    return RxRoom.createObservable(__db, true, new String[]{"creator"}, new Callable<List<CreatorDbModel>>() {
      @Override
      public List<CreatorDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column positions are resolved once per run, before the loop reads any row.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfShortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
            final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "fullName");
            final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
            final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
            final List<CreatorDbModel> _result = new ArrayList<CreatorDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final CreatorDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpType;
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
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImages);
              }
              // The same converter as the write path parses images back into a list.
              _tmpImages = __imageListToString.fromString(_tmp);
              _item = new CreatorDbModel(_tmpId,_tmpType,_tmpShortName,_tmpFullName,_tmpFirstName,_tmpLastName,_tmpDescription,_tmpImages);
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
        // Releases the query with its bound creator id once no further runs can use it.
        _statement.release();
      }
    });
  }

  @Override
  public long insert(final CreatorDbModel creator) {
    // Room guard against this blocking write running inside a Room suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Holds the new row id, or -1 when OR IGNORE skipped the row.
      final long _result = __insertionAdapterOfCreatorDbModel.insertAndReturnId(creator);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final CreatorDbModel creator) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Count of rows the statement changed, 0 when no row had the creator's id or OR IGNORE
      // skipped it.
      _total +=__updateAdapterOfCreatorDbModel.handle(creator);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction begins and released after it ends, so the shared statement
    // is not handed to another caller mid-delete.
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
  public void upsert(final List<CreatorDbModel> creators) {
    __db.beginTransaction();
    try {
      // The interface's default upsert runs inside this transaction, so the writes it makes for
      // the list belong to a single transaction.
      CreatorDao.DefaultImpls.upsert(CreatorDao_Impl.this, creators);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Reports no converter classes; the converter used here comes from this DAO's own field
    // initializer.
    return Collections.<Class<?>>emptyList();
  }
}
