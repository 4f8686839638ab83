/*
 * Room's implementation of `PushDB`, whose only table, `ShowedPush`, has one text primary key
 * column, `id`. The open helper's delegate creates, drops, validates and opens that table.
 * `createInvalidationTracker` registers it for change tracking, `clearAllTables` empties it, and
 * `showedPushDao` creates a single `ShowedPushDao_Impl` on first use and returns it afterwards.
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

import io.jaldafen.android.data.db.messages.ShowedPushDao;
import io.jaldafen.android.data.db.messages.ShowedPushDao_Impl;

@SuppressWarnings("unchecked")
public final class PushDB_Impl extends PushDB {
  /**
   * Published from the synchronized block and read without a lock; `volatile` guarantees the
   * unlocked read sees the finished instance.
   */
  private volatile ShowedPushDao _showedPushDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // A single NOT NULL text column is the primary key, so storing an id already present
        // replaces the row rather than adding a second one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ShowedPush` (`id` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // On open, Room compares this stored hash with the identity hash given to `RoomOpenHelper`
        // below; if they differ, the file's schema is treated as not matching this code.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b4a4f5f0c1a2a6e9d7f1c2b8e0a5d11')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only `ShowedPush`, then runs each registered callback's `onDestructiveMigration`
        // on the same database.
        _db.execSQL("DROP TABLE IF EXISTS `ShowedPush`");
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
        // Storing the database and starting change tracking come first, so user `onOpen` callbacks
        // can already read, write and observe.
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
        // The expected column: `id` is TEXT, not null, first primary key column, with no default.
        final HashMap<String, TableInfo.Column> _columnsShowedPush = new HashMap<String, TableInfo.Column>(1);
        _columnsShowedPush.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShowedPush = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShowedPush = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShowedPush = new TableInfo("ShowedPush", _columnsShowedPush, _foreignKeysShowedPush, _indicesShowedPush);
        final TableInfo _existingShowedPush = TableInfo.read(_db, "ShowedPush");
        // `TableInfo.read` returns the table as SQLite describes it; any extra or different
        // column, key or index makes validation fail with this message.
        if (! _infoShowedPush.equals(_existingShowedPush)) {
          return new RoomOpenHelper.ValidationResult(false, "ShowedPush(io.jaldafen.android.data.db.messages.ShowedPush).\n"
                  + " Expected:\n" + _infoShowedPush + "\n"
                  + " Found:\n" + _existingShowedPush);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3b4a4f5f0c1a2a6e9d7f1c2b8e0a5d11", "9c0e6a3d2b7f41e58a1d0c6b3f2e7a94");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only `ShowedPush` is tracked, so observers hear of changes to that table alone.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ShowedPush");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ShowedPush`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves WAL pages into the main file; VACUUM, which fails inside a
      // transaction, runs only when none is open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ShowedPushDao.class, ShowedPushDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ShowedPushDao showedPushDao() {
    if (_showedPushDao != null) {
      return _showedPushDao;
    } else {
      synchronized(this) {
        if(_showedPushDao == null) {
          // Checked again under the lock so threads that both passed the first check still share
          // one instance.
          _showedPushDao = new ShowedPushDao_Impl(this);
        }
        return _showedPushDao;
      }
    }
  }
}
