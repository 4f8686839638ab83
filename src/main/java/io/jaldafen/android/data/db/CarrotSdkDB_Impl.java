/*
 * Room's implementation of `CarrotSdkDB`. It builds the SQLite open helper, whose delegate
 * creates, drops, opens and validates the single `PopUpDbEntity` table. It also sets up change
 * tracking on that table, empties it on request, and hands out one lazily built `PopUpDao`. Room
 * calls `createOpenHelper` and `createInvalidationTracker` while the database object is built; the
 * delegate's callbacks then run as the file is created, opened or migrated.
 */
package io.jaldafen.android.data.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.jaldafen.android.data.db.popup.PopUpDao;
import io.jaldafen.android.data.db.popup.PopUpDao_Impl;

@SuppressWarnings("unchecked")
public final class CarrotSdkDB_Impl extends CarrotSdkDB {
  /**
   * Written once inside the synchronized block and read without a lock in `popUpDao`; `volatile`
   * makes that read see the fully built object.
   */
  private volatile PopUpDao _popUpDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The `1` given to `Delegate` is the schema version and has to match `@Database(version = 1)`
    // on `CarrotSdkDB`.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The column types and NOT NULL flags here must agree with `onValidateSchema`, or opening
        // fails validation. `id` is the primary key, so the DAO's INSERT OR REPLACE with a stored
        // id overwrites that row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PopUpDbEntity` (`id` TEXT NOT NULL, `state` TEXT NOT NULL, `bodyJson` TEXT NOT NULL, `expirationTime` INTEGER NOT NULL, `backgroundColor` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room reads this hash back on open and compares it with the identity hash passed to
        // `RoomOpenHelper` below; a mismatch means the stored schema is not the one this code
        // expects.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e2d91c4a05b3f68d1c2e9a4b7f03c55')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the pop-up table is dropped; every registered callback is then told of the
        // destructive migration on the same database.
        _db.execSQL("DROP TABLE IF EXISTS `PopUpDbEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored and its change tracking started before user callbacks run,
        // so their `onOpen` can already query and observe.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected shape of each column is name, type, not-null, primary key position (1 for
        // `id`, 0 for the rest), no default, and the last flag marks it as defined by the entity.
        final HashMap<String, TableInfo.Column> _columnsPopUp = new HashMap<String, TableInfo.Column>(5);
        _columnsPopUp.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsPopUp.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, 1));
        _columnsPopUp.put("bodyJson", new TableInfo.Column("bodyJson", "TEXT", true, 0, null, 1));
        _columnsPopUp.put("expirationTime", new TableInfo.Column("expirationTime", "INTEGER", true, 0, null, 1));
        _columnsPopUp.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPopUp = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPopUp = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPopUp = new TableInfo("PopUpDbEntity", _columnsPopUp, _foreignKeysPopUp, _indicesPopUp);
        final TableInfo _existingPopUp = TableInfo.read(_db, "PopUpDbEntity");
        // Any difference in columns, foreign keys or indices from what SQLite reports fails the
        // open, with a message giving both the expected and the found table.
        if (! _infoPopUp.equals(_existingPopUp)) {
          return new RoomOpenHelper.ValidationResult(false, "PopUpDbEntity(io.jaldafen.android.data.db.popup.PopUpDbEntity).\n"
                  + " Expected:\n" + _infoPopUp + "\n"
                  + " Found:\n" + _existingPopUp);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e2d91c4a05b3f68d1c2e9a4b7f03c55", "4a8c2e6f1b3d5079e2c4a6b8d0f1e3a7");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `PopUpDbEntity` is tracked, which is what lets `PopUpDao_Impl.getAllPopUps` re-query
    // after each write to it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "PopUpDbEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since the delete and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `PopUpDbEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies the log into the main file, and
      // VACUUM then compacts it. VACUUM cannot run inside a transaction, so it is skipped when the
      // caller still holds one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO uses no type converters, so it maps to an empty list.
    _typeConvertersMap.put(PopUpDao.class, PopUpDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public PopUpDao popUpDao() {
    // This is double-checked lazy creation: the second null check under the lock keeps two racing
    // threads from each building a DAO, so each database instance has at most one.
    if (_popUpDao != null) {
      return _popUpDao;
    } else {
      synchronized(this) {
        if(_popUpDao == null) {
          _popUpDao = new PopUpDao_Impl(this);
        }
        return _popUpDao;
      }
    }
  }
}
