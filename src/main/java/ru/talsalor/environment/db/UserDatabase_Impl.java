/*
 * Creates, checks and serves a Room database of nine user tables: purchased items, two sync-link
 * tables, a wishlist, statistics, bookmarks, notes, item progress and per-content progress.
 * createOpenHelper wraps a RoomOpenHelper delegate that builds, drops, opens and validates the
 * schema, and its callbacks run when a connection is first obtained. onOpen keeps the connection,
 * turns on foreign keys so that progress_content rows follow their progress row, and starts the
 * invalidation tracker for the tables listed in createInvalidationTracker. Each DAO getter builds
 * its DAO at most once per database object and passes this database to it. clearAllTables empties
 * every table in one transaction and then compacts the file.
 */
package ru.talsalor.environment.db;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.talsalor.environment.db.dao.BookmarkDao;
import ru.talsalor.environment.db.dao.BookmarkDao_Impl;
import ru.talsalor.environment.db.dao.ContentProgressDao;
import ru.talsalor.environment.db.dao.ContentProgressDao_Impl;
import ru.talsalor.environment.db.dao.ItemProgressDao;
import ru.talsalor.environment.db.dao.ItemProgressDao_Impl;
import ru.talsalor.environment.db.dao.NoteDao;
import ru.talsalor.environment.db.dao.NoteDao_Impl;
import ru.talsalor.environment.db.dao.PurchasedDao;
import ru.talsalor.environment.db.dao.PurchasedDao_Impl;
import ru.talsalor.environment.db.dao.StatDao;
import ru.talsalor.environment.db.dao.StatDao_Impl;
import ru.talsalor.environment.db.dao.SyncedBookmarksDao;
import ru.talsalor.environment.db.dao.SyncedBookmarksDao_Impl;
import ru.talsalor.environment.db.dao.SyncedNotesDao;
import ru.talsalor.environment.db.dao.SyncedNotesDao_Impl;
import ru.talsalor.environment.db.dao.WishlistDao;
import ru.talsalor.environment.db.dao.WishlistDao_Impl;

/**
 * Implements the abstract DAO accessors of UserDatabase. Each of the nine volatile fields below
 * caches one DAO, so repeated calls to a getter return the same object.
 */
@SuppressWarnings("unchecked")
public final class UserDatabase_Impl extends UserDatabase {
  /**
   * Each cached DAO stays null until its getter first runs. volatile lets the unlocked null check
   * in a getter see an instance that another thread stored inside the synchronized block.
   */
  private volatile PurchasedDao _purchasedDao;

  private volatile SyncedNotesDao _syncedNotesDao;

  private volatile SyncedBookmarksDao _syncedBookmarksDao;

  private volatile WishlistDao _wishlistDao;

  private volatile StatDao _statDao;

  private volatile BookmarkDao _bookmarkDao;

  private volatile NoteDao _noteDao;

  /**
   * _itemProgressDao and _contentProgressDao are returned by progressDao and progressContentDao,
   * so the field names differ from the getter names.
   */
  private volatile ItemProgressDao _itemProgressDao;

  private volatile ContentProgressDao _contentProgressDao;

  /**
   * Builds the open helper whose callback is a RoomOpenHelper. The delegate supplies the schema
   * SQL, the lifecycle hooks and validation, and the first hash string after it is the same value
   * that createAllTables writes into room_master_table.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 9 is the schema version. If the stored version is lower, migrations or destructive
    // recreation run before onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      // Builds the full schema on a new file, and again after dropAllTables during a destructive
      // migration. IF NOT EXISTS makes each statement a no-op for a table that is already there.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // purchased_items is keyed by the TEXT google_id, so a second row with the same google_id
        // conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchased_items` (`google_id` TEXT NOT NULL, `item_id` INTEGER NOT NULL, `verified` INTEGER NOT NULL, `archived` INTEGER NOT NULL, `type` TEXT NOT NULL, `willBeDeleted` INTEGER NOT NULL, `pending` INTEGER NOT NULL, PRIMARY KEY(`google_id`))");
        // synced_notes and synced_bookmarks have identical column layouts keyed by local_id. A
        // change to either must be mirrored in its TableInfo in onValidateSchema, or opening the
        // database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_notes` (`local_id` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `is_actual` INTEGER NOT NULL, `will_be_deleted` INTEGER NOT NULL, PRIMARY KEY(`local_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `synced_bookmarks` (`local_id` INTEGER NOT NULL, `server_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `is_actual` INTEGER NOT NULL, `will_be_deleted` INTEGER NOT NULL, PRIMARY KEY(`local_id`))");
        // wishlist is keyed by item_id, unlike purchased_items, so one row can exist per item_id
        // whatever its google_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `wishlist` (`item_id` INTEGER NOT NULL, `google_id` TEXT NOT NULL, `status` INTEGER NOT NULL, `type` TEXT NOT NULL, `synced` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        // statistics, bookmark and note use AUTOINCREMENT ids, so SQLite never hands out the id of
        // a deleted row again and keeps the counter in sqlite_sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `statistics` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `item_id` INTEGER NOT NULL, `item_type` TEXT NOT NULL, `item_percent` REAL NOT NULL, `consumed_percent` REAL NOT NULL, `duration` INTEGER NOT NULL, `cfi` TEXT NOT NULL, `datetime_in_millis` INTEGER NOT NULL, `content_id` INTEGER NOT NULL, `content_index` INTEGER NOT NULL, `content_percent` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmark` (`book_id` INTEGER NOT NULL, `chapter_name` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `total_percent` REAL NOT NULL, `created_time` INTEGER NOT NULL, `chapter_index` INTEGER NOT NULL, `chapter_percent` REAL NOT NULL, `top_element_xpath` TEXT NOT NULL, `cfi` TEXT NOT NULL, `server_id` INTEGER NOT NULL)");
        // note repeats all ten bookmark columns in the same order and adds eight more, for 18 in
        // total. onValidateSchema expects exactly these 18.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`book_id` INTEGER NOT NULL, `chapter_name` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `total_percent` REAL NOT NULL, `created_time` INTEGER NOT NULL, `chapter_index` INTEGER NOT NULL, `chapter_percent` REAL NOT NULL, `top_element_xpath` TEXT NOT NULL, `cfi` TEXT NOT NULL, `server_id` INTEGER NOT NULL, `text` TEXT NOT NULL, `name` TEXT NOT NULL, `start_container_xpath` TEXT NOT NULL, `end_container_xpath` TEXT NOT NULL, `start_offset` INTEGER NOT NULL, `end_offset` INTEGER NOT NULL, `highlight_color` INTEGER NOT NULL, `evernote_delayed` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `progress` (`item_id` INTEGER NOT NULL, `item_type` TEXT NOT NULL, `percent` REAL NOT NULL, `location` REAL NOT NULL, `chapter` INTEGER NOT NULL, `cfi` TEXT NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        // Ties each progress_content row to a progress row through item_id. Deleting a progress
        // row deletes its content rows, and changing its item_id rewrites theirs. This works only
        // because onOpen enables foreign_keys on the connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `progress_content` (`content_id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `percent` REAL NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`content_id`), FOREIGN KEY(`item_id`) REFERENCES `progress`(`item_id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexes the child column, so cascades from progress and lookups by item_id do not scan
        // all of progress_content. onValidateSchema expects this exact index name.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_progress_content_item_id` ON `progress_content` (`item_id`)");
        // room_master_table holds the schema identity hash. RoomOpenHelper reads it on open and
        // compares it with the hash given to its constructor, so the two literals must change
        // together.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with key 42 and overwrites its hash each time the
        // schema is created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6de331e8dcedb84b21e8b16799929cf9')");
      }

      // Drops all nine tables for a destructive migration and then notifies each registered
      // callback through onDestructiveMigration. room_master_table is not dropped here; the
      // createAllTables that follows overwrites its row.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `purchased_items`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_notes`");
        _db.execSQL("DROP TABLE IF EXISTS `synced_bookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `wishlist`");
        _db.execSQL("DROP TABLE IF EXISTS `statistics`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `note`");
        _db.execSQL("DROP TABLE IF EXISTS `progress`");
        _db.execSQL("DROP TABLE IF EXISTS `progress_content`");
        // mCallbacks may be null, so every loop that walks it is guarded. Indexed iteration over a
        // cached size avoids creating an iterator.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs only for a newly created file, after createAllTables, and forwards the event to the
      // registered callbacks in list order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration and after the schema check has passed.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection on the database object so that later RoomDatabase calls use
        // this connection.
        mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection, so that observers of the nine
        // tables named in createInvalidationTracker receive change notices. User callbacks run
        // only after this, and they may already write to tables.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Drops any FTS synchronization triggers before migrations run on this connection.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // No work is needed after migrations. The upgraded schema is checked by onValidateSchema in
      // the same upgrade pass.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, builds the expected TableInfo, reads the live one with TableInfo.read and
      // compares the two with equals. The first mismatch returns a failed result that shows both,
      // and later tables are not checked; RoomOpenHelper turns that failure into an
      // IllegalStateException. Example: if a migration left note without highlight_color, the read
      // info has 17 columns, equals is false, and the message starts with note(...).
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, 7 here. The Column arguments are name, type,
        // not-null flag, position in the primary key and default value. Here 1 marks google_id as
        // the sole key column, 0 means a column is not part of the key, and no column has a
        // default.
        final HashMap<String, TableInfo.Column> _columnsPurchasedItems = new HashMap<String, TableInfo.Column>(7);
        _columnsPurchasedItems.put("google_id", new TableInfo.Column("google_id", "TEXT", true, 1, null, 1));
        _columnsPurchasedItems.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
        _columnsPurchasedItems.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0, null, 1));
        _columnsPurchasedItems.put("archived", new TableInfo.Column("archived", "INTEGER", true, 0, null, 1));
        _columnsPurchasedItems.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsPurchasedItems.put("willBeDeleted", new TableInfo.Column("willBeDeleted", "INTEGER", true, 0, null, 1));
        _columnsPurchasedItems.put("pending", new TableInfo.Column("pending", "INTEGER", true, 0, null, 1));
        // Empty sets mean the live table must also have no foreign keys and no indices, because
        // equals compares these as well.
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchasedItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchasedItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchasedItems = new TableInfo("purchased_items", _columnsPurchasedItems, _foreignKeysPurchasedItems, _indicesPurchasedItems);
        final TableInfo _existingPurchasedItems = TableInfo.read(_db, "purchased_items");
        if (! _infoPurchasedItems.equals(_existingPurchasedItems)) {
          return new RoomOpenHelper.ValidationResult(false, "purchased_items(ru.talsalor.data.model.db.PurchasedItemModel).\n"
                  + " Expected:\n" + _infoPurchasedItems + "\n"
                  + " Found:\n" + _existingPurchasedItems);
        }
        // synced_notes and synced_bookmarks are checked with the same five columns, each keyed by
        // local_id.
        final HashMap<String, TableInfo.Column> _columnsSyncedNotes = new HashMap<String, TableInfo.Column>(5);
        _columnsSyncedNotes.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, 1));
        _columnsSyncedNotes.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, 1));
        _columnsSyncedNotes.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
        _columnsSyncedNotes.put("is_actual", new TableInfo.Column("is_actual", "INTEGER", true, 0, null, 1));
        _columnsSyncedNotes.put("will_be_deleted", new TableInfo.Column("will_be_deleted", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedNotes = new TableInfo("synced_notes", _columnsSyncedNotes, _foreignKeysSyncedNotes, _indicesSyncedNotes);
        final TableInfo _existingSyncedNotes = TableInfo.read(_db, "synced_notes");
        if (! _infoSyncedNotes.equals(_existingSyncedNotes)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_notes(ru.talsalor.data.model.db.SyncedNoteModel).\n"
                  + " Expected:\n" + _infoSyncedNotes + "\n"
                  + " Found:\n" + _existingSyncedNotes);
        }
        final HashMap<String, TableInfo.Column> _columnsSyncedBookmarks = new HashMap<String, TableInfo.Column>(5);
        _columnsSyncedBookmarks.put("local_id", new TableInfo.Column("local_id", "INTEGER", true, 1, null, 1));
        _columnsSyncedBookmarks.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, 1));
        _columnsSyncedBookmarks.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
        _columnsSyncedBookmarks.put("is_actual", new TableInfo.Column("is_actual", "INTEGER", true, 0, null, 1));
        _columnsSyncedBookmarks.put("will_be_deleted", new TableInfo.Column("will_be_deleted", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncedBookmarks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncedBookmarks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncedBookmarks = new TableInfo("synced_bookmarks", _columnsSyncedBookmarks, _foreignKeysSyncedBookmarks, _indicesSyncedBookmarks);
        final TableInfo _existingSyncedBookmarks = TableInfo.read(_db, "synced_bookmarks");
        if (! _infoSyncedBookmarks.equals(_existingSyncedBookmarks)) {
          return new RoomOpenHelper.ValidationResult(false, "synced_bookmarks(ru.talsalor.data.model.db.SyncedBookmarkModel).\n"
                  + " Expected:\n" + _infoSyncedBookmarks + "\n"
                  + " Found:\n" + _existingSyncedBookmarks);
        }
        // wishlist expects item_id as the key column and google_id as an ordinary NOT NULL column.
        final HashMap<String, TableInfo.Column> _columnsWishlist = new HashMap<String, TableInfo.Column>(5);
        _columnsWishlist.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, 1));
        _columnsWishlist.put("google_id", new TableInfo.Column("google_id", "TEXT", true, 0, null, 1));
        _columnsWishlist.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsWishlist.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsWishlist.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWishlist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWishlist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWishlist = new TableInfo("wishlist", _columnsWishlist, _foreignKeysWishlist, _indicesWishlist);
        final TableInfo _existingWishlist = TableInfo.read(_db, "wishlist");
        if (! _infoWishlist.equals(_existingWishlist)) {
          return new RoomOpenHelper.ValidationResult(false, "wishlist(ru.talsalor.data.model.db.WishlistItemModel).\n"
                  + " Expected:\n" + _infoWishlist + "\n"
                  + " Found:\n" + _existingWishlist);
        }
        // id has primary key position 1 here, as in bookmark and note. TableInfo records no
        // AUTOINCREMENT flag, so that part of the CREATE statement is not verified.
        final HashMap<String, TableInfo.Column> _columnsStatistics = new HashMap<String, TableInfo.Column>(11);
        _columnsStatistics.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsStatistics.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("item_type", new TableInfo.Column("item_type", "TEXT", true, 0, null, 1));
        _columnsStatistics.put("item_percent", new TableInfo.Column("item_percent", "REAL", true, 0, null, 1));
        _columnsStatistics.put("consumed_percent", new TableInfo.Column("consumed_percent", "REAL", true, 0, null, 1));
        _columnsStatistics.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("cfi", new TableInfo.Column("cfi", "TEXT", true, 0, null, 1));
        _columnsStatistics.put("datetime_in_millis", new TableInfo.Column("datetime_in_millis", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("content_index", new TableInfo.Column("content_index", "INTEGER", true, 0, null, 1));
        _columnsStatistics.put("content_percent", new TableInfo.Column("content_percent", "REAL", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatistics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatistics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatistics = new TableInfo("statistics", _columnsStatistics, _foreignKeysStatistics, _indicesStatistics);
        final TableInfo _existingStatistics = TableInfo.read(_db, "statistics");
        if (! _infoStatistics.equals(_existingStatistics)) {
          return new RoomOpenHelper.ValidationResult(false, "statistics(ru.talsalor.data.model.db.StatBundleDbModel).\n"
                  + " Expected:\n" + _infoStatistics + "\n"
                  + " Found:\n" + _existingStatistics);
        }
        // Columns are matched by name, so map order does not matter, even though the key column id
        // comes third in the bookmark CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsBookmark = new HashMap<String, TableInfo.Column>(10);
        _columnsBookmark.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0, null, 1));
        _columnsBookmark.put("chapter_name", new TableInfo.Column("chapter_name", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBookmark.put("total_percent", new TableInfo.Column("total_percent", "REAL", true, 0, null, 1));
        _columnsBookmark.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, 1));
        _columnsBookmark.put("chapter_index", new TableInfo.Column("chapter_index", "INTEGER", true, 0, null, 1));
        _columnsBookmark.put("chapter_percent", new TableInfo.Column("chapter_percent", "REAL", true, 0, null, 1));
        _columnsBookmark.put("top_element_xpath", new TableInfo.Column("top_element_xpath", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("cfi", new TableInfo.Column("cfi", "TEXT", true, 0, null, 1));
        _columnsBookmark.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmark = new TableInfo("bookmark", _columnsBookmark, _foreignKeysBookmark, _indicesBookmark);
        final TableInfo _existingBookmark = TableInfo.read(_db, "bookmark");
        if (! _infoBookmark.equals(_existingBookmark)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmark(ru.talsalor.data.model.db.BookmarkDbModel).\n"
                  + " Expected:\n" + _infoBookmark + "\n"
                  + " Found:\n" + _existingBookmark);
        }
        // All 18 note columns must be present with matching type, nullness and key position. A
        // missing or extra column fails the check.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(18);
        _columnsNote.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0, null, 1));
        _columnsNote.put("chapter_name", new TableInfo.Column("chapter_name", "TEXT", true, 0, null, 1));
        _columnsNote.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsNote.put("total_percent", new TableInfo.Column("total_percent", "REAL", true, 0, null, 1));
        _columnsNote.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, 1));
        _columnsNote.put("chapter_index", new TableInfo.Column("chapter_index", "INTEGER", true, 0, null, 1));
        _columnsNote.put("chapter_percent", new TableInfo.Column("chapter_percent", "REAL", true, 0, null, 1));
        _columnsNote.put("top_element_xpath", new TableInfo.Column("top_element_xpath", "TEXT", true, 0, null, 1));
        _columnsNote.put("cfi", new TableInfo.Column("cfi", "TEXT", true, 0, null, 1));
        _columnsNote.put("server_id", new TableInfo.Column("server_id", "INTEGER", true, 0, null, 1));
        _columnsNote.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsNote.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsNote.put("start_container_xpath", new TableInfo.Column("start_container_xpath", "TEXT", true, 0, null, 1));
        _columnsNote.put("end_container_xpath", new TableInfo.Column("end_container_xpath", "TEXT", true, 0, null, 1));
        _columnsNote.put("start_offset", new TableInfo.Column("start_offset", "INTEGER", true, 0, null, 1));
        _columnsNote.put("end_offset", new TableInfo.Column("end_offset", "INTEGER", true, 0, null, 1));
        _columnsNote.put("highlight_color", new TableInfo.Column("highlight_color", "INTEGER", true, 0, null, 1));
        _columnsNote.put("evernote_delayed", new TableInfo.Column("evernote_delayed", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        final TableInfo _existingNote = TableInfo.read(_db, "note");
        if (! _infoNote.equals(_existingNote)) {
          return new RoomOpenHelper.ValidationResult(false, "note(ru.talsalor.data.model.db.NoteDbModel).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        // progress declares no foreign keys or indices of its own. It is the parent table that
        // progress_content references.
        final HashMap<String, TableInfo.Column> _columnsProgress = new HashMap<String, TableInfo.Column>(7);
        _columnsProgress.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, 1));
        _columnsProgress.put("item_type", new TableInfo.Column("item_type", "TEXT", true, 0, null, 1));
        _columnsProgress.put("percent", new TableInfo.Column("percent", "REAL", true, 0, null, 1));
        _columnsProgress.put("location", new TableInfo.Column("location", "REAL", true, 0, null, 1));
        _columnsProgress.put("chapter", new TableInfo.Column("chapter", "INTEGER", true, 0, null, 1));
        _columnsProgress.put("cfi", new TableInfo.Column("cfi", "TEXT", true, 0, null, 1));
        _columnsProgress.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProgress = new TableInfo("progress", _columnsProgress, _foreignKeysProgress, _indicesProgress);
        final TableInfo _existingProgress = TableInfo.read(_db, "progress");
        if (! _infoProgress.equals(_existingProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "progress(ru.talsalor.data.model.db.ItemProgressDbModel).\n"
                  + " Expected:\n" + _infoProgress + "\n"
                  + " Found:\n" + _existingProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsProgressContent = new HashMap<String, TableInfo.Column>(4);
        _columnsProgressContent.put("content_id", new TableInfo.Column("content_id", "INTEGER", true, 1, null, 1));
        _columnsProgressContent.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
        _columnsProgressContent.put("percent", new TableInfo.Column("percent", "REAL", true, 0, null, 1));
        _columnsProgressContent.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProgressContent = new HashSet<TableInfo.ForeignKey>(1);
        // The expected foreign key has parent table progress, CASCADE for both delete and update,
        // and local item_id mapped to the parent item_id. The live table must declare exactly this
        // one key.
        _foreignKeysProgressContent.add(new TableInfo.ForeignKey("progress", "CASCADE", "CASCADE", Arrays.asList("item_id"), Arrays.asList("item_id")));
        final HashSet<TableInfo.Index> _indicesProgressContent = new HashSet<TableInfo.Index>(1);
        // Expects a non-unique index on item_id with the same name as the CREATE INDEX in
        // createAllTables.
        _indicesProgressContent.add(new TableInfo.Index("index_progress_content_item_id", false, Arrays.asList("item_id")));
        final TableInfo _infoProgressContent = new TableInfo("progress_content", _columnsProgressContent, _foreignKeysProgressContent, _indicesProgressContent);
        final TableInfo _existingProgressContent = TableInfo.read(_db, "progress_content");
        if (! _infoProgressContent.equals(_existingProgressContent)) {
          return new RoomOpenHelper.ValidationResult(false, "progress_content(ru.talsalor.data.model.db.ContentProgressDbModel).\n"
                  + " Expected:\n" + _infoProgressContent + "\n"
                  + " Found:\n" + _existingProgressContent);
        }
        // Reached only when all nine tables matched their expected descriptions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6de331e8dcedb84b21e8b16799929cf9", "022d3490048fd1de768ab0cd007268d2");
    // Passes the context, the file name and the callback above to the factory from the
    // configuration. The returned helper serves every connection the database opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Tells the tracker which tables to watch. There are no FTS shadow tables and no views, so both
   * maps are empty. A table added to the schema but left out of this list cannot be watched by
   * observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "purchased_items","synced_notes","synced_bookmarks","wishlist","statistics","bookmark","note","progress","progress_content");
  }

  /**
   * Deletes every row of all nine tables in one transaction, then checkpoints and compacts the
   * file. assertNotMainThread throws when this is called on the main thread, unless main-thread
   * queries were allowed in the builder.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All deletes share this transaction. If any DELETE throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every table back.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Deferring moves foreign key checks to commit time, when both progress and
        // progress_content are empty, so the order of the deletes cannot trip a constraint.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `purchased_items`");
      _db.execSQL("DELETE FROM `synced_notes`");
      _db.execSQL("DELETE FROM `synced_bookmarks`");
      _db.execSQL("DELETE FROM `wishlist`");
      _db.execSQL("DELETE FROM `statistics`");
      _db.execSQL("DELETE FROM `bookmark`");
      _db.execSQL("DELETE FROM `note`");
      // On API 21 and up this cascade-deletes the matching progress_content rows. The next DELETE
      // empties progress_content either way.
      _db.execSQL("DELETE FROM `progress`");
      _db.execSQL("DELETE FROM `progress_content`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores foreign key enforcement, switched off above on older devices, now that no
        // transaction is open.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL write-ahead log checkpoint copies the deletions into the main database file. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. It is skipped when the caller had opened an outer
      // transaction around this call, which leaves the connection still in a transaction here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation reports needing.
   * RoomDatabase checks these against the converters supplied in its configuration when it
   * initializes.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PurchasedDao.class, PurchasedDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncedNotesDao.class, SyncedNotesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SyncedBookmarksDao.class, SyncedBookmarksDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WishlistDao.class, WishlistDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StatDao.class, StatDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NoteDao.class, NoteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemProgressDao.class, ItemProgressDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContentProgressDao.class, ContentProgressDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked lazy creation. The unlocked read serves every call after the first, and the
   * second check inside the lock stops two racing threads from each creating a DAO. Every getter
   * below follows the same pattern.
   */
  @Override
  public PurchasedDao purchasedDao() {
    if (_purchasedDao != null) {
      return _purchasedDao;
    } else {
      // Locks on the database object itself, the same monitor that all nine getters use. Creating
      // one DAO therefore briefly blocks the first calls to the others.
      synchronized(this) {
        if(_purchasedDao == null) {
          _purchasedDao = new PurchasedDao_Impl(this);
        }
        return _purchasedDao;
      }
    }
  }

  @Override
  public SyncedNotesDao syncedNotesDao() {
    if (_syncedNotesDao != null) {
      return _syncedNotesDao;
    } else {
      synchronized(this) {
        if(_syncedNotesDao == null) {
          _syncedNotesDao = new SyncedNotesDao_Impl(this);
        }
        return _syncedNotesDao;
      }
    }
  }

  @Override
  public SyncedBookmarksDao syncedBookmarksDao() {
    if (_syncedBookmarksDao != null) {
      return _syncedBookmarksDao;
    } else {
      synchronized(this) {
        if(_syncedBookmarksDao == null) {
          _syncedBookmarksDao = new SyncedBookmarksDao_Impl(this);
        }
        return _syncedBookmarksDao;
      }
    }
  }

  @Override
  public WishlistDao wishlistDao() {
    if (_wishlistDao != null) {
      return _wishlistDao;
    } else {
      synchronized(this) {
        if(_wishlistDao == null) {
          _wishlistDao = new WishlistDao_Impl(this);
        }
        return _wishlistDao;
      }
    }
  }

  @Override
  public StatDao statDao() {
    if (_statDao != null) {
      return _statDao;
    } else {
      synchronized(this) {
        if(_statDao == null) {
          _statDao = new StatDao_Impl(this);
        }
        return _statDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }

  @Override
  public NoteDao noteDao() {
    if (_noteDao != null) {
      return _noteDao;
    } else {
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  /**
   * Returns the DAO for the progress table, cached in _itemProgressDao.
   */
  @Override
  public ItemProgressDao progressDao() {
    if (_itemProgressDao != null) {
      return _itemProgressDao;
    } else {
      synchronized(this) {
        if(_itemProgressDao == null) {
          _itemProgressDao = new ItemProgressDao_Impl(this);
        }
        return _itemProgressDao;
      }
    }
  }

  /**
   * Returns the DAO for progress_content, cached in _contentProgressDao. Because foreign keys are
   * on, rows written through it need a matching progress row.
   */
  @Override
  public ContentProgressDao progressContentDao() {
    if (_contentProgressDao != null) {
      return _contentProgressDao;
    } else {
      synchronized(this) {
        if(_contentProgressDao == null) {
          _contentProgressDao = new ContentProgressDao_Impl(this);
        }
        return _contentProgressDao;
      }
    }
  }
}
