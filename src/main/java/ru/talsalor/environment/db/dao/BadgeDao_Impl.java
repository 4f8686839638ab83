/*
 * Room data access for the badge table, working on one RoomDatabase. The constructor prepares
 * three statements: an insert, an update and a delete-all. The methods run either these statements
 * or SELECT queries inside transactions. Writes bind each BadgeDbModel field to a numbered
 * placeholder and turn the image list into one string with ImageListToString. Reads use the same
 * converter in the other direction, so both directions must agree on the string format. The two
 * read methods return Observables that query again whenever the badge table changes. insert,
 * update and clearTable block the calling thread, and upsert wraps the interface's default logic
 * in a single transaction.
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
import ru.talsalor.data.model.db.BadgeDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BadgeDao_Impl implements BadgeDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BadgeDbModel> __insertionAdapterOfBadgeDbModel;

  private final EntityDeletionOrUpdateAdapter<BadgeDbModel> __updateAdapterOfBadgeDbModel;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // One converter instance serves both adapters and every query. It is created here rather than
  // supplied by the database.
  private final ImageListToString __imageListToString = new ImageListToString();

  public BadgeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBadgeDbModel = new EntityInsertionAdapter<BadgeDbModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE skips a conflicting row, such as one whose id is already present, without
        // raising an error. In that case insert reports -1 instead of a row id.
        return "INSERT OR IGNORE INTO `badge` (`id`,`name`,`images`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BadgeDbModel value) {
        stmt.bindLong(1, value.getId());
        // The placeholder numbers follow the column list above: 1 is id, 2 is name and 3 is
        // images. A null name is bound as SQL NULL.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final String _tmp;
        _tmp = __imageListToString.fromList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__updateAdapterOfBadgeDbModel = new EntityDeletionOrUpdateAdapter<BadgeDbModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 4 repeats the id for the WHERE clause, so the row is matched by its own id
        // and SET id = ? leaves the id unchanged. With OR IGNORE, a constraint conflict skips the
        // row instead of failing.
        return "UPDATE OR IGNORE `badge` SET `id` = ?,`name` = ?,`images` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BadgeDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        final String _tmp;
        _tmp = __imageListToString.fromList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM badge";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<BadgeDbModel>> getAllBadges() {
    final String _sql = "SELECT * FROM badge";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Passing true and the table name makes RxRoom run this callable again inside a transaction
    // after each change to badge, emitting the whole new list. The query is acquired once and
    // reused by every later run.
    return RxRoom.createObservable(__db, true, new String[]{"badge"}, new Callable<List<BadgeDbModel>>() {
      @Override
      public List<BadgeDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // This throws if a column is missing from the result. Renaming an entity column
            // without changing this query breaks every read here.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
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
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImages);
              }
              // A NULL images column reaches the converter as null. The list that comes back
              // depends on ImageListToString.
              _tmpImages = __imageListToString.fromString(_tmp);
              _item = new BadgeDbModel(_tmpId,_tmpName,_tmpImages);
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

      // The shared query is released only when this callable is garbage collected. It cannot be
      // released sooner because each table change runs it again with the same bound statement.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<BadgeDbModel>> getBadgeById(final int id) {
    final String _sql = "SELECT * FROM badge WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // This works like getAllBadges, with the id bound as argument 1. It emits a list, which is
    // empty rather than null when no badge has that id.
    return RxRoom.createObservable(__db, true, new String[]{"badge"}, new Callable<List<BadgeDbModel>>() {
      @Override
      public List<BadgeDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfImages = CursorUtil.getColumnIndexOrThrow(_cursor, "images");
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
              if (_cursor.isNull(_cursorIndexOfImages)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImages);
              }
              _tmpImages = __imageListToString.fromString(_tmp);
              _item = new BadgeDbModel(_tmpId,_tmpName,_tmpImages);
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
  public long insert(final BadgeDbModel badgeModels) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This returns the new row id, or -1 when OR IGNORE skipped the row. For example, inserting
      // a badge with the same id twice gives -1 the second time.
      final long _result = __insertionAdapterOfBadgeDbModel.insertAndReturnId(badgeModels);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BadgeDbModel badgeModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed. That number is 0 when no row has this id or
      // when OR IGNORE skipped the update.
      _total +=__updateAdapterOfBadgeDbModel.handle(badgeModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE statement is borrowed here and returned in the finally block after the
    // transaction ends, so the next call can reuse it.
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
  public void upsert(final List<BadgeDbModel> badgeModels) {
    __db.beginTransaction();
    try {
      // The interface's default upsert runs inside this transaction. All of its writes for the
      // list therefore commit together, or none do if it throws before setTransactionSuccessful.
      BadgeDao.DefaultImpls.upsert(BadgeDao_Impl.this, badgeModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The list is empty because the converters used here are plain fields, not converters the
  // database must provide.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
