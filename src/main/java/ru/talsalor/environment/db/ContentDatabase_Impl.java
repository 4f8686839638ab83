/*
 * Opens and describes a local SQLite database of items and their related data through Room. It
 * creates the 17 tables at schema version 23 and drops them for a destructive migration. After
 * migrations it checks that each live table matches the expected columns, keys and indices, and it
 * turns on foreign keys each time the database opens. The invalidation tracker watches the same 17
 * tables, so observable queries are notified when any of them changes. clearAllTables empties
 * every table in one transaction and then compacts the file. Each DAO is built on first request,
 * cached in a volatile field and handed out for the life of this database object.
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

import ru.talsalor.environment.db.dao.ContentDao;
import ru.talsalor.environment.db.dao.ContentDao_Impl;
import ru.talsalor.environment.db.dao.FileDao;
import ru.talsalor.environment.db.dao.FileDao_Impl;
import ru.talsalor.environment.db.dao.ModuleDao;
import ru.talsalor.environment.db.dao.ModuleDao_Impl;
import ru.talsalor.environment.db.dao.BannerDao;
import ru.talsalor.environment.db.dao.BannerDao_Impl;
import ru.talsalor.environment.db.dao.CategoryDao;
import ru.talsalor.environment.db.dao.CategoryDao_Impl;
import ru.talsalor.environment.db.dao.ItemCategoryDao;
import ru.talsalor.environment.db.dao.ItemCategoryDao_Impl;
import ru.talsalor.environment.db.dao.ItemCreatorDao;
import ru.talsalor.environment.db.dao.ItemCreatorDao_Impl;
import ru.talsalor.environment.db.dao.ItemDao;
import ru.talsalor.environment.db.dao.ItemDao_Impl;
import ru.talsalor.environment.db.dao.CreatorDao;
import ru.talsalor.environment.db.dao.CreatorDao_Impl;
import ru.talsalor.environment.db.dao.FeatureToggleListDao;
import ru.talsalor.environment.db.dao.FeatureToggleListDao_Impl;
import ru.talsalor.environment.db.dao.PriceDao;
import ru.talsalor.environment.db.dao.PriceDao_Impl;
import ru.talsalor.environment.db.dao.BadgeDao;
import ru.talsalor.environment.db.dao.BadgeDao_Impl;
import ru.talsalor.environment.db.dao.ItemBadgeDao;
import ru.talsalor.environment.db.dao.ItemBadgeDao_Impl;
import ru.talsalor.environment.db.dao.ItemRatingDao;
import ru.talsalor.environment.db.dao.ItemRatingDao_Impl;
import ru.talsalor.environment.db.dao.ItemLatestDao;
import ru.talsalor.environment.db.dao.ItemLatestDao_Impl;
import ru.talsalor.environment.db.dao.OfferDao;
import ru.talsalor.environment.db.dao.OfferDao_Impl;
import ru.talsalor.environment.db.dao.ItemRecommendationDao;
import ru.talsalor.environment.db.dao.ItemRecommendationDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ContentDatabase_Impl extends ContentDatabase {
  // Each DAO below is created on first request and cached in its field. volatile makes the
  // unlocked null check in its getter see a fully built instance written by another thread.
  private volatile ContentDao _contentDao;

  private volatile FileDao _fileDao;

  private volatile ModuleDao _moduleDao;

  private volatile BannerDao _bannerDao;

  private volatile CategoryDao _categoryDao;

  private volatile ItemCategoryDao _itemCategoryDao;

  private volatile ItemCreatorDao _itemCreatorDao;

  private volatile ItemDao _itemDao;

  private volatile CreatorDao _creatorDao;

  private volatile FeatureToggleListDao _featureToggleListDao;

  private volatile PriceDao _priceDao;

  private volatile BadgeDao _badgeDao;

  private volatile ItemBadgeDao _itemBadgeDao;

  private volatile ItemRatingDao _itemRatingDao;

  private volatile ItemLatestDao _itemLatestDao;

  private volatile OfferDao _offerDao;

  // Like the other sixteen cached DAO fields, this one is assigned only inside its getter and
  // never reset to null.
  private volatile ItemRecommendationDao _itemRecommendationDao;

  // Room calls this while building the database. The returned helper opens the file when a
  // connection is first requested, and the callback below then decides whether to create, migrate
  // or just verify the schema.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 23 is the schema version. Whenever the file opens, the two strings closing this call are
    // compared with the identity value stored in room_master_table, and a stored value matching
    // neither stops the open. They must therefore change together with the insert at the end of
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(23) {
      // Runs when the file is new, and again after dropAllTables during a destructive migration.
      // IF NOT EXISTS makes each statement a no-op for a table already present.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // content declares no foreign key, so deleting an items row leaves content rows alone.
        // List columns such as fileIds hold one TEXT value per row, not rows of a join table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `content` (`id` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `moduleId` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `title` TEXT NOT NULL, `duration` REAL NOT NULL, `fileIds` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // items is the parent table: file, item_category, item_creator and item_badge point at
        // items.id with ON UPDATE and ON DELETE CASCADE. Changing or deleting an item therefore
        // changes or removes those child rows, provided foreign keys are on, which onOpen ensures.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `items` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `subType` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `tags` TEXT NOT NULL, `badges` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `children` TEXT NOT NULL, `external` TEXT NOT NULL, `images` TEXT NOT NULL, `relatedItems` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Category children are stored as one TEXT value and parent as a NOT NULL integer, so a
        // top-level category still needs some parent value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `weight` INTEGER NOT NULL, `type` TEXT NOT NULL, `children` TEXT NOT NULL, `parent` INTEGER NOT NULL, `isCompilation` INTEGER NOT NULL, `count` INTEGER NOT NULL, `images` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The name is split into four NOT NULL TEXT columns, so an absent part has to be stored as
        // a string, never NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `creator` (`id` INTEGER NOT NULL, `type` TEXT NOT NULL, `shortName` TEXT NOT NULL, `fullName` TEXT NOT NULL, `firstName` TEXT NOT NULL, `lastName` TEXT NOT NULL, `description` TEXT NOT NULL, `images` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Once foreign keys are on, every file row must point at an existing items row; inserting
        // a file before its item fails with a constraint error.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `file` (`id` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `type` TEXT NOT NULL, `isSecured` INTEGER NOT NULL, `size` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `duration` REAL NOT NULL, `name` TEXT NOT NULL, `title` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `downloadLink` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`itemId`) REFERENCES `items`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Indexes the child key, so SQLite can find an item's files without scanning the whole
        // table when that item is deleted or re-keyed.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_file_itemId` ON `file` (`itemId`)");
        // banner refers to its target only through id and type columns, with no foreign key, so a
        // banner can name an item that is not stored.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `banner` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `targetId` INTEGER NOT NULL, `targetType` TEXT NOT NULL, `targetSubType` TEXT NOT NULL, `targetUrl` TEXT NOT NULL, `imageUrls` TEXT NOT NULL, `weight` INTEGER NOT NULL, `color` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Link row between an item and a category. Only itemId is a foreign key; categoryId is not
        // checked against category.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_category` (`id` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `categoryId` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`itemId`) REFERENCES `items`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ItemCategory_i_idx` ON `item_category` (`itemId`)");
        // categoryId gets its own index even though no foreign key needs it.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ItemCategory_c_idx` ON `item_category` (`categoryId`)");
        // Same link shape as item_category: creatorId is unchecked, and itemId cascades from
        // items.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_creator` (`id` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `creatorId` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`itemId`) REFERENCES `items`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ItemCreator_i_idx` ON `item_creator` (`itemId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ItemCreator_c_idx` ON `item_creator` (`creatorId`)");
        // modules spells its item column item_id, while content and file use itemId, so
        // hand-written queries must use each table's own spelling. There is no foreign key, so
        // modules rows stay when their item row is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `modules` (`id` INTEGER NOT NULL, `item_id` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `contentIds` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feature_toggle_list` (`id` INTEGER NOT NULL, `featureToggleList` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // PRIMARY KEY(item_id, priceTier) allows one row per item and tier. Item 7 may hold tiers
        // 1 and 2, but a second tier-1 row for item 7 conflicts; the id column plays no part in
        // the key. google_id is the only nullable column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_prices` (`google_id` TEXT, `priceTier` INTEGER NOT NULL, `referencePrice` REAL NOT NULL, `item_id` INTEGER NOT NULL, `currency` TEXT NOT NULL, `id` INTEGER NOT NULL, PRIMARY KEY(`item_id`, `priceTier`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `badge` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `images` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Another cascading link table; badgeId is indexed but is not a foreign key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_badge` (`id` INTEGER NOT NULL, `itemId` INTEGER NOT NULL, `badgeId` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`itemId`) REFERENCES `items`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ItemBadge_i_idx` ON `item_badge` (`itemId`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `ItemBadge_b_idx` ON `item_badge` (`badgeId`)");
        // `order` is backquoted because ORDER is an SQL keyword, and queries on this table must
        // quote it too. item_id as the primary key lets an item appear at most once.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_popular` (`item_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        // Same shape as item_popular, so the same quoting rule applies.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_latest` (`item_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        // config, titles and colors may be NULL; the other offer columns may not.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `offers` (`id` INTEGER NOT NULL, `suffix` TEXT NOT NULL, `packageName` TEXT NOT NULL, `applicationTitle` TEXT NOT NULL, `applicationIconUrl` TEXT NOT NULL, `config` TEXT, `titles` TEXT, `colors` TEXT, PRIMARY KEY(`id`))");
        // A third table with a quoted `order` column and one row per item_id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `item_recommendations` (`item_id` INTEGER NOT NULL, `order` INTEGER NOT NULL, PRIMARY KEY(`item_id`))");
        // Room's own bookkeeping table, holding the identity value checked on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row with this id, so running createAllTables again
        // overwrites the stored value rather than adding a second row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd893e95df5c484b63cc9302c33b0a880')");
      }

      // Drops every table created in createAllTables but leaves room_master_table, whose single
      // row createAllTables overwrites afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `content`");
        _db.execSQL("DROP TABLE IF EXISTS `items`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `creator`");
        _db.execSQL("DROP TABLE IF EXISTS `file`");
        _db.execSQL("DROP TABLE IF EXISTS `banner`");
        _db.execSQL("DROP TABLE IF EXISTS `item_category`");
        _db.execSQL("DROP TABLE IF EXISTS `item_creator`");
        _db.execSQL("DROP TABLE IF EXISTS `modules`");
        _db.execSQL("DROP TABLE IF EXISTS `feature_toggle_list`");
        _db.execSQL("DROP TABLE IF EXISTS `item_prices`");
        _db.execSQL("DROP TABLE IF EXISTS `badge`");
        _db.execSQL("DROP TABLE IF EXISTS `item_badge`");
        _db.execSQL("DROP TABLE IF EXISTS `item_popular`");
        _db.execSQL("DROP TABLE IF EXISTS `item_latest`");
        _db.execSQL("DROP TABLE IF EXISTS `offers`");
        _db.execSQL("DROP TABLE IF EXISTS `item_recommendations`");
        // Callbacks are told only after all 17 tables are gone. The null check covers a database
        // built without any callback.
        if (mCallbacks != null) {
          // The size is read once before the loop, so the list must not change while the callbacks
          // run.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks see the full, empty schema.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration step.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stored first, so the base class treats the database as open from here on.
        mDatabase = _db;
        // SQLite leaves foreign keys off for each new connection. Without this line, the CASCADE
        // clauses and reference checks above would do nothing.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection before any callback can run a query.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Room's helper drops any full-text-search sync triggers before migration steps touch the
      // tables.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called once migrations have been applied. Each block builds the table Room expects, reads
      // the live one with TableInfo.read and stops at the first difference, returning a failure
      // whose message becomes the open error.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The Column arguments are name, type, notNull and primaryKeyPosition, followed by the
        // rest. id has position 1 as the only key column and the rest have 0, and every content
        // column is NOT NULL, matching the CREATE statement. The map is sized 7 for the 7 columns.
        final HashMap<String, TableInfo.Column> _columnsContent = new HashMap<String, TableInfo.Column>(7);
        _columnsContent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsContent.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("moduleId", new TableInfo.Column("moduleId", "INTEGER", true, 0, null, 1));
        _columnsContent.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, 1));
        _columnsContent.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsContent.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, 1));
        _columnsContent.put("fileIds", new TableInfo.Column("fileIds", "TEXT", true, 0, null, 1));
        // Empty sets mean the live table must have no foreign key and no index either, so adding
        // one by hand would fail validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContent = new TableInfo("content", _columnsContent, _foreignKeysContent, _indicesContent);
        // A table missing from the file reads back with no columns, so it fails the comparison
        // just like a changed one.
        final TableInfo _existingContent = TableInfo.read(_db, "content");
        // equals compares columns, foreign keys and indices. A column that differs only in
        // nullability or key position is enough to fail.
        if (! _infoContent.equals(_existingContent)) {
          // The message names the table and its entity class and dumps both shapes; it is the
          // first thing to read when an open fails after a migration.
          return new RoomOpenHelper.ValidationResult(false, "content(ru.talsalor.data.model.db.ContentDbModel).\n"
                  + " Expected:\n" + _infoContent + "\n"
                  + " Found:\n" + _existingContent);
        }
        // items expects twelve NOT NULL columns, one key column, and no foreign keys or indices of
        // its own, even though four tables reference it.
        final HashMap<String, TableInfo.Column> _columnsItems = new HashMap<String, TableInfo.Column>(12);
        _columnsItems.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsItems.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsItems.put("subType", new TableInfo.Column("subType", "TEXT", true, 0, null, 1));
        _columnsItems.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsItems.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsItems.put("tags", new TableInfo.Column("tags", "TEXT", true, 0, null, 1));
        _columnsItems.put("badges", new TableInfo.Column("badges", "TEXT", true, 0, null, 1));
        _columnsItems.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, 1));
        _columnsItems.put("children", new TableInfo.Column("children", "TEXT", true, 0, null, 1));
        _columnsItems.put("external", new TableInfo.Column("external", "TEXT", true, 0, null, 1));
        _columnsItems.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        _columnsItems.put("relatedItems", new TableInfo.Column("relatedItems", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItems = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItems = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItems = new TableInfo("items", _columnsItems, _foreignKeysItems, _indicesItems);
        final TableInfo _existingItems = TableInfo.read(_db, "items");
        if (! _infoItems.equals(_existingItems)) {
          return new RoomOpenHelper.ValidationResult(false, "items(ru.talsalor.data.model.db.ItemDbModel).\n"
                  + " Expected:\n" + _infoItems + "\n"
                  + " Found:\n" + _existingItems);
        }
        // category is checked the same way; parent and count are plain integers with no reference
        // to another row.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(10);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCategory.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsCategory.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
        _columnsCategory.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsCategory.put("children", new TableInfo.Column("children", "TEXT", true, 0, null, 1));
        _columnsCategory.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, 1));
        _columnsCategory.put("isCompilation", new TableInfo.Column("isCompilation", "INTEGER", true, 0, null, 1));
        _columnsCategory.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
        _columnsCategory.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category(ru.talsalor.data.model.db.CategoryDbModel).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // creator validation expects eight NOT NULL columns and nothing else.
        final HashMap<String, TableInfo.Column> _columnsCreator = new HashMap<String, TableInfo.Column>(8);
        _columnsCreator.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCreator.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsCreator.put("shortName", new TableInfo.Column("shortName", "TEXT", true, 0, null, 1));
        _columnsCreator.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0, null, 1));
        _columnsCreator.put("firstName", new TableInfo.Column("firstName", "TEXT", true, 0, null, 1));
        _columnsCreator.put("lastName", new TableInfo.Column("lastName", "TEXT", true, 0, null, 1));
        _columnsCreator.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsCreator.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCreator = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCreator = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCreator = new TableInfo("creator", _columnsCreator, _foreignKeysCreator, _indicesCreator);
        final TableInfo _existingCreator = TableInfo.read(_db, "creator");
        if (! _infoCreator.equals(_existingCreator)) {
          return new RoomOpenHelper.ValidationResult(false, "creator(ru.talsalor.data.model.db.CreatorDbModel).\n"
                  + " Expected:\n" + _infoCreator + "\n"
                  + " Found:\n" + _existingCreator);
        }
        // file is the first table here whose expected shape includes a foreign key and an index.
        final HashMap<String, TableInfo.Column> _columnsFile = new HashMap<String, TableInfo.Column>(12);
        _columnsFile.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFile.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, 1));
        _columnsFile.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsFile.put("isSecured", new TableInfo.Column("isSecured", "INTEGER", true, 0, null, 1));
        _columnsFile.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsFile.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
        _columnsFile.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
        _columnsFile.put("duration", new TableInfo.Column("duration", "REAL", true, 0, null, 1));
        _columnsFile.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsFile.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsFile.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 0, null, 1));
        _columnsFile.put("downloadLink", new TableInfo.Column("downloadLink", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFile = new HashSet<TableInfo.ForeignKey>(1);
        // The ForeignKey arguments are parent table, on-delete action, on-update action, child
        // columns and parent columns. Both actions must read CASCADE, or an otherwise identical
        // table fails validation.
        _foreignKeysFile.add(new TableInfo.ForeignKey("items", "CASCADE", "CASCADE",Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesFile = new HashSet<TableInfo.Index>(1);
        // The expected index is non-unique and covers itemId alone; a unique or multi-column index
        // there would fail validation.
        _indicesFile.add(new TableInfo.Index("index_file_itemId", false, Arrays.asList("itemId")));
        final TableInfo _infoFile = new TableInfo("file", _columnsFile, _foreignKeysFile, _indicesFile);
        final TableInfo _existingFile = TableInfo.read(_db, "file");
        if (! _infoFile.equals(_existingFile)) {
          return new RoomOpenHelper.ValidationResult(false, "file(ru.talsalor.data.model.db.FileDbModel).\n"
                  + " Expected:\n" + _infoFile + "\n"
                  + " Found:\n" + _existingFile);
        }
        // banner expects nine NOT NULL columns and no references.
        final HashMap<String, TableInfo.Column> _columnsBanner = new HashMap<String, TableInfo.Column>(9);
        _columnsBanner.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBanner.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsBanner.put("targetId", new TableInfo.Column("targetId", "INTEGER", true, 0, null, 1));
        _columnsBanner.put("targetType", new TableInfo.Column("targetType", "TEXT", true, 0, null, 1));
        _columnsBanner.put("targetSubType", new TableInfo.Column("targetSubType", "TEXT", true, 0, null, 1));
        _columnsBanner.put("targetUrl", new TableInfo.Column("targetUrl", "TEXT", true, 0, null, 1));
        _columnsBanner.put("imageUrls", new TableInfo.Column("imageUrls", "TEXT", true, 0, null, 1));
        _columnsBanner.put("weight", new TableInfo.Column("weight", "INTEGER", true, 0, null, 1));
        _columnsBanner.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBanner = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBanner = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBanner = new TableInfo("banner", _columnsBanner, _foreignKeysBanner, _indicesBanner);
        final TableInfo _existingBanner = TableInfo.read(_db, "banner");
        if (! _infoBanner.equals(_existingBanner)) {
          return new RoomOpenHelper.ValidationResult(false, "banner(ru.talsalor.data.model.db.BannerDbModel).\n"
                  + " Expected:\n" + _infoBanner + "\n"
                  + " Found:\n" + _existingBanner);
        }
        // Link tables expect exactly the one foreign key and the two indexes created above, so the
        // sets are sized 1 and 2.
        final HashMap<String, TableInfo.Column> _columnsItemCategory = new HashMap<String, TableInfo.Column>(3);
        _columnsItemCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsItemCategory.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, 1));
        _columnsItemCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemCategory = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysItemCategory.add(new TableInfo.ForeignKey("items", "CASCADE", "CASCADE",Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesItemCategory = new HashSet<TableInfo.Index>(2);
        _indicesItemCategory.add(new TableInfo.Index("ItemCategory_i_idx", false, Arrays.asList("itemId")));
        // Both link-table indexes are expected to be non-unique and single-column.
        _indicesItemCategory.add(new TableInfo.Index("ItemCategory_c_idx", false, Arrays.asList("categoryId")));
        final TableInfo _infoItemCategory = new TableInfo("item_category", _columnsItemCategory, _foreignKeysItemCategory, _indicesItemCategory);
        final TableInfo _existingItemCategory = TableInfo.read(_db, "item_category");
        if (! _infoItemCategory.equals(_existingItemCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "item_category(ru.talsalor.data.model.db.ItemCategoryDbModel).\n"
                  + " Expected:\n" + _infoItemCategory + "\n"
                  + " Found:\n" + _existingItemCategory);
        }
        // item_creator mirrors item_category, with creatorId in place of categoryId.
        final HashMap<String, TableInfo.Column> _columnsItemCreator = new HashMap<String, TableInfo.Column>(3);
        _columnsItemCreator.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsItemCreator.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, 1));
        _columnsItemCreator.put("creatorId", new TableInfo.Column("creatorId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemCreator = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysItemCreator.add(new TableInfo.ForeignKey("items", "CASCADE", "CASCADE",Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesItemCreator = new HashSet<TableInfo.Index>(2);
        _indicesItemCreator.add(new TableInfo.Index("ItemCreator_i_idx", false, Arrays.asList("itemId")));
        _indicesItemCreator.add(new TableInfo.Index("ItemCreator_c_idx", false, Arrays.asList("creatorId")));
        final TableInfo _infoItemCreator = new TableInfo("item_creator", _columnsItemCreator, _foreignKeysItemCreator, _indicesItemCreator);
        final TableInfo _existingItemCreator = TableInfo.read(_db, "item_creator");
        if (! _infoItemCreator.equals(_existingItemCreator)) {
          return new RoomOpenHelper.ValidationResult(false, "item_creator(ru.talsalor.data.model.db.ItemCreatorDbModel).\n"
                  + " Expected:\n" + _infoItemCreator + "\n"
                  + " Found:\n" + _existingItemCreator);
        }
        // modules checks the snake_case item_id column, and no foreign key is expected here.
        final HashMap<String, TableInfo.Column> _columnsModules = new HashMap<String, TableInfo.Column>(6);
        _columnsModules.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsModules.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 0, null, 1));
        _columnsModules.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, 1));
        _columnsModules.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsModules.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
        _columnsModules.put("contentIds", new TableInfo.Column("contentIds", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysModules = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModules = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModules = new TableInfo("modules", _columnsModules, _foreignKeysModules, _indicesModules);
        final TableInfo _existingModules = TableInfo.read(_db, "modules");
        if (! _infoModules.equals(_existingModules)) {
          return new RoomOpenHelper.ValidationResult(false, "modules(ru.talsalor.data.model.db.ModuleDbModel).\n"
                  + " Expected:\n" + _infoModules + "\n"
                  + " Found:\n" + _existingModules);
        }
        // feature_toggle_list expects just the key and one NOT NULL TEXT column.
        final HashMap<String, TableInfo.Column> _columnsFeatureToggleList = new HashMap<String, TableInfo.Column>(2);
        _columnsFeatureToggleList.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsFeatureToggleList.put("featureToggleList", new TableInfo.Column("featureToggleList", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeatureToggleList = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFeatureToggleList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFeatureToggleList = new TableInfo("feature_toggle_list", _columnsFeatureToggleList, _foreignKeysFeatureToggleList, _indicesFeatureToggleList);
        final TableInfo _existingFeatureToggleList = TableInfo.read(_db, "feature_toggle_list");
        if (! _infoFeatureToggleList.equals(_existingFeatureToggleList)) {
          return new RoomOpenHelper.ValidationResult(false, "feature_toggle_list(ru.talsalor.data.model.db.FeatureListDbModel).\n"
                  + " Expected:\n" + _infoFeatureToggleList + "\n"
                  + " Found:\n" + _existingFeatureToggleList);
        }
        // A composite key in practice: item_id has key position 1 and priceTier has 2, mirroring
        // PRIMARY KEY(item_id, priceTier). Swapping the two positions would fail validation even
        // with identical columns.
        final HashMap<String, TableInfo.Column> _columnsItemPrices = new HashMap<String, TableInfo.Column>(6);
        // notNull is false here, making this the only nullable column in item_prices.
        _columnsItemPrices.put("google_id", new TableInfo.Column("google_id", "TEXT", false, 0, null, 1));
        _columnsItemPrices.put("priceTier", new TableInfo.Column("priceTier", "INTEGER", true, 2, null, 1));
        _columnsItemPrices.put("referencePrice", new TableInfo.Column("referencePrice", "REAL", true, 0, null, 1));
        _columnsItemPrices.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, 1));
        _columnsItemPrices.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, 1));
        // id is NOT NULL but has position 0, so it is not part of the key.
        _columnsItemPrices.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemPrices = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemPrices = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemPrices = new TableInfo("item_prices", _columnsItemPrices, _foreignKeysItemPrices, _indicesItemPrices);
        final TableInfo _existingItemPrices = TableInfo.read(_db, "item_prices");
        if (! _infoItemPrices.equals(_existingItemPrices)) {
          return new RoomOpenHelper.ValidationResult(false, "item_prices(ru.talsalor.data.model.db.PriceDbModel).\n"
                  + " Expected:\n" + _infoItemPrices + "\n"
                  + " Found:\n" + _existingItemPrices);
        }
        // badge expects three NOT NULL columns.
        final HashMap<String, TableInfo.Column> _columnsBadge = new HashMap<String, TableInfo.Column>(3);
        _columnsBadge.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBadge.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsBadge.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBadge = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBadge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBadge = new TableInfo("badge", _columnsBadge, _foreignKeysBadge, _indicesBadge);
        final TableInfo _existingBadge = TableInfo.read(_db, "badge");
        if (! _infoBadge.equals(_existingBadge)) {
          return new RoomOpenHelper.ValidationResult(false, "badge(ru.talsalor.data.model.db.BadgeDbModel).\n"
                  + " Expected:\n" + _infoBadge + "\n"
                  + " Found:\n" + _existingBadge);
        }
        final HashMap<String, TableInfo.Column> _columnsItemBadge = new HashMap<String, TableInfo.Column>(3);
        _columnsItemBadge.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsItemBadge.put("itemId", new TableInfo.Column("itemId", "INTEGER", true, 0, null, 1));
        _columnsItemBadge.put("badgeId", new TableInfo.Column("badgeId", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemBadge = new HashSet<TableInfo.ForeignKey>(1);
        // item_badge expects the same cascading reference to items as the other link tables.
        _foreignKeysItemBadge.add(new TableInfo.ForeignKey("items", "CASCADE", "CASCADE",Arrays.asList("itemId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesItemBadge = new HashSet<TableInfo.Index>(2);
        _indicesItemBadge.add(new TableInfo.Index("ItemBadge_i_idx", false, Arrays.asList("itemId")));
        _indicesItemBadge.add(new TableInfo.Index("ItemBadge_b_idx", false, Arrays.asList("badgeId")));
        final TableInfo _infoItemBadge = new TableInfo("item_badge", _columnsItemBadge, _foreignKeysItemBadge, _indicesItemBadge);
        final TableInfo _existingItemBadge = TableInfo.read(_db, "item_badge");
        if (! _infoItemBadge.equals(_existingItemBadge)) {
          return new RoomOpenHelper.ValidationResult(false, "item_badge(ru.talsalor.data.model.db.ItemBadgeDbModel).\n"
                  + " Expected:\n" + _infoItemBadge + "\n"
                  + " Found:\n" + _existingItemBadge);
        }
        // item_popular is checked against ItemRatingModel, the entity name the failure message
        // reports.
        final HashMap<String, TableInfo.Column> _columnsItemPopular = new HashMap<String, TableInfo.Column>(2);
        _columnsItemPopular.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, 1));
        _columnsItemPopular.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemPopular = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemPopular = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemPopular = new TableInfo("item_popular", _columnsItemPopular, _foreignKeysItemPopular, _indicesItemPopular);
        final TableInfo _existingItemPopular = TableInfo.read(_db, "item_popular");
        if (! _infoItemPopular.equals(_existingItemPopular)) {
          return new RoomOpenHelper.ValidationResult(false, "item_popular(ru.talsalor.data.model.db.ItemRatingModel).\n"
                  + " Expected:\n" + _infoItemPopular + "\n"
                  + " Found:\n" + _existingItemPopular);
        }
        // item_latest stores and checks the quoted order column as a plain INTEGER named order.
        final HashMap<String, TableInfo.Column> _columnsItemLatest = new HashMap<String, TableInfo.Column>(2);
        _columnsItemLatest.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, 1));
        _columnsItemLatest.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemLatest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemLatest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemLatest = new TableInfo("item_latest", _columnsItemLatest, _foreignKeysItemLatest, _indicesItemLatest);
        final TableInfo _existingItemLatest = TableInfo.read(_db, "item_latest");
        if (! _infoItemLatest.equals(_existingItemLatest)) {
          return new RoomOpenHelper.ValidationResult(false, "item_latest(ru.talsalor.data.model.db.ItemLatestModel).\n"
                  + " Expected:\n" + _infoItemLatest + "\n"
                  + " Found:\n" + _existingItemLatest);
        }
        // offers expects eight columns, of which config, titles and colors are nullable.
        final HashMap<String, TableInfo.Column> _columnsOffers = new HashMap<String, TableInfo.Column>(8);
        _columnsOffers.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsOffers.put("suffix", new TableInfo.Column("suffix", "TEXT", true, 0, null, 1));
        _columnsOffers.put("packageName", new TableInfo.Column("packageName", "TEXT", true, 0, null, 1));
        _columnsOffers.put("applicationTitle", new TableInfo.Column("applicationTitle", "TEXT", true, 0, null, 1));
        _columnsOffers.put("applicationIconUrl", new TableInfo.Column("applicationIconUrl", "TEXT", true, 0, null, 1));
        _columnsOffers.put("config", new TableInfo.Column("config", "TEXT", false, 0, null, 1));
        _columnsOffers.put("titles", new TableInfo.Column("titles", "TEXT", false, 0, null, 1));
        _columnsOffers.put("colors", new TableInfo.Column("colors", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOffers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOffers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOffers = new TableInfo("offers", _columnsOffers, _foreignKeysOffers, _indicesOffers);
        final TableInfo _existingOffers = TableInfo.read(_db, "offers");
        if (! _infoOffers.equals(_existingOffers)) {
          return new RoomOpenHelper.ValidationResult(false, "offers(ru.talsalor.data.model.db.OfferDbModel).\n"
                  + " Expected:\n" + _infoOffers + "\n"
                  + " Found:\n" + _existingOffers);
        }
        // Last table checked. The order of the blocks only decides which mismatch is reported
        // first.
        final HashMap<String, TableInfo.Column> _columnsItemRecommendations = new HashMap<String, TableInfo.Column>(2);
        _columnsItemRecommendations.put("item_id", new TableInfo.Column("item_id", "INTEGER", true, 1, null, 1));
        _columnsItemRecommendations.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemRecommendations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemRecommendations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemRecommendations = new TableInfo("item_recommendations", _columnsItemRecommendations, _foreignKeysItemRecommendations, _indicesItemRecommendations);
        final TableInfo _existingItemRecommendations = TableInfo.read(_db, "item_recommendations");
        if (! _infoItemRecommendations.equals(_existingItemRecommendations)) {
          return new RoomOpenHelper.ValidationResult(false, "item_recommendations(ru.talsalor.data.model.db.ItemRecommendationModel).\n"
                  + " Expected:\n" + _infoItemRecommendations + "\n"
                  + " Found:\n" + _existingItemRecommendations);
        }
        // Reached only when all 17 tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d893e95df5c484b63cc9302c33b0a880", "64e527ae6798c3165d7d7e0500b5ee09");
    // The helper is built for the configured file name and context, with the Room callback above
    // attached.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The configuration's factory decides the concrete helper implementation; this class only
    // supplies the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches the 17 tables named below. A table left out would change without notifying
  // the observable queries that read it.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are tracked, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "content","items","category","creator","file","banner","item_category","item_creator","modules","feature_toggle_list","item_prices","badge","item_badge","item_popular","item_latest","offers","item_recommendations");
  }

  // Deletes all rows in one transaction, then checkpoints and compacts the file. The schema and
  // room_master_table stay.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // defer_foreign_keys is used from API 21 (Lollipop) on; older versions switch foreign keys off
    // around the transaction instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        // SQLite ignores a foreign_keys change inside a transaction, so on older versions it is
        // turned off before the transaction begins.
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Delays foreign key checks until commit, so rows can be deleted in any table order
        // without a violation partway through.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Every table is listed here; a table added to the schema but missing from this list would
      // keep its rows after clearAllTables.
      _db.execSQL("DELETE FROM `content`");
      _db.execSQL("DELETE FROM `items`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `creator`");
      _db.execSQL("DELETE FROM `file`");
      _db.execSQL("DELETE FROM `banner`");
      _db.execSQL("DELETE FROM `item_category`");
      _db.execSQL("DELETE FROM `item_creator`");
      _db.execSQL("DELETE FROM `modules`");
      _db.execSQL("DELETE FROM `feature_toggle_list`");
      _db.execSQL("DELETE FROM `item_prices`");
      _db.execSQL("DELETE FROM `badge`");
      _db.execSQL("DELETE FROM `item_badge`");
      _db.execSQL("DELETE FROM `item_popular`");
      _db.execSQL("DELETE FROM `item_latest`");
      _db.execSQL("DELETE FROM `offers`");
      _db.execSQL("DELETE FROM `item_recommendations`");
      // Marked successful only after every DELETE has run; an exception before this point makes
      // endTransaction roll all the deletions back.
      super.setTransactionSuccessful();
    } finally {
      // Runs even on failure, so the transaction never stays open.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores the enforcement that the older path switched off, whether or not the deletions
        // succeeded.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint writes logged pages back to the main file before VACUUM. The cursor
      // is closed straight away because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs, so Room can check,
  // when the database is built, that all of them were supplied.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ContentDao.class, ContentDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FileDao.class, FileDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ModuleDao.class, ModuleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BannerDao.class, BannerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CategoryDao.class, CategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemCategoryDao.class, ItemCategoryDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemCreatorDao.class, ItemCreatorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemDao.class, ItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CreatorDao.class, CreatorDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FeatureToggleListDao.class, FeatureToggleListDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(PriceDao.class, PriceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BadgeDao.class, BadgeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemBadgeDao.class, ItemBadgeDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemRatingDao.class, ItemRatingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ItemLatestDao.class, ItemLatestDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OfferDao.class, OfferDao_Impl.getRequiredConverters());
    // One entry per DAO, 17 in all, the same set the getters below hand out.
    _typeConvertersMap.put(ItemRecommendationDao.class, ItemRecommendationDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Double-checked lazy creation: the unlocked read serves every call after the first. The locked
  // re-check stops two threads that both saw null from building two DAOs.
  @Override
  public ContentDao contentDao() {
    if (_contentDao != null) {
      return _contentDao;
    } else {
      // The lock is the database object, shared by all 17 getters, so first calls to different
      // getters briefly wait on each other.
      synchronized(this) {
        if(_contentDao == null) {
          // The DAO is given this database, so its queries go through this database's helper and
          // transactions.
          _contentDao = new ContentDao_Impl(this);
        }
        return _contentDao;
      }
    }
  }

  // Same pattern as contentDao(); the cached FileDao is returned for the life of this database
  // object.
  @Override
  public FileDao fileDao() {
    if (_fileDao != null) {
      return _fileDao;
    } else {
      synchronized(this) {
        if(_fileDao == null) {
          _fileDao = new FileDao_Impl(this);
        }
        return _fileDao;
      }
    }
  }

  // Once built, the ModuleDao is never replaced, so callers may hold on to it.
  @Override
  public ModuleDao moduleDao() {
    if (_moduleDao != null) {
      return _moduleDao;
    } else {
      synchronized(this) {
        if(_moduleDao == null) {
          _moduleDao = new ModuleDao_Impl(this);
        }
        return _moduleDao;
      }
    }
  }

  // bannerDao() follows the same lock-and-recheck steps, and only the first caller pays for
  // construction.
  @Override
  public BannerDao bannerDao() {
    if (_bannerDao != null) {
      return _bannerDao;
    } else {
      synchronized(this) {
        if(_bannerDao == null) {
          _bannerDao = new BannerDao_Impl(this);
        }
        return _bannerDao;
      }
    }
  }

  // A second ContentDatabase_Impl instance keeps its own fields and builds its own CategoryDao.
  @Override
  public CategoryDao categoryDao() {
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDao_Impl(this);
        }
        return _categoryDao;
      }
    }
  }

  // Once the volatile field is set, every thread gets the same ItemCategoryDao.
  @Override
  public ItemCategoryDao itemCategoryDao() {
    if (_itemCategoryDao != null) {
      return _itemCategoryDao;
    } else {
      synchronized(this) {
        if(_itemCategoryDao == null) {
          _itemCategoryDao = new ItemCategoryDao_Impl(this);
        }
        return _itemCategoryDao;
      }
    }
  }

  // A racing reader either sees null and takes the lock or sees the finished instance, because the
  // field only ever goes from null to one value.
  @Override
  public ItemCreatorDao itemCreatorDao() {
    if (_itemCreatorDao != null) {
      return _itemCreatorDao;
    } else {
      synchronized(this) {
        if(_itemCreatorDao == null) {
          _itemCreatorDao = new ItemCreatorDao_Impl(this);
        }
        return _itemCreatorDao;
      }
    }
  }

  // itemDao() is built like the others. Nothing ties its creation to the other DAOs, so any getter
  // may be called first.
  @Override
  public ItemDao itemDao() {
    if (_itemDao != null) {
      return _itemDao;
    } else {
      synchronized(this) {
        if(_itemDao == null) {
          _itemDao = new ItemDao_Impl(this);
        }
        return _itemDao;
      }
    }
  }

  @Override
  public CreatorDao creatorDao() {
    if (_creatorDao != null) {
      return _creatorDao;
    } else {
      synchronized(this) {
        if(_creatorDao == null) {
          _creatorDao = new CreatorDao_Impl(this);
        }
        return _creatorDao;
      }
    }
  }

  // featureToggleListDao() builds its DAO on the first call, and later calls skip the lock
  // entirely.
  @Override
  public FeatureToggleListDao featureToggleListDao() {
    if (_featureToggleListDao != null) {
      return _featureToggleListDao;
    } else {
      synchronized(this) {
        if(_featureToggleListDao == null) {
          _featureToggleListDao = new FeatureToggleListDao_Impl(this);
        }
        return _featureToggleListDao;
      }
    }
  }

  // Never returns null: the locked branch always assigns the field before returning it.
  @Override
  public PriceDao priceDao() {
    if (_priceDao != null) {
      return _priceDao;
    } else {
      synchronized(this) {
        if(_priceDao == null) {
          _priceDao = new PriceDao_Impl(this);
        }
        return _priceDao;
      }
    }
  }

  @Override
  public BadgeDao badgeDao() {
    if (_badgeDao != null) {
      return _badgeDao;
    } else {
      synchronized(this) {
        if(_badgeDao == null) {
          _badgeDao = new BadgeDao_Impl(this);
        }
        return _badgeDao;
      }
    }
  }

  // itemBadgeDao() is independent of badgeDao(), and each caches its own instance in its own
  // field.
  @Override
  public ItemBadgeDao itemBadgeDao() {
    if (_itemBadgeDao != null) {
      return _itemBadgeDao;
    } else {
      synchronized(this) {
        if(_itemBadgeDao == null) {
          _itemBadgeDao = new ItemBadgeDao_Impl(this);
        }
        return _itemBadgeDao;
      }
    }
  }

  @Override
  public ItemRatingDao itemRatingDao() {
    if (_itemRatingDao != null) {
      return _itemRatingDao;
    } else {
      synchronized(this) {
        if(_itemRatingDao == null) {
          _itemRatingDao = new ItemRatingDao_Impl(this);
        }
        return _itemRatingDao;
      }
    }
  }

  // The lock is taken only while the field is still null; after that, reads are unsynchronized.
  @Override
  public ItemLatestDao itemLatestDao() {
    if (_itemLatestDao != null) {
      return _itemLatestDao;
    } else {
      synchronized(this) {
        if(_itemLatestDao == null) {
          _itemLatestDao = new ItemLatestDao_Impl(this);
        }
        return _itemLatestDao;
      }
    }
  }

  // offerDao() is cached like the rest, and its first call may come from any thread.
  @Override
  public OfferDao offerDao() {
    if (_offerDao != null) {
      return _offerDao;
    } else {
      synchronized(this) {
        if(_offerDao == null) {
          _offerDao = new OfferDao_Impl(this);
        }
        return _offerDao;
      }
    }
  }

  // Last of the 17 getters, with the same double-checked creation. Adding a DAO means adding a
  // field, a getter like this one and an entry in getRequiredTypeConverters.
  @Override
  public ItemRecommendationDao itemRecommendationDao() {
    if (_itemRecommendationDao != null) {
      return _itemRecommendationDao;
    } else {
      synchronized(this) {
        if(_itemRecommendationDao == null) {
          _itemRecommendationDao = new ItemRecommendationDao_Impl(this);
        }
        return _itemRecommendationDao;
      }
    }
  }
}
