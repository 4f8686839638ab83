/*
 * Stores and reads offer rows in the `offers` table through Room on top of SQLite. Writes go
 * through an insertion adapter that skips rows whose key already exists, an update adapter matched
 * on `id`, and two reusable DELETE statements; each of these runs in its own transaction. The
 * config, titles and colors objects are turned into text by three converters when written and
 * rebuilt from text when read, so each converter must be able to parse back what it produced. Both
 * read methods return Observables that re-run their query each time Room reports a change to
 * `offers`.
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

import ru.talsalor.data.model.domain.FullOfferModel;
import ru.talsalor.other.room.OfferColorsModelConverter;
import ru.talsalor.other.room.OfferConfigModelConverter;
import ru.talsalor.other.room.OfferTitlesModelConverter;
import ru.talsalor.data.model.db.OfferDbModel;

/**
 * Implements OfferDao against one RoomDatabase. Every write method begins, marks successful and
 * ends its own transaction, so a caller needs no transaction of its own; if a caller already has
 * one open, the inner one nests inside it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OfferDao_Impl implements OfferDao {
  // Database that owns the connection, the transactions and the invalidation tracking that every
  // statement and query below relies on.
  private final RoomDatabase __db;

  // Binds and runs the INSERT OR IGNORE statement; a row whose key already exists is left
  // untouched rather than replaced.
  private final EntityInsertionAdapter<OfferDbModel> __insertionAdapterOfOfferDbModel;

  // Binds and runs the UPDATE matched on `id`; it reports how many rows changed.
  private final EntityDeletionOrUpdateAdapter<OfferDbModel> __updateAdapterOfOfferDbModel;

  // Reusable compiled DELETE statements; each use acquires one and must release it afterwards so
  // the cached statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Converters for the three object-valued columns. The same instances bind values on write and
  // parse them on read, so a stored string must round-trip through modelFromString.
  private final OfferColorsModelConverter __offerColorsModelConverter = new OfferColorsModelConverter();
  private final OfferConfigModelConverter __offerConfigModelConverter = new OfferConfigModelConverter();
  private final OfferTitlesModelConverter __offerTitlesModelConverter = new OfferTitlesModelConverter();

  public OfferDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfferDbModel = new EntityInsertionAdapter<OfferDbModel>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders in this column order; bind() must fill slots 1 to 8 in exactly the
        // same order.
        return "INSERT OR IGNORE INTO `offers` (`id`,`suffix`,`packageName`,`applicationTitle`,`applicationIconUrl`,`config`,`titles`,`colors`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfferDbModel value) {
        // Slot 1 is the primitive id and gets no null check; each string field below maps a Java
        // null to SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getSuffix() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSuffix());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getApplicationTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getApplicationTitle());
        }
        if (value.getApplicationIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApplicationIconUrl());
        }
        final String _tmp;
        // The config object is turned into text; if the converter returns null, the column is
        // stored as NULL.
        _tmp = __offerConfigModelConverter.modelToString(value.getConfig());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __offerTitlesModelConverter.modelToString(value.getTitles());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __offerColorsModelConverter.modelToString(value.getColors());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
      }
    };
    this.__updateAdapterOfOfferDbModel = new EntityDeletionOrUpdateAdapter<OfferDbModel>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 8 set every column, `id` included, and slot 9 selects the row, so the same id
        // is bound twice.
        return "UPDATE OR ABORT `offers` SET `id` = ?,`suffix` = ?,`packageName` = ?,`applicationTitle` = ?,`applicationIconUrl` = ?,`config` = ?,`titles` = ?,`colors` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfferDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getSuffix() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSuffix());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPackageName());
        }
        if (value.getApplicationTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getApplicationTitle());
        }
        if (value.getApplicationIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getApplicationIconUrl());
        }
        final String _tmp;
        _tmp = __offerConfigModelConverter.modelToString(value.getConfig());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __offerTitlesModelConverter.modelToString(value.getTitles());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __offerColorsModelConverter.modelToString(value.getColors());
        if (_tmp_2 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_2);
        }
        // Slot 9 feeds the WHERE clause. Because slot 1 holds the same value, the row keeps its
        // key: an object with id 7 runs SET id = 7, ... WHERE id = 7, and if no row has id 7
        // nothing changes.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row but keeps the table and its schema.
        final String _query = "DELETE FROM offers";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offers WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final List<OfferDbModel> offerModels) {
    // Runs the interface's default upsert body inside one transaction. If it throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back everything written so far.
    __db.beginTransaction();
    try {
      // The default body receives this DAO; any insert or update it makes on it opens a nested
      // transaction that joins this outer one.
      OfferDao.DefaultImpls.upsert(OfferDao_Impl.this, offerModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final OfferDbModel offerModels) {
    // Throws if the current thread is inside a suspending Room transaction, where this blocking
    // call must not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the IGNORE clause skips the row because its key already
      // exists.
      final long _result = __insertionAdapterOfOfferDbModel.insertAndReturnId(offerModels);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final OfferDbModel offerModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed, and that count is what this method
      // returns; 0 means no row had the object's id.
      _total +=__updateAdapterOfOfferDbModel.handle(offerModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned to the pool even if the delete throws.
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
  public Observable<List<OfferDbModel>> getAllOffers() {
    // Selects every column; the column indexes are looked up by name below, so the column order in
    // the table does not matter.
    final String _sql = "SELECT * FROM offers";
    // Created once and reused by every re-run of the callable; it is released only when the
    // callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a fresh list on subscription and again whenever `offers` is reported as changed; the
    // false flag means the query is not wrapped in a transaction.
    return RxRoom.createObservable(__db, false, new String[]{"offers"}, new Callable<List<OfferDbModel>>() {
      @Override
      public List<OfferDbModel> call() throws Exception {
        // Each run opens a new cursor and closes it in finally, even when a column lookup or a
        // converter throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Throws if a named column is absent from the result instead of reading the wrong
          // column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfApplicationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationTitle");
          final int _cursorIndexOfApplicationIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationIconUrl");
          final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTitles = CursorUtil.getColumnIndexOrThrow(_cursor, "titles");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          // Sized to the row count; an empty table yields an empty list, never null.
          final List<OfferDbModel> _result = new ArrayList<OfferDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfferDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpSuffix;
            // Each nullable text column is tested with isNull first, so SQL NULL becomes Java null
            // explicitly.
            if (_cursor.isNull(_cursorIndexOfSuffix)) {
              _tmpSuffix = null;
            } else {
              _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
            }
            final String _tmpPackageName;
            if (_cursor.isNull(_cursorIndexOfPackageName)) {
              _tmpPackageName = null;
            } else {
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            }
            final String _tmpApplicationTitle;
            if (_cursor.isNull(_cursorIndexOfApplicationTitle)) {
              _tmpApplicationTitle = null;
            } else {
              _tmpApplicationTitle = _cursor.getString(_cursorIndexOfApplicationTitle);
            }
            final String _tmpApplicationIconUrl;
            if (_cursor.isNull(_cursorIndexOfApplicationIconUrl)) {
              _tmpApplicationIconUrl = null;
            } else {
              _tmpApplicationIconUrl = _cursor.getString(_cursorIndexOfApplicationIconUrl);
            }
            final FullOfferModel.OfferConfigModel _tmpConfig;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfConfig)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfConfig);
            }
            // A NULL config column reaches the converter as null; the converter decides what
            // object, if any, comes back.
            _tmpConfig = __offerConfigModelConverter.modelFromString(_tmp);
            final FullOfferModel.OfferTitlesModel _tmpTitles;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTitles)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitles);
            }
            _tmpTitles = __offerTitlesModelConverter.modelFromString(_tmp_1);
            final FullOfferModel.OfferColorsModel _tmpColors;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __offerColorsModelConverter.modelFromString(_tmp_2);
            // Argument order is id, suffix, packageName, applicationTitle, applicationIconUrl,
            // config, titles, colors, the same order in which the insert binds its columns.
            _item = new OfferDbModel(_tmpId,_tmpSuffix,_tmpPackageName,_tmpApplicationTitle,_tmpApplicationIconUrl,_tmpConfig,_tmpTitles,_tmpColors);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the shared query to Room's pool once the callable is garbage-collected; until then
      // the Observable may run it again at any time.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<OfferDbModel>> getOfferById(final int id) {
    // Filters by id but still returns a list: empty when no row matches, otherwise every row with
    // that id.
    final String _sql = "SELECT * FROM offers WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here, and every later re-run of the Observable reuses this binding.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createObservable(__db, false, new String[]{"offers"}, new Callable<List<OfferDbModel>>() {
      @Override
      public List<OfferDbModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSuffix = CursorUtil.getColumnIndexOrThrow(_cursor, "suffix");
          final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
          final int _cursorIndexOfApplicationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationTitle");
          final int _cursorIndexOfApplicationIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationIconUrl");
          final int _cursorIndexOfConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "config");
          final int _cursorIndexOfTitles = CursorUtil.getColumnIndexOrThrow(_cursor, "titles");
          final int _cursorIndexOfColors = CursorUtil.getColumnIndexOrThrow(_cursor, "colors");
          final List<OfferDbModel> _result = new ArrayList<OfferDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final OfferDbModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpSuffix;
            if (_cursor.isNull(_cursorIndexOfSuffix)) {
              _tmpSuffix = null;
            } else {
              _tmpSuffix = _cursor.getString(_cursorIndexOfSuffix);
            }
            final String _tmpPackageName;
            if (_cursor.isNull(_cursorIndexOfPackageName)) {
              _tmpPackageName = null;
            } else {
              _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
            }
            final String _tmpApplicationTitle;
            if (_cursor.isNull(_cursorIndexOfApplicationTitle)) {
              _tmpApplicationTitle = null;
            } else {
              _tmpApplicationTitle = _cursor.getString(_cursorIndexOfApplicationTitle);
            }
            final String _tmpApplicationIconUrl;
            if (_cursor.isNull(_cursorIndexOfApplicationIconUrl)) {
              _tmpApplicationIconUrl = null;
            } else {
              _tmpApplicationIconUrl = _cursor.getString(_cursorIndexOfApplicationIconUrl);
            }
            final FullOfferModel.OfferConfigModel _tmpConfig;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfConfig)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfConfig);
            }
            _tmpConfig = __offerConfigModelConverter.modelFromString(_tmp);
            final FullOfferModel.OfferTitlesModel _tmpTitles;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTitles)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTitles);
            }
            _tmpTitles = __offerTitlesModelConverter.modelFromString(_tmp_1);
            final FullOfferModel.OfferColorsModel _tmpColors;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfColors)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfColors);
            }
            _tmpColors = __offerColorsModelConverter.modelFromString(_tmp_2);
            _item = new OfferDbModel(_tmpId,_tmpSuffix,_tmpPackageName,_tmpApplicationTitle,_tmpApplicationIconUrl,_tmpConfig,_tmpTitles,_tmpColors);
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
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The id is bound into the shared DELETE before the transaction opens; an id with no row
    // deletes nothing and does not throw.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Lists no converters that must be supplied from outside; the three used here are created by
  // this class's own field initializers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
