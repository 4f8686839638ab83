/*
 * Reads and writes the banner table through one RoomDatabase. The constructor builds an insert and
 * an update statement that bind the nine banner columns in a fixed order, plus a shared DELETE
 * used by clearTable. Image URLs pass through ListToString, stored as a single string and read
 * back as a list. getBanners and getBanner return Observables that run their SELECT again whenever
 * the banner table changes. insert, update and clearTable run synchronously, each in its own
 * transaction, and upsert runs the interface's default list logic inside one transaction.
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

import ru.talsalor.other.room.ListToString;
import ru.talsalor.data.model.db.BannerDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BannerDao_Impl implements BannerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BannerDbModel> __insertionAdapterOfBannerDbModel;

  private final EntityDeletionOrUpdateAdapter<BannerDbModel> __updateAdapterOfBannerDbModel;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // One ListToString instance handles the imageUrls column for the insert adapter, the update
  // adapter and both queries. Because it is created here, getRequiredConverters has nothing to
  // report.
  private final ListToString __listToString = new ListToString();

  public BannerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBannerDbModel = new EntityInsertionAdapter<BannerDbModel>(__db) {
      @Override
      public String createQuery() {
        // The column order fixes the placeholder numbers used in bind: 1 id, 2 name, 3 targetId, 4
        // targetType, 5 targetSubType, 6 targetUrl, 7 imageUrls, 8 weight and 9 color. OR IGNORE
        // skips a conflicting row without an error.
        return "INSERT OR IGNORE INTO `banner` (`id`,`name`,`targetId`,`targetType`,`targetSubType`,`targetUrl`,`imageUrls`,`weight`,`color`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BannerDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // targetId, and weight at placeholder 8, are ints and are always bound as numbers. The
        // string fields, by contrast, bind NULL when they are null.
        stmt.bindLong(3, value.getTargetId());
        if (value.getTargetType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTargetType());
        }
        if (value.getTargetSubType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetSubType());
        }
        if (value.getTargetUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTargetUrl());
        }
        final String _tmp;
        // ListToString flattens the URL list into one string. A null result is stored as NULL
        // rather than as text.
        _tmp = __listToString.fromArrayList(value.getImageUrls());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getWeight());
        if (value.getColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColor());
        }
      }
    };
    this.__updateAdapterOfBannerDbModel = new EntityDeletionOrUpdateAdapter<BannerDbModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 10 repeats the id for the WHERE clause. For a banner with id 7, every column
        // is rewritten on the row whose id is 7, and nothing changes if no such row exists.
        return "UPDATE OR IGNORE `banner` SET `id` = ?,`name` = ?,`targetId` = ?,`targetType` = ?,`targetSubType` = ?,`targetUrl` = ?,`imageUrls` = ?,`weight` = ?,`color` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BannerDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getTargetId());
        if (value.getTargetType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTargetType());
        }
        if (value.getTargetSubType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTargetSubType());
        }
        if (value.getTargetUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTargetUrl());
        }
        final String _tmp;
        _tmp = __listToString.fromArrayList(value.getImageUrls());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        stmt.bindLong(8, value.getWeight());
        if (value.getColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getColor());
        }
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM banner";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<BannerDbModel>> getBanners() {
    // The query has no ORDER BY, so the list arrives in whatever order SQLite returns. Any
    // ordering, by weight or any other field, is up to the caller.
    final String _sql = "SELECT * FROM banner";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // With true and the banner table name, RxRoom runs this callable again in a transaction after
    // each change to banner and emits the full list each time.
    return RxRoom.createObservable(__db, true, new String[]{"banner"}, new Callable<List<BannerDbModel>>() {
      @Override
      public List<BannerDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            // Each column index is looked up by name once per run, before the row loop, so the
            // loop reads by position. A missing column throws here.
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSubType");
            final int _cursorIndexOfTargetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUrl");
            final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final List<BannerDbModel> _result = new ArrayList<BannerDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BannerDbModel _item;
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final int _tmpTargetId;
              _tmpTargetId = _cursor.getInt(_cursorIndexOfTargetId);
              final String _tmpTargetType;
              if (_cursor.isNull(_cursorIndexOfTargetType)) {
                _tmpTargetType = null;
              } else {
                _tmpTargetType = _cursor.getString(_cursorIndexOfTargetType);
              }
              final String _tmpTargetSubType;
              if (_cursor.isNull(_cursorIndexOfTargetSubType)) {
                _tmpTargetSubType = null;
              } else {
                _tmpTargetSubType = _cursor.getString(_cursorIndexOfTargetSubType);
              }
              final String _tmpTargetUrl;
              if (_cursor.isNull(_cursorIndexOfTargetUrl)) {
                _tmpTargetUrl = null;
              } else {
                _tmpTargetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
              }
              final List<String> _tmpImageUrls;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfImageUrls)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImageUrls);
              }
              // The stored string goes back through ListToString to become the URL list. A NULL
              // column is passed in as null.
              _tmpImageUrls = __listToString.fromString(_tmp);
              final int _tmpWeight;
              _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
              final String _tmpColor;
              if (_cursor.isNull(_cursorIndexOfColor)) {
                _tmpColor = null;
              } else {
                _tmpColor = _cursor.getString(_cursorIndexOfColor);
              }
              // The constructor arguments follow the entity's field order, which matches the
              // column order used by the adapters above.
              _item = new BannerDbModel(_tmpId,_tmpName,_tmpTargetId,_tmpTargetType,_tmpTargetSubType,_tmpTargetUrl,_tmpImageUrls,_tmpWeight,_tmpColor);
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
  public Observable<BannerDbModel> getBanner(final int id) {
    // The id is bound once as argument 1. The same bound query is reused on every run caused by a
    // table change.
    final String _sql = "SELECT * FROM banner WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createObservable(__db, true, new String[]{"banner"}, new Callable<BannerDbModel>() {
      @Override
      public BannerDbModel call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTargetId = CursorUtil.getColumnIndexOrThrow(_cursor, "targetId");
            final int _cursorIndexOfTargetType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetType");
            final int _cursorIndexOfTargetSubType = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSubType");
            final int _cursorIndexOfTargetUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "targetUrl");
            final int _cursorIndexOfImageUrls = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrls");
            final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final BannerDbModel _result;
            // Only the first matching row is read. If nothing matches, moveToFirst returns false
            // and the result is null.
            if(_cursor.moveToFirst()) {
              final int _tmpId;
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
              final int _tmpTargetId;
              _tmpTargetId = _cursor.getInt(_cursorIndexOfTargetId);
              final String _tmpTargetType;
              if (_cursor.isNull(_cursorIndexOfTargetType)) {
                _tmpTargetType = null;
              } else {
                _tmpTargetType = _cursor.getString(_cursorIndexOfTargetType);
              }
              final String _tmpTargetSubType;
              if (_cursor.isNull(_cursorIndexOfTargetSubType)) {
                _tmpTargetSubType = null;
              } else {
                _tmpTargetSubType = _cursor.getString(_cursorIndexOfTargetSubType);
              }
              final String _tmpTargetUrl;
              if (_cursor.isNull(_cursorIndexOfTargetUrl)) {
                _tmpTargetUrl = null;
              } else {
                _tmpTargetUrl = _cursor.getString(_cursorIndexOfTargetUrl);
              }
              final List<String> _tmpImageUrls;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfImageUrls)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfImageUrls);
              }
              _tmpImageUrls = __listToString.fromString(_tmp);
              final int _tmpWeight;
              _tmpWeight = _cursor.getInt(_cursorIndexOfWeight);
              final String _tmpColor;
              if (_cursor.isNull(_cursorIndexOfColor)) {
                _tmpColor = null;
              } else {
                _tmpColor = _cursor.getString(_cursorIndexOfColor);
              }
              _result = new BannerDbModel(_tmpId,_tmpName,_tmpTargetId,_tmpTargetType,_tmpTargetSubType,_tmpTargetUrl,_tmpImageUrls,_tmpWeight,_tmpColor);
            } else {
              // RxRoom wraps the callable in Maybe.fromCallable, which treats null as empty. A
              // missing banner therefore produces no emission for that run instead of an error.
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

      // The query is released only when the callable is garbage collected, because every run
      // caused by a table change reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public long insert(final BannerDbModel banner) {
    // Room's check that this blocking call is not made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // This returns the new row id, or -1 when OR IGNORE skipped the row because its id already
      // exists.
      final long _result = __insertionAdapterOfBannerDbModel.insertAndReturnId(banner);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final BannerDbModel banner) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the UPDATE changed. The result is 0 when no banner has this
      // id or the update was ignored.
      _total +=__updateAdapterOfBannerDbModel.handle(banner);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared DELETE is borrowed before the transaction starts and returned in the finally
    // block after it ends, so the next clearTable can reuse it.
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
  public void upsert(final List<BannerDbModel> banners) {
    __db.beginTransaction();
    try {
      // The interface's default upsert runs inside this one transaction. If it throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back all of its writes
      // together.
      BannerDao.DefaultImpls.upsert(BannerDao_Impl.this, banners);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The list is empty because ListToString is created as a field here rather than registered on
  // the database.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
