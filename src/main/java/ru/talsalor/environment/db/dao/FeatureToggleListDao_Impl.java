/*
 * Stores per-offer feature toggle lists in the feature_toggle_list table. Each list becomes one
 * text column through the FeatureListToString instance and is turned back into a list when rows
 * are read. The constructor prepares four reusable write statements on one RoomDatabase: insert,
 * update, clear and delete by id. Every write method runs in its own transaction. The two readers
 * return RxJava Observables that re-run their query when the table changes, and upsert hands a
 * list to the interface's default code inside one enclosing transaction.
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

import ru.talsalor.data.model.domain.FeatureModel;
import ru.talsalor.other.room.FeatureListToString;
import ru.talsalor.data.model.db.FeatureListDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FeatureToggleListDao_Impl implements FeatureToggleListDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FeatureListDbModel> __insertionAdapterOfFeatureListDbModel;

  private final EntityDeletionOrUpdateAdapter<FeatureListDbModel> __updateAdapterOfFeatureListDbModel;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared by both write adapters and both readers, so the stored text is whatever fromList
  // produces and must be something fromString accepts back.
  private final FeatureListToString __featureListToString = new FeatureListToString();

  public FeatureToggleListDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeatureListDbModel = new EntityInsertionAdapter<FeatureListDbModel>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE means a row whose id already exists is left as it is instead of raising a
        // conflict error.
        return "INSERT OR IGNORE INTO `feature_toggle_list` (`id`,`featureToggleList`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureListDbModel value) {
        // The entity's offer id is stored in the id column, and the readers pass that column back
        // as the first constructor argument.
        stmt.bindLong(1, value.getOfferId());
        final String _tmp;
        _tmp = __featureListToString.fromList(value.getFeatureToggleList());
        // A null from fromList is written as SQL NULL rather than passed to bindString.
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
    this.__updateAdapterOfFeatureListDbModel = new EntityDeletionOrUpdateAdapter<FeatureListDbModel>(__db) {
      @Override
      public String createQuery() {
        // The id is both set at position 1 and matched at position 3. OR IGNORE skips a change
        // that would break a constraint instead of failing.
        return "UPDATE OR IGNORE `feature_toggle_list` SET `id` = ?,`featureToggleList` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeatureListDbModel value) {
        stmt.bindLong(1, value.getOfferId());
        final String _tmp;
        _tmp = __featureListToString.fromList(value.getFeatureToggleList());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // The WHERE value comes from the same getter as the SET value, so the key never changes.
        // For example, an entity with offer id 7 becomes SET id = 7 … WHERE id = 7, and if no row
        // 7 exists nothing changes.
        stmt.bindLong(3, value.getOfferId());
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends that statement to one caller at a
    // time, so every acquire needs a matching release.
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feature_toggle_list";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM feature_toggle_list WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public Observable<List<FeatureListDbModel>> getAllFeatureLists() {
    final String _sql = "SELECT * FROM feature_toggle_list";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits a fresh list each time Room reports the feature_toggle_list table as changed. The one
    // statement acquired above is reused for every re-run.
    return RxRoom.createObservable(__db, true, new String[]{"feature_toggle_list"}, new Callable<List<FeatureListDbModel>>() {
      @Override
      public List<FeatureListDbModel> call() throws Exception {
        // The read runs inside a transaction. setTransactionSuccessful followed by endTransaction
        // ends it normally. An exception skips the success mark, so the transaction ends without
        // it.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here rather than mapping the wrong data.
            final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFeatureToggleList = CursorUtil.getColumnIndexOrThrow(_cursor, "featureToggleList");
            // Pre-sized to the row count. An empty table yields an empty list, not null.
            final List<FeatureListDbModel> _result = new ArrayList<FeatureListDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FeatureListDbModel _item;
              final int _tmpOfferId;
              _tmpOfferId = _cursor.getInt(_cursorIndexOfOfferId);
              final List<FeatureModel> _tmpFeatureToggleList;
              final String _tmp;
              // A SQL NULL reaches fromString as a Java null instead of being read as text.
              if (_cursor.isNull(_cursorIndexOfFeatureToggleList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFeatureToggleList);
              }
              _tmpFeatureToggleList = __featureListToString.fromString(_tmp);
              _item = new FeatureListDbModel(_tmpOfferId,_tmpFeatureToggleList);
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
        // The statement is released only when this callable is garbage-collected, because every
        // re-run of the Observable still needs it.
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<FeatureListDbModel>> getFeatureToggleListByOfferId(final int offerId) {
    final String _sql = "SELECT * FROM feature_toggle_list WHERE id = ?";
    // One bind slot, filled once with offerId. Later emissions reuse that same id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, offerId);
    // Uses the same row mapping as getAllFeatureLists, but filtered by id. The emitted list is
    // empty when no row has that id.
    return RxRoom.createObservable(__db, true, new String[]{"feature_toggle_list"}, new Callable<List<FeatureListDbModel>>() {
      @Override
      public List<FeatureListDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfOfferId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfFeatureToggleList = CursorUtil.getColumnIndexOrThrow(_cursor, "featureToggleList");
            final List<FeatureListDbModel> _result = new ArrayList<FeatureListDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FeatureListDbModel _item;
              final int _tmpOfferId;
              _tmpOfferId = _cursor.getInt(_cursorIndexOfOfferId);
              final List<FeatureModel> _tmpFeatureToggleList;
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfFeatureToggleList)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFeatureToggleList);
              }
              _tmpFeatureToggleList = __featureListToString.fromString(_tmp);
              _item = new FeatureListDbModel(_tmpOfferId,_tmpFeatureToggleList);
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
  public long insert(final FeatureListDbModel featureListModel) {
    // Room check that throws if this blocking write is made while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter binds the entity and runs the prepared INSERT. The long it returns is passed
      // straight to the caller.
      final long _result = __insertionAdapterOfFeatureListDbModel.insertAndReturnId(featureListModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FeatureListDbModel featureListModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle reports how many rows this single UPDATE changed, so the result is 0 when no row
      // has the entity's id.
      _total +=__updateAdapterOfFeatureListDbModel.handle(featureListModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after the
    // transaction ends. This returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      // Removes every row in the table, with no filter.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Binds the id to the single placeholder. An id with no row deletes nothing and raises no
    // error.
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

  @Override
  public void upsert(final List<FeatureListDbModel> featureListModels) {
    __db.beginTransaction();
    try {
      // Runs the interface's default upsert with this instance. Any DAO calls it makes through
      // this object nest inside the transaction opened here, so they end together with it.
      FeatureToggleListDao.DefaultImpls.upsert(FeatureToggleListDao_Impl.this, featureListModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reports no converter classes to be supplied from outside. The list conversion uses the
  // instance created in the field above.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
