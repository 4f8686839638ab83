/*
 * Stores items and their related rows (content, files, creators, categories, badges, modules,
 * prices and three ordered lists) in a Room SQLite database, and reads them back as ItemModel
 * aggregates. Each table has one INSERT OR IGNORE adapter and one UPDATE OR ABORT adapter, and
 * each insert or update method runs its adapter in its own transaction. upsertItem runs the
 * interface's default upsert logic inside one outer transaction, so the nested writes commit
 * together. Each read builds an item query, wraps it in an RxJava Observable or Single, and passes
 * the cursor to readItemModels. readItemModels collects the distinct item ids, loads every
 * relation with batched IN queries, then builds one ItemModel per cursor row.
 */
package ru.talsalor.environment.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.rxjava3.EmptyResultSetException;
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

import androidx.collection.LongSparseArray;
import ru.talsalor.data.model.domain.FeatureModel;
import ru.talsalor.data.model.domain.ImageModel;
import ru.talsalor.data.model.domain.ItemModel;
import ru.talsalor.data.model.domain.RelatedItemModel;
import ru.talsalor.other.room.ImageListToString;
import ru.talsalor.other.room.ListOfIntToString;
import ru.talsalor.other.room.ListToString;
import ru.talsalor.other.room.RelatedItemListToString;
import ru.talsalor.data.model.db.ItemDbModel;
import ru.talsalor.data.model.db.ContentDbModel;
import ru.talsalor.data.model.db.FileDbModel;
import ru.talsalor.data.model.db.CreatorDbModel;
import ru.talsalor.data.model.db.ItemCreatorDbModel;
import ru.talsalor.data.model.db.ItemCategoryDbModel;
import ru.talsalor.data.model.db.ItemBadgeDbModel;
import ru.talsalor.data.model.db.ModuleDbModel;
import ru.talsalor.data.model.db.PriceDbModel;
import ru.talsalor.data.model.db.ItemRatingModel;
import ru.talsalor.data.model.db.ItemRecommendationModel;
import ru.talsalor.data.model.db.ItemLatestModel;

/**
 * Implements ItemDao against one RoomDatabase. Every adapter and shared statement is created once
 * in the constructor and reused for the life of this DAO instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemDao_Impl implements ItemDao {
  // All adapters, shared statements and queries run against this database. Its transaction calls
  // wrap every write and every multi-query item read.
  private final RoomDatabase __db;

  // Insertion adapters, one per table, each pair a fixed INSERT OR IGNORE statement with a bind
  // method. When a row conflicts with an existing key, SQLite keeps the old row, and
  // insertAndReturnId then gives -1 instead of a rowid.
  private final EntityInsertionAdapter<ItemDbModel> __insertionAdapterOfItemDbModel;

  private final EntityInsertionAdapter<ContentDbModel> __insertionAdapterOfContentDbModel;

  private final EntityInsertionAdapter<FileDbModel> __insertionAdapterOfFileDbModel;

  private final EntityInsertionAdapter<CreatorDbModel> __insertionAdapterOfCreatorDbModel;

  private final EntityInsertionAdapter<ItemCreatorDbModel> __insertionAdapterOfItemCreatorDbModel;

  private final EntityInsertionAdapter<ItemCategoryDbModel> __insertionAdapterOfItemCategoryDbModel;

  private final EntityInsertionAdapter<ItemBadgeDbModel> __insertionAdapterOfItemBadgeDbModel;

  private final EntityInsertionAdapter<ModuleDbModel> __insertionAdapterOfModuleDbModel;

  private final EntityInsertionAdapter<PriceDbModel> __insertionAdapterOfPriceDbModel;

  private final EntityInsertionAdapter<ItemRatingModel> __insertionAdapterOfItemRatingModel;

  private final EntityInsertionAdapter<ItemRecommendationModel> __insertionAdapterOfItemRecommendationModel;

  private final EntityInsertionAdapter<ItemLatestModel> __insertionAdapterOfItemLatestModel;

  // Update adapters, one per table, set every column from the object and find the row by its key
  // columns. handle returns how many rows changed, so 0 means no existing row matched.
  private final EntityDeletionOrUpdateAdapter<ItemDbModel> __updateAdapterOfItemDbModel;

  private final EntityDeletionOrUpdateAdapter<ContentDbModel> __updateAdapterOfContentDbModel;

  private final EntityDeletionOrUpdateAdapter<FileDbModel> __updateAdapterOfFileDbModel;

  private final EntityDeletionOrUpdateAdapter<CreatorDbModel> __updateAdapterOfCreatorDbModel;

  private final EntityDeletionOrUpdateAdapter<ItemCreatorDbModel> __updateAdapterOfItemCreatorDbModel;

  private final EntityDeletionOrUpdateAdapter<ItemCategoryDbModel> __updateAdapterOfItemCategoryDbModel;

  private final EntityDeletionOrUpdateAdapter<ItemBadgeDbModel> __updateAdapterOfItemBadgeDbModel;

  private final EntityDeletionOrUpdateAdapter<ModuleDbModel> __updateAdapterOfModuleDbModel;

  private final EntityDeletionOrUpdateAdapter<PriceDbModel> __updateAdapterOfPriceDbModel;

  private final EntityDeletionOrUpdateAdapter<ItemRatingModel> __updateAdapterOfItemRatingModel;

  private final EntityDeletionOrUpdateAdapter<ItemRecommendationModel> __updateAdapterOfItemRecommendationModel;

  private final EntityDeletionOrUpdateAdapter<ItemLatestModel> __updateAdapterOfItemLatestModel;

  // Shared statement used by deleteById. acquire hands out the compiled statement, and release
  // must follow so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Shared statement used by updateCategoryCount. It takes the same category id twice: once for
  // the count subquery and once for the row to write.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCategoryCount;

  // Converters used by the bind methods to store list-valued fields as one text column each; a
  // null result from a converter is written as SQL NULL. readItemModels is static, so it creates
  // its own instances instead of using these.
  private final ImageListToString __imageListToString = new ImageListToString();
  private final ListOfIntToString __listOfIntToString = new ListOfIntToString();
  private final ListToString __listToString = new ListToString();
  private final RelatedItemListToString __relatedItemListToString = new RelatedItemListToString();

  // Builds every adapter and shared statement up front. Room compiles a shared statement only when
  // it is first acquired, so building the DAO does no database work.
  public ItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemDbModel = new EntityInsertionAdapter<ItemDbModel>(__db) {
      @Override
      public String createQuery() {
        // The column list, the twelve placeholders and the bind indexes 1 to 12 must stay in the
        // same order. Adding a column means changing the query and the bind method together.
        return "INSERT OR IGNORE INTO `items` (`id`,`type`,`subType`,`name`,`description`,`tags`,`badges`,`isActive`,`children`,`external`,`images`,`relatedItems`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemDbModel value) {
        // id is bound without a null branch. Each nullable text field below writes SQL NULL when
        // the model value is null, so the read side gets null back rather than a string.
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getSubType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubType());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp;
        // tags goes through ListToString, while badges and children go through ListOfIntToString.
        // The text a converter returns is stored as is, and a null result becomes SQL NULL.
        _tmp = __listToString.fromArrayList(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __listOfIntToString.fromList(value.getBadges());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final int _tmp_2;
        // SQLite has no boolean type, so isActive is stored as 1 or 0. readItemModels maps any
        // non-zero value back to true, and the queries filter on isActive = 1.
        _tmp_2 = value.isActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __listOfIntToString.fromList(value.getChildren());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        if (value.getExternal() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExternal());
        }
        final String _tmp_4;
        // images and relatedItems each have their own converter and fill columns 11 and 12. Their
        // text is turned back into lists only by the matching converter in readItemModels.
        _tmp_4 = __imageListToString.fromList(value.getImages());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __relatedItemListToString.fromList(value.getRelatedItems());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
      }
    };
    this.__insertionAdapterOfContentDbModel = new EntityInsertionAdapter<ContentDbModel>(__db) {
      @Override
      public String createQuery() {
        // Seven content columns bound in order. itemId and moduleId link a content row to its item
        // and module, and the content fetch later groups rows by itemId.
        return "INSERT OR IGNORE INTO `content` (`id`,`itemId`,`moduleId`,`sort`,`title`,`duration`,`fileIds`) VALUES (?,?,?,?,?,?,?)";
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
        // duration is bound as a double here. The content fetch reads it back with getFloat into a
        // float field.
        stmt.bindDouble(6, value.getDuration());
        final String _tmp;
        // fileIds is a list of ints stored as one text column by ListOfIntToString. A null list
        // result becomes SQL NULL.
        _tmp = __listOfIntToString.fromList(value.getFileIds());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
      }
    };
    this.__insertionAdapterOfFileDbModel = new EntityInsertionAdapter<FileDbModel>(__db) {
      @Override
      public String createQuery() {
        // Twelve file columns. itemId is the column the file fetch groups by, and contentId ties
        // the file to a content row.
        return "INSERT OR IGNORE INTO `file` (`id`,`itemId`,`type`,`isSecured`,`size`,`width`,`height`,`duration`,`name`,`title`,`contentId`,`downloadLink`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        final int _tmp;
        // isSecured is stored as 1 or 0, the same convention as items.isActive. The file fetch
        // reads any non-zero value as true.
        _tmp = value.isSecured() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // size, width and height are bound as integers with no null branch, and duration is bound
        // as a double.
        stmt.bindLong(5, value.getSize());
        stmt.bindLong(6, value.getWidth());
        stmt.bindLong(7, value.getHeight());
        stmt.bindDouble(8, value.getDuration());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTitle());
        }
        stmt.bindLong(11, value.getContentId());
        if (value.getDownloadLink() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadLink());
        }
      }
    };
    this.__insertionAdapterOfCreatorDbModel = new EntityInsertionAdapter<CreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        // Creator rows carry no item id. Items reach creators only through item_creator link rows,
        // and the listing queries join through them.
        return "INSERT OR IGNORE INTO `creator` (`id`,`type`,`shortName`,`fullName`,`firstName`,`lastName`,`description`,`images`) VALUES (?,?,?,?,?,?,?,?)";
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
        // Creator images use the same ImageListToString format as items.images, so the same
        // converter can read both columns.
        _tmp = __imageListToString.fromList(value.getImages());
        if (_tmp == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp);
        }
      }
    };
    this.__insertionAdapterOfItemCreatorDbModel = new EntityInsertionAdapter<ItemCreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        // Link row between an item and a creator, keyed by its own id. readItemModels loads only
        // these link rows, not the creator rows they point to.
        return "INSERT OR IGNORE INTO `item_creator` (`id`,`itemId`,`creatorId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCreatorDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCreatorId());
      }
    };
    this.__insertionAdapterOfItemCategoryDbModel = new EntityInsertionAdapter<ItemCategoryDbModel>(__db) {
      @Override
      public String createQuery() {
        // Link row between an item and a category. updateCategoryCount counts these rows per
        // categoryId to refresh the category's total.
        return "INSERT OR IGNORE INTO `item_category` (`id`,`itemId`,`categoryId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCategoryDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCategoryId());
      }
    };
    this.__insertionAdapterOfItemBadgeDbModel = new EntityInsertionAdapter<ItemBadgeDbModel>(__db) {
      @Override
      public String createQuery() {
        // Link row between an item and a badge. The badge fetch reads these rows back into each
        // ItemModel by itemId.
        return "INSERT OR IGNORE INTO `item_badge` (`id`,`itemId`,`badgeId`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemBadgeDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getBadgeId());
      }
    };
    this.__insertionAdapterOfModuleDbModel = new EntityInsertionAdapter<ModuleDbModel>(__db) {
      @Override
      public String createQuery() {
        // The modules table names its item column item_id, while content and file use itemId. The
        // module fetch groups by item_id to match.
        return "INSERT OR IGNORE INTO `modules` (`id`,`item_id`,`sort`,`title`,`description`,`contentIds`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getSort());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp;
        // contentIds holds the module's content ids as one text column, read back with
        // ListOfIntToString.fromInt.
        _tmp = __listOfIntToString.fromList(value.getContentIds());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
      }
    };
    this.__insertionAdapterOfPriceDbModel = new EntityInsertionAdapter<PriceDbModel>(__db) {
      @Override
      public String createQuery() {
        // google_id is filled from getInAppId, and getItemsByGoogleIds matches items by this
        // column. The id column comes last in this table's column order.
        return "INSERT OR IGNORE INTO `item_prices` (`google_id`,`priceTier`,`referencePrice`,`item_id`,`currency`,`id`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceDbModel value) {
        if (value.getInAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppId());
        }
        stmt.bindLong(2, value.getPriceTier());
        // priceTier is bound as an integer and referencePrice as a double, neither with a null
        // branch. currency may be NULL.
        stmt.bindDouble(3, value.getReferencePrice());
        stmt.bindLong(4, value.getItemId());
        if (value.getCurrency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrency());
        }
        stmt.bindLong(6, value.getId());
      }
    };
    this.__insertionAdapterOfItemRatingModel = new EntityInsertionAdapter<ItemRatingModel>(__db) {
      @Override
      public String createQuery() {
        // Two columns only. getBookId supplies item_id, and getPopularItems sorts by order,
        // highest first.
        return "INSERT OR IGNORE INTO `item_popular` (`item_id`,`order`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRatingModel value) {
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getOrder());
      }
    };
    this.__insertionAdapterOfItemRecommendationModel = new EntityInsertionAdapter<ItemRecommendationModel>(__db) {
      @Override
      public String createQuery() {
        // Same two-column layout as item_popular. getRecommendedItems sorts by this order column,
        // highest first.
        return "INSERT OR IGNORE INTO `item_recommendations` (`item_id`,`order`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRecommendationModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
      }
    };
    this.__insertionAdapterOfItemLatestModel = new EntityInsertionAdapter<ItemLatestModel>(__db) {
      @Override
      public String createQuery() {
        // Same two-column layout. getLatestItems sorts by this order column, highest first.
        return "INSERT OR IGNORE INTO `item_latest` (`item_id`,`order`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemLatestModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
      }
    };
    this.__updateAdapterOfItemDbModel = new EntityDeletionOrUpdateAdapter<ItemDbModel>(__db) {
      @Override
      public String createQuery() {
        // Columns 1 and 13 both come from getId, so this update rewrites a row in place and cannot
        // move it to another id. OR ABORT makes a constraint conflict throw, and the caller's
        // transaction then rolls back.
        return "UPDATE OR ABORT `items` SET `id` = ?,`type` = ?,`subType` = ?,`name` = ?,`description` = ?,`tags` = ?,`badges` = ?,`isActive` = ?,`children` = ?,`external` = ?,`images` = ?,`relatedItems` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemDbModel value) {
        stmt.bindLong(1, value.getId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getSubType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSubType());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp;
        _tmp = __listToString.fromArrayList(value.getTags());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __listOfIntToString.fromList(value.getBadges());
        if (_tmp_1 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_1);
        }
        final int _tmp_2;
        _tmp_2 = value.isActive() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final String _tmp_3;
        _tmp_3 = __listOfIntToString.fromList(value.getChildren());
        if (_tmp_3 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_3);
        }
        if (value.getExternal() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getExternal());
        }
        final String _tmp_4;
        _tmp_4 = __imageListToString.fromList(value.getImages());
        if (_tmp_4 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_4);
        }
        final String _tmp_5;
        _tmp_5 = __relatedItemListToString.fromList(value.getRelatedItems());
        if (_tmp_5 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_5);
        }
        // The WHERE id slot, the thirteenth parameter. It is the same value as column 1.
        stmt.bindLong(13, value.getId());
      }
    };
    this.__updateAdapterOfContentDbModel = new EntityDeletionOrUpdateAdapter<ContentDbModel>(__db) {
      @Override
      public String createQuery() {
        // Same pattern as items: the id is set to itself and matched again in the eighth
        // parameter.
        return "UPDATE OR ABORT `content` SET `id` = ?,`itemId` = ?,`moduleId` = ?,`sort` = ?,`title` = ?,`duration` = ?,`fileIds` = ? WHERE `id` = ?";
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
        // The WHERE id slot, repeating column 1, so the content row keeps its id.
        stmt.bindLong(8, value.getId());
      }
    };
    this.__updateAdapterOfFileDbModel = new EntityDeletionOrUpdateAdapter<FileDbModel>(__db) {
      @Override
      public String createQuery() {
        // File rows are matched by id in parameter 13. Every other column, including itemId and
        // contentId, is overwritten from the model.
        return "UPDATE OR ABORT `file` SET `id` = ?,`itemId` = ?,`type` = ?,`isSecured` = ?,`size` = ?,`width` = ?,`height` = ?,`duration` = ?,`name` = ?,`title` = ?,`contentId` = ?,`downloadLink` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        final int _tmp;
        _tmp = value.isSecured() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        stmt.bindLong(5, value.getSize());
        stmt.bindLong(6, value.getWidth());
        stmt.bindLong(7, value.getHeight());
        stmt.bindDouble(8, value.getDuration());
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTitle());
        }
        stmt.bindLong(11, value.getContentId());
        if (value.getDownloadLink() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadLink());
        }
        stmt.bindLong(13, value.getId());
      }
    };
    this.__updateAdapterOfCreatorDbModel = new EntityDeletionOrUpdateAdapter<CreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        // Creators are matched by id in the ninth parameter. Images are serialised again, so the
        // stored text is replaced as a whole.
        return "UPDATE OR ABORT `creator` SET `id` = ?,`type` = ?,`shortName` = ?,`fullName` = ?,`firstName` = ?,`lastName` = ?,`description` = ?,`images` = ? WHERE `id` = ?";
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
        stmt.bindLong(9, value.getId());
      }
    };
    this.__updateAdapterOfItemCreatorDbModel = new EntityDeletionOrUpdateAdapter<ItemCreatorDbModel>(__db) {
      @Override
      public String createQuery() {
        // Link rows are updated by their own id. Item and creator ids can change, but the link id
        // cannot.
        return "UPDATE OR ABORT `item_creator` SET `id` = ?,`itemId` = ?,`creatorId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCreatorDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCreatorId());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__updateAdapterOfItemCategoryDbModel = new EntityDeletionOrUpdateAdapter<ItemCategoryDbModel>(__db) {
      @Override
      public String createQuery() {
        // Same in-place update for category links, keyed by the link row's id.
        return "UPDATE OR ABORT `item_category` SET `id` = ?,`itemId` = ?,`categoryId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCategoryDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getCategoryId());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__updateAdapterOfItemBadgeDbModel = new EntityDeletionOrUpdateAdapter<ItemBadgeDbModel>(__db) {
      @Override
      public String createQuery() {
        // Same in-place update for badge links, keyed by the link row's id.
        return "UPDATE OR ABORT `item_badge` SET `id` = ?,`itemId` = ?,`badgeId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemBadgeDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getBadgeId());
        stmt.bindLong(4, value.getId());
      }
    };
    this.__updateAdapterOfModuleDbModel = new EntityDeletionOrUpdateAdapter<ModuleDbModel>(__db) {
      @Override
      public String createQuery() {
        // Modules are matched by id in the seventh parameter, and item_id is overwritten like the
        // other columns.
        return "UPDATE OR ABORT `modules` SET `id` = ?,`item_id` = ?,`sort` = ?,`title` = ?,`description` = ?,`contentIds` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ModuleDbModel value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindLong(3, value.getSort());
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        final String _tmp;
        _tmp = __listOfIntToString.fromList(value.getContentIds());
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp);
        }
        stmt.bindLong(7, value.getId());
      }
    };
    this.__updateAdapterOfPriceDbModel = new EntityDeletionOrUpdateAdapter<PriceDbModel>(__db) {
      @Override
      public String createQuery() {
        // Prices are matched by item_id and priceTier, not by id; the id column is just another
        // value to overwrite. An update changes a price only when a row with that item and tier
        // already exists.
        return "UPDATE OR ABORT `item_prices` SET `google_id` = ?,`priceTier` = ?,`referencePrice` = ?,`item_id` = ?,`currency` = ?,`id` = ? WHERE `item_id` = ? AND `priceTier` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PriceDbModel value) {
        if (value.getInAppId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getInAppId());
        }
        stmt.bindLong(2, value.getPriceTier());
        stmt.bindDouble(3, value.getReferencePrice());
        stmt.bindLong(4, value.getItemId());
        if (value.getCurrency() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCurrency());
        }
        stmt.bindLong(6, value.getId());
        // Parameters 7 and 8 repeat item_id and priceTier for the WHERE clause. This model cannot
        // change its own tier through this statement.
        stmt.bindLong(7, value.getItemId());
        stmt.bindLong(8, value.getPriceTier());
      }
    };
    this.__updateAdapterOfItemRatingModel = new EntityDeletionOrUpdateAdapter<ItemRatingModel>(__db) {
      @Override
      public String createQuery() {
        // Matched by item_id alone. Since item_id is set to the same value, only order actually
        // changes.
        return "UPDATE OR ABORT `item_popular` SET `item_id` = ?,`order` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRatingModel value) {
        stmt.bindLong(1, value.getBookId());
        stmt.bindLong(2, value.getOrder());
        stmt.bindLong(3, value.getBookId());
      }
    };
    this.__updateAdapterOfItemRecommendationModel = new EntityDeletionOrUpdateAdapter<ItemRecommendationModel>(__db) {
      @Override
      public String createQuery() {
        // Matched by item_id, so only the recommendation order changes.
        return "UPDATE OR ABORT `item_recommendations` SET `item_id` = ?,`order` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemRecommendationModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
        stmt.bindLong(3, value.getItemId());
      }
    };
    this.__updateAdapterOfItemLatestModel = new EntityDeletionOrUpdateAdapter<ItemLatestModel>(__db) {
      @Override
      public String createQuery() {
        // Matched by item_id, so only the latest-list order changes.
        return "UPDATE OR ABORT `item_latest` SET `item_id` = ?,`order` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemLatestModel value) {
        stmt.bindLong(1, value.getItemId());
        stmt.bindLong(2, value.getOrder());
        stmt.bindLong(3, value.getItemId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes from items only; the statement names no other table.
        final String _query = "DELETE FROM items WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCategoryCount = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The subquery counts item_category rows for the category and writes the total to
        // category.count. For category 7 with three link rows, count becomes 3; with none it
        // becomes 0, because COUNT never returns NULL.
        final String _query = "UPDATE category SET count = (SELECT COUNT(ic.id) FROM item_category ic WHERE ic.categoryId = ?) WHERE id = ?";
        return _query;
      }
    };
  }

  // Inserts one item in its own transaction and returns the new rowid, or -1 when INSERT OR IGNORE
  // skipped the row. If the adapter throws, setTransactionSuccessful is never reached and
  // endTransaction rolls back.
  @Override
  public long insertDbModel(final ItemDbModel itemDbModel) {
    // Room throws here if this blocking call is made from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemDbModel.insertAndReturnId(itemDbModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one content row and returns its rowid. A conflicting existing row is kept and -1 is
  // returned, so callers cannot treat the result as the model's id.
  @Override
  public long insertContent(final ContentDbModel contentModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfContentDbModel.insertAndReturnId(contentModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one file row. A clash returns -1 and leaves the stored row unchanged, which an upsert
  // can detect to fall back to updateFile.
  @Override
  public long insertFile(final FileDbModel fileDbModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfFileDbModel.insertAndReturnId(fileDbModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one creator. Reads do not resolve creators, so nothing else in this class depends on
  // this row except the listing joins.
  @Override
  public long insertCreator(final CreatorDbModel creatorModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfCreatorDbModel.insertAndReturnId(creatorModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one item_creator link. Items without such a link are dropped by the inner joins in the
  // popular, recommended, latest and by-type queries.
  @Override
  public long insertItemCreatorId(final ItemCreatorDbModel creatorModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemCreatorDbModel.insertAndReturnId(creatorModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one item_category link. The category's stored count does not change until
  // updateCategoryCount runs for it.
  @Override
  public long insertCategoryId(final ItemCategoryDbModel categoryModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemCategoryDbModel.insertAndReturnId(categoryModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one item_badge link row and returns its rowid, or -1 if it was ignored.
  @Override
  public long insertBadgeId(final ItemBadgeDbModel itemBadgeDbModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemBadgeDbModel.insertAndReturnId(itemBadgeDbModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one module row and returns its rowid, or -1 on a conflict.
  @Override
  public long insertModule(final ModuleDbModel moduleModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfModuleDbModel.insertAndReturnId(moduleModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts one price row. Listing queries inner-join item_prices, so an item with no price never
  // appears in them.
  @Override
  public long insertPrice(final PriceDbModel priceModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPriceDbModel.insertAndReturnId(priceModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the item's popularity order, which puts the item into getPopularItems results.
  @Override
  public long insertRating(final ItemRatingModel itemRatingModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemRatingModel.insertAndReturnId(itemRatingModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the item's recommendation order, which puts the item into getRecommendedItems results.
  @Override
  public long insertRecommendation(final ItemRecommendationModel itemRecommendationModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemRecommendationModel.insertAndReturnId(itemRecommendationModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts the item's latest-list order, which puts the item into getLatestItems results.
  @Override
  public long insertLatest(final ItemLatestModel itemLatestModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfItemLatestModel.insertAndReturnId(itemLatestModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of items rows changed: 1 when a row with this id exists, 0 when none does.
  // _total starts at 0 and takes the single handle result.
  @Override
  public int updateDbModel(final ItemDbModel itemDbModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemDbModel.handle(itemDbModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one content row by id and returns the changed-row count, 0 when the id is unknown.
  @Override
  public int updateContent(final ContentDbModel contentModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfContentDbModel.handle(contentModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one file row by id. A conflict raised by OR ABORT escapes as an exception after the
  // rollback.
  @Override
  public int updateFile(final FileDbModel fileDbModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfFileDbModel.handle(fileDbModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one creator by id and returns how many rows changed.
  @Override
  public int updateCreator(final CreatorDbModel creatorModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfCreatorDbModel.handle(creatorModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one item_creator link by its own id.
  @Override
  public int updateItemCreatorId(final ItemCreatorDbModel creatorModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemCreatorDbModel.handle(creatorModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one item_category link by its own id. Category counts are not refreshed here.
  @Override
  public int updateCategoryId(final ItemCategoryDbModel categoryModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemCategoryDbModel.handle(categoryModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one item_badge link by its own id.
  @Override
  public int updateBadgeId(final ItemBadgeDbModel itemBadgeDbModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemBadgeDbModel.handle(itemBadgeDbModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates one module by id and returns the changed-row count.
  @Override
  public int updateModule(final ModuleDbModel moduleModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfModuleDbModel.handle(moduleModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the price row with the same item_id and priceTier. The result is 0 when that pair has
  // no row yet.
  @Override
  public int updatePrice(final PriceDbModel priceModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfPriceDbModel.handle(priceModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the popularity order for the item's row. The result is 0 when the item is not yet in
  // item_popular.
  @Override
  public int updateRating(final ItemRatingModel itemRatingModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemRatingModel.handle(itemRatingModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the recommendation order for the item and returns the changed-row count.
  @Override
  public int updateRecommendation(final ItemRecommendationModel itemRecommendationModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemRecommendationModel.handle(itemRecommendationModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Rewrites the latest-list order for the item and returns the changed-row count.
  @Override
  public int updateLatest(final ItemLatestModel itemLatestModel) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfItemLatestModel.handle(itemLatestModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default upsert with this DAO as receiver inside one outer transaction.
  // The insert and update methods it calls open nested transactions, so a failure in any of them
  // rolls back everything written during this call.
  @Override
  public void upsertItem(final ItemModel itemModel) {
    __db.beginTransaction();
    try {
      ItemDao.DefaultImpls.upsertItem(ItemDao_Impl.this, itemModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Observable<List<ItemModel>> getItemById(final int id) {
    // The result is a list, empty when no item has this id.
    final String _sql = "SELECT * FROM items WHERE id=? ORDER by id DESC";
    // Takes a pooled query with one argument slot. It is released in finalize below, not after the
    // first run, because the Observable re-runs the same query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room re-runs the callable whenever items or any relation table read by readItemModels is
    // invalidated, and emits a fresh list each time. The true flag asks for the query to run
    // inside a transaction.
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        // The transaction keeps the item query and its ten relation queries on one consistent view
        // of the database.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the pooled query once the callable is garbage collected. Releasing it after the
      // first emission would break later re-runs.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<ItemModel>> getItemsByItemIds(final List<Integer> itemIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM items WHERE id IN (");
    // An empty id list produces IN (), which SQLite treats as matching nothing, so the Observable
    // emits an empty list.
    final int _inputSize = itemIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size. For ids [4, 9] the SQL ends IN (?,?), with 4 bound
    // to slot 1 and 9 to slot 2.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : itemIds) {
      // A null entry is bound as NULL, which IN never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Re-runs on changes to the same tables as getItemById, keeping the whole batch consistent
    // within one transaction.
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
  public Observable<List<ItemModel>> getItemsByGoogleIds(final List<String> googleIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The join yields one row per matching price row. An item reached through two google ids
    // appears twice in the list, and both entries share the same relation lists.
    _stringBuilder.append("SELECT items.* FROM items INNER JOIN item_prices ON items.id = item_prices.item_id WHERE item_prices.google_id IN (");
    final int _inputSize = googleIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each google id binds to the next placeholder, in list order; a null id binds NULL and
    // matches nothing.
    for (String _item : googleIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
  public int deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is bound before the transaction starts and released in finally even if
    // the delete throws, so the next acquire can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Returns the number of items rows deleted, 0 when no row has this id.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public Observable<List<Integer>> getAllItemIds() {
    // Lists only active items whose type is book. There is no ORDER BY, so the order of ids is
    // whatever SQLite returns.
    final String _sql = "SELECT id FROM items WHERE type = \"book\" AND isActive = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // No transaction is requested for this single query, and only changes to items re-trigger it.
    return RxRoom.createObservable(__db, false, new String[]{"items"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is pre-sized from the row count. A NULL id becomes a null element rather than
          // 0.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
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
  public Observable<List<ItemModel>> getPopularItems(final int limit, final int offset, final List<String> types) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // select * over these joins puts the items columns first, then item_popular, item_creator,
    // creator and item_prices, so id, type, description and images repeat; readItemModels picks
    // the first match, the items column. Items missing any joined row are left out, and an item
    // with two creators or two prices appears once per combination.
    _stringBuilder.append("SELECT * FROM items INNER JOIN item_popular INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_popular.item_id AND items.id = item_creator.itemId AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Only active items pass, sorted by popularity order, highest first. LIMIT and OFFSET page
    // over joined rows, not over distinct items.
    _stringBuilder.append(") AND items.isActive = 1 ORDER BY item_popular.`order` DESC LIMIT ? OFFSET ?");
    final String _sql = _stringBuilder.toString();
    // Types fill the first placeholders, and limit and offset take the last two. With two types
    // the count is 4: types bind to 1 and 2, limit to 3 and offset to 4.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : types) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // The index is reset from the list size rather than carried on from the loop, so the two slots
    // stay right for any number of types.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    // Re-runs whenever items or a relation table changes, including item_popular, so a reordering
    // emits a new page.
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
  public Observable<List<ItemModel>> getRecommendedItems(final int limit, final int offset, final List<String> types) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same join shape as getPopularItems, but the order comes from item_recommendations. Repeated
    // columns resolve to the items table the same way.
    _stringBuilder.append("SELECT * FROM items INNER JOIN item_recommendations INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_recommendations.item_id AND items.id = item_creator.itemId AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Sorted by recommendation order, highest first. LIMIT and OFFSET count joined rows.
    _stringBuilder.append(") ORDER BY item_recommendations.`order` DESC LIMIT ? OFFSET ?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : types) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // limit binds just after the last type and offset after that; with three types they take slots
    // 4 and 5.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
  public Observable<List<ItemModel>> getLatestItems(final int limit, final int offset, final List<String> types) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same join shape again, with the order taken from item_latest. Only items with a latest row,
    // a creator link, a creator and a price appear.
    _stringBuilder.append("SELECT * FROM items INNER JOIN item_latest INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_latest.item_id AND items.id = item_creator.itemId AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type IN (");
    final int _inputSize = types.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Sorted by latest order, highest first, and then paged.
    _stringBuilder.append(") ORDER BY item_latest.`order` DESC LIMIT ? OFFSET ?");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : types) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Same slot layout as the other paged queries: types first, then limit, then offset.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
  public Observable<List<ItemModel>> getItemsByType(final int limit, final int offset, final String type) {
    // Three fixed slots: type, limit and offset. Active items of one type come back with the
    // highest id first. Items lacking a creator link, a creator row or a price row are dropped by
    // the inner joins.
    final String _sql = "SELECT * FROM items INNER JOIN item_creator INNER JOIN creator INNER JOIN item_prices ON items.id = item_creator.itemId  AND item_creator.creatorId = creator.id AND items.id = item_prices.item_id WHERE items.type = ? AND items.isActive = 1 ORDER BY items.`id` DESC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null type binds NULL, and items.type = NULL matches nothing, so the list is empty.
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    _argIndex = 2;
    // A negative limit lifts the cap in SQLite, so limit -1 with offset 0 returns every matching
    // joined row.
    _statement.bindLong(_argIndex, limit);
    _argIndex = 3;
    _statement.bindLong(_argIndex, offset);
    return RxRoom.createObservable(__db, true, new String[]{"items","item_category","item_creator","item_badge","item_prices","file","item_popular","item_latest","item_recommendations","modules","content"}, new Callable<List<ItemModel>>() {
      @Override
      public List<ItemModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final List<ItemModel> _result = ItemDao_Impl.readItemModels(__db, _cursor);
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
  public Observable<Integer> isBookActive(final int id) {
    // EXISTS yields exactly one row holding 1 or 0: 1 for an active book with this id, 0
    // otherwise. The null branches below are only a fallback.
    final String _sql = "SELECT EXISTS(SELECT * FROM items WHERE id = ? AND type = \"book\" AND items.isActive = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Only the items table triggers a re-run, so the value is re-emitted after any write to items.
    return RxRoom.createObservable(__db, false, new String[]{"items"}, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getInt(0);
            }
          } else {
            _result = null;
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
  public Single<String> getItemType(final int id) {
    // Unlike the Observables, this Single runs the query once per subscription and does not watch
    // tables.
    final String _sql = "SELECT type FROM items WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<String>() {
      @Override
      public String call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final String _result;
          if(_cursor.moveToFirst()) {
            if (_cursor.isNull(0)) {
              _result = null;
            } else {
              _result = _cursor.getString(0);
            }
          } else {
            _result = null;
          }
          // A missing row and a NULL type are treated the same way: both make the Single fail with
          // EmptyResultSetException. Callers therefore see absence through onError, never as a
          // null value.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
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
  public void updateCategoryCount(final int categoryId) {
    __db.assertNotSuspendingTransaction();
    // Both placeholders get the same category id. The first feeds the COUNT subquery and the
    // second selects the category row to write.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCategoryCount.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, categoryId);
    __db.beginTransaction();
    try {
      // The changed-row count is discarded. If no category row has this id, nothing is written and
      // no error is raised.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateCategoryCount.release(_stmt);
    }
  }

  @Override
  public Observable<List<Integer>> hasType(final String type) {
    // IN with a single placeholder acts as equality. EXISTS returns one row, so the list holds one
    // element: [1] when an active item of this type exists, [0] otherwise, including for a null
    // type.
    final String _sql = "SELECT EXISTS(SELECT * FROM items WHERE type IN (?) AND items.isActive = 1 LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    // Re-runs only when items changes, and each run emits the single-element list.
    return RxRoom.createObservable(__db, false, new String[]{"items"}, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _item;
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getInt(0);
            }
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

  // An empty list tells Room that no converter instance must be supplied to the database builder
  // for this DAO. The converters here are constructed directly.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  /**
   * Column index of the first column with this name. A joined select * repeats names such as
   * id, and the first one belongs to the leading table.
   */
  static int firstColumnIndexOrThrow(final Cursor _cursor, final String _name) {
    // Checks names left to right, so the earliest occurrence wins. A name matches exactly or
    // wrapped in backticks.
    final String[] _names = _cursor.getColumnNames();
    for (int _i = 0; _i < _names.length; _i++) {
      if (_names[_i].equals(_name) || _names[_i].equals("`" + _name + "`")) {
        return _i;
      }
    }
    // Reached only when no name matched. The Room helper then does its own lookup and throws if
    // the column still cannot be found.
    return CursorUtil.getColumnIndexOrThrow(_cursor, _name);
  }

  /**
   * Reads ItemModel rows: the item columns (embedded) plus the rows of every relation keyed by
   * the item id. Runs inside the caller's transaction.
   */
  static List<ItemModel> readItemModels(final RoomDatabase __db, final Cursor _cursor) throws Exception {
    // Local converter instances, needed because this method is static and cannot reach the DAO's
    // fields.
    final ListToString __listToString = new ListToString();
    final ListOfIntToString __listOfIntToString = new ListOfIntToString();
    final ImageListToString __imageListToString = new ImageListToString();
    final RelatedItemListToString __relatedItemListToString = new RelatedItemListToString();
    // Indexes are resolved once, by first occurrence. In a cursor from getPopularItems, id
    // resolves to index 0, the items column, even though item_creator, creator and item_prices
    // also have an id column.
    final int _cursorIndexOfId = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfSubType = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "subType");
    final int _cursorIndexOfName = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDescription = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfTags = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "tags");
    final int _cursorIndexOfBadges = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "badges");
    // isActive appears only in items, but is still resolved by first match like the rest.
    final int _cursorIndexOfIsActive = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "isActive");
    final int _cursorIndexOfChildren = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "children");
    final int _cursorIndexOfExternal = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "external");
    final int _cursorIndexOfImages = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "images");
    final int _cursorIndexOfRelatedItems = ItemDao_Impl.firstColumnIndexOrThrow(_cursor, "relatedItems");
    // One map per relation, keyed by item id. Each value list is filled by the matching fetch and
    // then given to every ItemModel built for that id.
    final LongSparseArray<ArrayList<ItemCategoryDbModel>> _collectionCategoryIds = new LongSparseArray<ArrayList<ItemCategoryDbModel>>();
    final LongSparseArray<ArrayList<ItemCreatorDbModel>> _collectionCreatorIds = new LongSparseArray<ArrayList<ItemCreatorDbModel>>();
    final LongSparseArray<ArrayList<ItemBadgeDbModel>> _collectionBadgeIds = new LongSparseArray<ArrayList<ItemBadgeDbModel>>();
    final LongSparseArray<ArrayList<PriceDbModel>> _collectionPriceModels = new LongSparseArray<ArrayList<PriceDbModel>>();
    final LongSparseArray<ArrayList<FileDbModel>> _collectionFileModels = new LongSparseArray<ArrayList<FileDbModel>>();
    final LongSparseArray<ArrayList<ItemRatingModel>> _collectionItemRatingModel = new LongSparseArray<ArrayList<ItemRatingModel>>();
    final LongSparseArray<ArrayList<ItemLatestModel>> _collectionItemLatestModel = new LongSparseArray<ArrayList<ItemLatestModel>>();
    final LongSparseArray<ArrayList<ItemRecommendationModel>> _collectionItemRecommendationModel = new LongSparseArray<ArrayList<ItemRecommendationModel>>();
    final LongSparseArray<ArrayList<ModuleDbModel>> _collectionModuleModels = new LongSparseArray<ArrayList<ModuleDbModel>>();
    final LongSparseArray<ArrayList<ContentDbModel>> _collectionContentModels = new LongSparseArray<ArrayList<ContentDbModel>>();
    // First pass: registers every distinct item id with an empty list in each map. An item with no
    // related rows therefore still ends up with empty lists, and repeated rows of one item share
    // one entry.
    while (_cursor.moveToNext()) {
      final long _key = _cursor.getLong(_cursorIndexOfId);
      if (_collectionCategoryIds.get(_key) == null) {
        _collectionCategoryIds.put(_key, new ArrayList<ItemCategoryDbModel>());
      }
      if (_collectionCreatorIds.get(_key) == null) {
        _collectionCreatorIds.put(_key, new ArrayList<ItemCreatorDbModel>());
      }
      if (_collectionBadgeIds.get(_key) == null) {
        _collectionBadgeIds.put(_key, new ArrayList<ItemBadgeDbModel>());
      }
      if (_collectionPriceModels.get(_key) == null) {
        _collectionPriceModels.put(_key, new ArrayList<PriceDbModel>());
      }
      if (_collectionFileModels.get(_key) == null) {
        _collectionFileModels.put(_key, new ArrayList<FileDbModel>());
      }
      if (_collectionItemRatingModel.get(_key) == null) {
        _collectionItemRatingModel.put(_key, new ArrayList<ItemRatingModel>());
      }
      if (_collectionItemLatestModel.get(_key) == null) {
        _collectionItemLatestModel.put(_key, new ArrayList<ItemLatestModel>());
      }
      if (_collectionItemRecommendationModel.get(_key) == null) {
        _collectionItemRecommendationModel.put(_key, new ArrayList<ItemRecommendationModel>());
      }
      if (_collectionModuleModels.get(_key) == null) {
        _collectionModuleModels.put(_key, new ArrayList<ModuleDbModel>());
      }
      if (_collectionContentModels.get(_key) == null) {
        _collectionContentModels.put(_key, new ArrayList<ContentDbModel>());
      }
    }
    // Rewinds to before the first row so the second pass can start with moveToNext; without it the
    // build loop would see no rows.
    _cursor.moveToPosition(-1);
    // Each fetch runs its own query against one relation table and appends rows into the lists
    // registered above. Each call touches only its own map, so their order does not affect the
    // result.
    __fetchRelationshipitem_categoryAsItemCategoryDbModel(__db, _collectionCategoryIds);
    __fetchRelationshipitem_creatorAsItemCreatorDbModel(__db, _collectionCreatorIds);
    __fetchRelationshipitem_badgeAsItemBadgeDbModel(__db, _collectionBadgeIds);
    __fetchRelationshipitem_pricesAsPriceDbModel(__db, _collectionPriceModels);
    __fetchRelationshipfileAsFileDbModel(__db, _collectionFileModels);
    __fetchRelationshipitem_popularAsItemRatingModel(__db, _collectionItemRatingModel);
    __fetchRelationshipitem_latestAsItemLatestModel(__db, _collectionItemLatestModel);
    __fetchRelationshipitem_recommendationsAsItemRecommendationModel(__db, _collectionItemRecommendationModel);
    __fetchRelationshipmodulesAsModuleDbModel(__db, _collectionModuleModels);
    __fetchRelationshipcontentAsContentDbModel(__db, _collectionContentModels);
    // Second pass: one ItemModel per cursor row. A joined query that repeats an item yields
    // repeated ItemModels.
    final List<ItemModel> _result = new ArrayList<ItemModel>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final ItemModel _item = new ItemModel();
      final ItemDbModel _tmpItemDbModel;
      // When the id column is NULL no ItemDbModel is built and the model's item is set to null,
      // while the relation lists are still looked up by key.
      if (!_cursor.isNull(_cursorIndexOfId)) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        final String _tmpSubType;
        if (_cursor.isNull(_cursorIndexOfSubType)) {
          _tmpSubType = null;
        } else {
          _tmpSubType = _cursor.getString(_cursorIndexOfSubType);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final List<String> _tmpTags;
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfTags)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfTags);
        }
        // Text columns go back through the same converters used on write; a NULL column reaches
        // the converter as null.
        _tmpTags = __listToString.fromString(_tmp);
        final List<Integer> _tmpBadges;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfBadges)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfBadges);
        }
        _tmpBadges = __listOfIntToString.fromInt(_tmp_1);
        final boolean _tmpIsActive;
        final int _tmp_2;
        // Any non-zero integer reads as active, matching the 1 or 0 the bind methods write.
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
        _tmpIsActive = _tmp_2 != 0;
        final List<Integer> _tmpChildren;
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfChildren)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfChildren);
        }
        _tmpChildren = __listOfIntToString.fromInt(_tmp_3);
        final String _tmpExternal;
        if (_cursor.isNull(_cursorIndexOfExternal)) {
          _tmpExternal = null;
        } else {
          _tmpExternal = _cursor.getString(_cursorIndexOfExternal);
        }
        final List<ImageModel> _tmpImages;
        final String _tmp_4;
        if (_cursor.isNull(_cursorIndexOfImages)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getString(_cursorIndexOfImages);
        }
        // images and relatedItems are rebuilt by the converters that wrote them, so changing one
        // side's format breaks the other.
        _tmpImages = __imageListToString.fromString(_tmp_4);
        final List<RelatedItemModel> _tmpRelatedItems;
        final String _tmp_5;
        if (_cursor.isNull(_cursorIndexOfRelatedItems)) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _cursor.getString(_cursorIndexOfRelatedItems);
        }
        _tmpRelatedItems = __relatedItemListToString.fromString(_tmp_5);
        // Arguments follow the constructor order, which matches the insert column order for items.
        _tmpItemDbModel = new ItemDbModel(_tmpId,_tmpType,_tmpSubType,_tmpName,_tmpDescription,_tmpTags,_tmpBadges,_tmpIsActive,_tmpChildren,_tmpExternal,_tmpImages,_tmpRelatedItems);
      } else {
        _tmpItemDbModel = null;
      }
      _item.setItemDbModel(_tmpItemDbModel);
      // The key is read the same way as in the first pass, so it finds the list registered there.
      // The fallbacks below only create an empty list for a key that was not registered.
      final long _key = _cursor.getLong(_cursorIndexOfId);
      ArrayList<ItemCategoryDbModel> _tmpCategoryIds = _collectionCategoryIds.get(_key);
      if (_tmpCategoryIds == null) {
        _tmpCategoryIds = new ArrayList<ItemCategoryDbModel>();
      }
      // The list object is shared, not copied: two rows of the same item get the same ArrayList
      // instances, and changing one changes both.
      _item.setCategoryIds(_tmpCategoryIds);
      ArrayList<ItemCreatorDbModel> _tmpCreatorIds = _collectionCreatorIds.get(_key);
      if (_tmpCreatorIds == null) {
        _tmpCreatorIds = new ArrayList<ItemCreatorDbModel>();
      }
      _item.setCreatorIds(_tmpCreatorIds);
      ArrayList<ItemBadgeDbModel> _tmpBadgeIds = _collectionBadgeIds.get(_key);
      if (_tmpBadgeIds == null) {
        _tmpBadgeIds = new ArrayList<ItemBadgeDbModel>();
      }
      _item.setBadgeIds(_tmpBadgeIds);
      ArrayList<PriceDbModel> _tmpPriceModels = _collectionPriceModels.get(_key);
      if (_tmpPriceModels == null) {
        _tmpPriceModels = new ArrayList<PriceDbModel>();
      }
      // Prices come from the price fetch, not from the joined price columns, so every price row of
      // the item is included, not just the one on this cursor row.
      _item.setPriceModels(_tmpPriceModels);
      ArrayList<FileDbModel> _tmpFileModels = _collectionFileModels.get(_key);
      if (_tmpFileModels == null) {
        _tmpFileModels = new ArrayList<FileDbModel>();
      }
      _item.setFileModels(_tmpFileModels);
      ArrayList<ItemRatingModel> _tmpItemRatingModel = _collectionItemRatingModel.get(_key);
      if (_tmpItemRatingModel == null) {
        _tmpItemRatingModel = new ArrayList<ItemRatingModel>();
      }
      _item.setItemRatingModel(_tmpItemRatingModel);
      ArrayList<ItemLatestModel> _tmpItemLatestModel = _collectionItemLatestModel.get(_key);
      if (_tmpItemLatestModel == null) {
        _tmpItemLatestModel = new ArrayList<ItemLatestModel>();
      }
      _item.setItemLatestModel(_tmpItemLatestModel);
      ArrayList<ItemRecommendationModel> _tmpItemRecommendationModel = _collectionItemRecommendationModel.get(_key);
      if (_tmpItemRecommendationModel == null) {
        _tmpItemRecommendationModel = new ArrayList<ItemRecommendationModel>();
      }
      _item.setItemRecommendationModel(_tmpItemRecommendationModel);
      ArrayList<ModuleDbModel> _tmpModuleModels = _collectionModuleModels.get(_key);
      if (_tmpModuleModels == null) {
        _tmpModuleModels = new ArrayList<ModuleDbModel>();
      }
      _item.setModuleModels(_tmpModuleModels);
      ArrayList<ContentDbModel> _tmpContentModels = _collectionContentModels.get(_key);
      if (_tmpContentModels == null) {
        _tmpContentModels = new ArrayList<ContentDbModel>();
      }
      // contentModels is the last relation assigned. After it the ItemModel is complete and added
      // in cursor order.
      _item.setContentModels(_tmpContentModels);
      _result.add(_item);
    }
    return _result;
  }

  // Fills the category link lists for every key in the map, one IN query at a time.
  private static void __fetchRelationshipitem_categoryAsItemCategoryDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ItemCategoryDbModel>> _map) {
    // No keys means no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite caps bound parameters, so more keys than RoomDatabase.MAX_BIND_PARAMETER_CNT (999 in
    // Room) are split up. With 2100 keys the method calls itself with chunks of 999, 999 and 102,
    // and each chunk takes the single-query path.
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ItemCategoryDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ItemCategoryDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        // The chunk map shares its value lists with the full map, so rows added during a recursive
        // call land in the lists readItemModels hands out.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_categoryAsItemCategoryDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ItemCategoryDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk. When the key count is an exact multiple of the limit
      // nothing is left and no extra call is made.
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_categoryAsItemCategoryDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`itemId`,`categoryId` FROM `item_category` WHERE `itemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds keys in the map's ascending key order, as longs, to match the itemId column.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without an itemId column rows cannot be grouped, so the method returns and leaves the
      // lists as they are.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      while(_cursor.moveToNext()) {
        // Each row goes to its item's list by itemId; a row whose key is not in this map is
        // skipped.
        final ArrayList<ItemCategoryDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ItemCategoryDbModel _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpItemId;
          _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
          final long _tmpCategoryId;
          _tmpCategoryId = _cursor.getLong(_cursorIndexOfCategoryId);
          _item_1 = new ItemCategoryDbModel(_tmpId,_tmpItemId,_tmpCategoryId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor and returns the query to the pool on both normal and error paths.
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads item_creator link rows, not creator rows, grouped by itemId, with the same chunking as
  // the category fetch.
  private static void __fetchRelationshipitem_creatorAsItemCreatorDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ItemCreatorDbModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ItemCreatorDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ItemCreatorDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_creatorAsItemCreatorDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ItemCreatorDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_creatorAsItemCreatorDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`itemId`,`creatorId` FROM `item_creator` WHERE `itemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfCreatorId = CursorUtil.getColumnIndexOrThrow(_cursor, "creatorId");
      while(_cursor.moveToNext()) {
        // One item can collect several link rows, one per creator, in the order the query returns
        // them.
        final ArrayList<ItemCreatorDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ItemCreatorDbModel _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpItemId;
          _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
          final long _tmpCreatorId;
          _tmpCreatorId = _cursor.getLong(_cursorIndexOfCreatorId);
          _item_1 = new ItemCreatorDbModel(_tmpId,_tmpItemId,_tmpCreatorId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads item_badge link rows grouped by itemId. An item with no badges keeps the empty list made
  // in the first pass.
  private static void __fetchRelationshipitem_badgeAsItemBadgeDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ItemBadgeDbModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ItemBadgeDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ItemBadgeDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_badgeAsItemBadgeDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ItemBadgeDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_badgeAsItemBadgeDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`itemId`,`badgeId` FROM `item_badge` WHERE `itemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfBadgeId = CursorUtil.getColumnIndexOrThrow(_cursor, "badgeId");
      while(_cursor.moveToNext()) {
        final ArrayList<ItemBadgeDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ItemBadgeDbModel _item_1;
          final long _tmpId;
          _tmpId = _cursor.getLong(_cursorIndexOfId);
          final long _tmpItemId;
          _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
          final long _tmpBadgeId;
          _tmpBadgeId = _cursor.getLong(_cursorIndexOfBadgeId);
          _item_1 = new ItemBadgeDbModel(_tmpId,_tmpItemId,_tmpBadgeId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads every price row of each item, grouped by item_id. An item with several tiers gets
  // several PriceDbModel entries.
  private static void __fetchRelationshipitem_pricesAsPriceDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<PriceDbModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<PriceDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<PriceDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_pricesAsPriceDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<PriceDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_pricesAsPriceDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `google_id`,`priceTier`,`referencePrice`,`item_id`,`currency`,`id` FROM `item_prices` WHERE `item_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Here the grouping column is item_id, matching how the item_prices table names it.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "item_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfInAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
      final int _cursorIndexOfPriceTier = CursorUtil.getColumnIndexOrThrow(_cursor, "priceTier");
      final int _cursorIndexOfReferencePrice = CursorUtil.getColumnIndexOrThrow(_cursor, "referencePrice");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfCurrency = CursorUtil.getColumnIndexOrThrow(_cursor, "currency");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      while(_cursor.moveToNext()) {
        final ArrayList<PriceDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final PriceDbModel _item_1;
          final String _tmpInAppId;
          if (_cursor.isNull(_cursorIndexOfInAppId)) {
            _tmpInAppId = null;
          } else {
            _tmpInAppId = _cursor.getString(_cursorIndexOfInAppId);
          }
          final int _tmpPriceTier;
          _tmpPriceTier = _cursor.getInt(_cursorIndexOfPriceTier);
          final double _tmpReferencePrice;
          _tmpReferencePrice = _cursor.getDouble(_cursorIndexOfReferencePrice);
          final int _tmpItemId;
          // item_id and id are read as ints here, while the link fetches read their ids as longs.
          _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
          final String _tmpCurrency;
          if (_cursor.isNull(_cursorIndexOfCurrency)) {
            _tmpCurrency = null;
          } else {
            _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
          }
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item_1 = new PriceDbModel(_tmpInAppId,_tmpPriceTier,_tmpReferencePrice,_tmpItemId,_tmpCurrency,_tmpId);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads files grouped by itemId, covering all of the item's content rows at once; contentId on
  // each file tells which content it belongs to.
  private static void __fetchRelationshipfileAsFileDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<FileDbModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<FileDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<FileDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipfileAsFileDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<FileDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipfileAsFileDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`itemId`,`type`,`isSecured`,`size`,`width`,`height`,`duration`,`name`,`title`,`contentId`,`downloadLink` FROM `file` WHERE `itemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfIsSecured = CursorUtil.getColumnIndexOrThrow(_cursor, "isSecured");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
      final int _cursorIndexOfDownloadLink = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadLink");
      while(_cursor.moveToNext()) {
        final ArrayList<FileDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final FileDbModel _item_1;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpItemId;
          _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
          final String _tmpType;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          final boolean _tmpIsSecured;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsSecured);
          // Any non-zero isSecured value reads as true.
          _tmpIsSecured = _tmp != 0;
          final long _tmpSize;
          _tmpSize = _cursor.getLong(_cursorIndexOfSize);
          final int _tmpWidth;
          _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
          final int _tmpHeight;
          _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
          final float _tmpDuration;
          // duration was written as a double and is read with getFloat into the model's float
          // field.
          _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
          final String _tmpName;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final int _tmpContentId;
          _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
          final String _tmpDownloadLink;
          if (_cursor.isNull(_cursorIndexOfDownloadLink)) {
            _tmpDownloadLink = null;
          } else {
            _tmpDownloadLink = _cursor.getString(_cursorIndexOfDownloadLink);
          }
          _item_1 = new FileDbModel(_tmpId,_tmpItemId,_tmpType,_tmpIsSecured,_tmpSize,_tmpWidth,_tmpHeight,_tmpDuration,_tmpName,_tmpTitle,_tmpContentId,_tmpDownloadLink);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads item_popular rows by item_id. Each row becomes an ItemRatingModel with item_id as its
  // book id; an item absent from the table ends with an empty list.
  private static void __fetchRelationshipitem_popularAsItemRatingModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ItemRatingModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ItemRatingModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ItemRatingModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_popularAsItemRatingModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ItemRatingModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_popularAsItemRatingModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `item_id`,`order` FROM `item_popular` WHERE `item_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "item_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfBookId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      while(_cursor.moveToNext()) {
        final ArrayList<ItemRatingModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ItemRatingModel _item_1;
          final long _tmpBookId;
          _tmpBookId = _cursor.getLong(_cursorIndexOfBookId);
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          _item_1 = new ItemRatingModel(_tmpBookId,_tmpOrder);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads item_latest rows by item_id. Any number of rows found for an item is kept in its list.
  private static void __fetchRelationshipitem_latestAsItemLatestModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ItemLatestModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ItemLatestModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ItemLatestModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_latestAsItemLatestModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ItemLatestModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_latestAsItemLatestModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `item_id`,`order` FROM `item_latest` WHERE `item_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "item_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      while(_cursor.moveToNext()) {
        final ArrayList<ItemLatestModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ItemLatestModel _item_1;
          final long _tmpItemId;
          _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          _item_1 = new ItemLatestModel(_tmpItemId,_tmpOrder);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads item_recommendations rows by item_id into the recommendation list of each item.
  private static void __fetchRelationshipitem_recommendationsAsItemRecommendationModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ItemRecommendationModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ItemRecommendationModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ItemRecommendationModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipitem_recommendationsAsItemRecommendationModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ItemRecommendationModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipitem_recommendationsAsItemRecommendationModel(__db, _tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `item_id`,`order` FROM `item_recommendations` WHERE `item_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "item_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
      while(_cursor.moveToNext()) {
        final ArrayList<ItemRecommendationModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ItemRecommendationModel _item_1;
          final long _tmpItemId;
          _tmpItemId = _cursor.getLong(_cursorIndexOfItemId);
          final int _tmpOrder;
          _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
          _item_1 = new ItemRecommendationModel(_tmpItemId,_tmpOrder);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads modules grouped by item_id. The converter for contentIds is created only on the
  // single-query path, after any chunking.
  private static void __fetchRelationshipmodulesAsModuleDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ModuleDbModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ModuleDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ModuleDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipmodulesAsModuleDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ModuleDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipmodulesAsModuleDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    final ListOfIntToString __listOfIntToString = new ListOfIntToString();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`item_id`,`sort`,`title`,`description`,`contentIds` FROM `modules` WHERE `item_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "item_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfContentIds = CursorUtil.getColumnIndexOrThrow(_cursor, "contentIds");
      while(_cursor.moveToNext()) {
        final ArrayList<ModuleDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ModuleDbModel _item_1;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpItemId;
          _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
          final int _tmpSort;
          _tmpSort = _cursor.getInt(_cursorIndexOfSort);
          final String _tmpTitle;
          if (_cursor.isNull(_cursorIndexOfTitle)) {
            _tmpTitle = null;
          } else {
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
          }
          final String _tmpDescription;
          if (_cursor.isNull(_cursorIndexOfDescription)) {
            _tmpDescription = null;
          } else {
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
          }
          final List<Integer> _tmpContentIds;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfContentIds)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfContentIds);
          }
          // A NULL contentIds column reaches fromInt as null.
          _tmpContentIds = __listOfIntToString.fromInt(_tmp);
          _item_1 = new ModuleDbModel(_tmpId,_tmpItemId,_tmpSort,_tmpTitle,_tmpDescription,_tmpContentIds);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }

  // Loads content rows grouped by itemId. Each row carries its moduleId, so callers can match
  // content to the modules fetched alongside.
  private static void __fetchRelationshipcontentAsContentDbModel(final RoomDatabase __db,
      final LongSparseArray<ArrayList<ContentDbModel>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ContentDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while(_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if(_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipcontentAsContentDbModel(__db, _tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ContentDbModel>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if(_tmpIndex > 0) {
        __fetchRelationshipcontentAsContentDbModel(__db, _tmpInnerMap);
      }
      return;
    }
    final ListOfIntToString __listOfIntToString = new ListOfIntToString();
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`itemId`,`moduleId`,`sort`,`title`,`duration`,`fileIds` FROM `content` WHERE `itemId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "itemId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "itemId");
      final int _cursorIndexOfModuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "moduleId");
      final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFileIds = CursorUtil.getColumnIndexOrThrow(_cursor, "fileIds");
      while(_cursor.moveToNext()) {
        final ArrayList<ContentDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ContentDbModel _item_1;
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
          // duration is narrowed back to float, as in the file fetch.
          _tmpDuration = _cursor.getFloat(_cursorIndexOfDuration);
          final List<Integer> _tmpFileIds;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfFileIds)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfFileIds);
          }
          // fileIds is rebuilt by the same converter that stored it on insert.
          _tmpFileIds = __listOfIntToString.fromInt(_tmp);
          _item_1 = new ContentDbModel(_tmpId,_tmpItemId,_tmpModuleId,_tmpSort,_tmpTitle,_tmpDuration,_tmpFileIds);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
      _stmt.release();
    }
  }
}
