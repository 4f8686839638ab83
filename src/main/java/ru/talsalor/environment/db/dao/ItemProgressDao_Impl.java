/*
 * Stores and reads progress rows in two SQLite tables through Room: `progress`, keyed by item_id,
 * and `progress_content`, whose rows point at a progress row through item_id. Single-row inserts
 * and updates go through statement adapters built once in the constructor, and each one runs in
 * its own transaction. The three queries return RxJava Observables that run again whenever either
 * table changes. Each run reads the matching progress rows and collects their item ids. It then
 * loads every linked content row with one IN query, split into batches past the bind limit, and
 * pairs each progress row with its list.
 */
package ru.talsalor.environment.db.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.talsalor.data.model.db.ContentProgressDbModel;
import ru.talsalor.data.model.db.ItemProgressDbModel;
import ru.talsalor.data.model.db.JointItemProgressDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ItemProgressDao_Impl implements ItemProgressDao {
  // Database that every adapter, transaction and query in this class runs against; the constructor
  // binds the adapters below to it.
  private final RoomDatabase __db;

  // Writes `progress` with INSERT OR IGNORE, so a row that would break a key or unique constraint
  // is skipped instead of raising an error.
  private final EntityInsertionAdapter<ItemProgressDbModel> __insertionAdapterOfItemProgressDbModel;

  // Same OR IGNORE insert for `progress_content`; a conflicting row is skipped and leaves the
  // stored one untouched.
  private final EntityInsertionAdapter<ContentProgressDbModel> __insertionAdapterOfContentProgressDbModel;

  // UPDATE OR ABORT on `progress` that finds the row by the model's item_id; a constraint
  // violation aborts the statement and throws.
  private final EntityDeletionOrUpdateAdapter<ItemProgressDbModel> __updateAdapterOfItemProgressDbModel;

  // UPDATE OR ABORT on `progress_content` that finds the row by the model's content_id.
  private final EntityDeletionOrUpdateAdapter<ContentProgressDbModel> __updateAdapterOfContentProgressDbModel;


  // Builds all four adapters once, and each one reuses its compiled statement across calls. Bind
  // indexes are positional, so they must follow the column order written in each createQuery
  // string.
  public ItemProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfItemProgressDbModel = new EntityInsertionAdapter<ItemProgressDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `progress` (`item_id`,`item_type`,`percent`,`location`,`chapter`,`cfi`,`updated_at`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemProgressDbModel value) {
        stmt.bindLong(1, value.getItemId());
        // Nullable text columns need bindNull, because SupportSQLiteStatement.bindString rejects a
        // null value.
        if (value.getItemType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemType());
        }
        // percent and location are bound as REAL values, while chapter and updated_at are bound as
        // INTEGER values.
        stmt.bindDouble(3, value.getPercent());
        stmt.bindDouble(4, value.getLocation());
        stmt.bindLong(5, value.getChapter());
        if (value.getCfi() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCfi());
        }
        stmt.bindLong(7, value.getUpdatedAt());
      }
    };
    this.__insertionAdapterOfContentProgressDbModel = new EntityInsertionAdapter<ContentProgressDbModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `progress_content` (`content_id`,`item_id`,`percent`,`updated_at`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentProgressDbModel value) {
        // Every field here is numeric and non-null, so no null branches are needed.
        stmt.bindLong(1, value.getContentId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindDouble(3, value.getPercent());
        stmt.bindLong(4, value.getUpdatedAt());
      }
    };
    this.__updateAdapterOfItemProgressDbModel = new EntityDeletionOrUpdateAdapter<ItemProgressDbModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `progress` SET `item_id` = ?,`item_type` = ?,`percent` = ?,`location` = ?,`chapter` = ?,`cfi` = ?,`updated_at` = ? WHERE `item_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemProgressDbModel value) {
        // Parameters 1 to 7 set every column, including item_id to its own value. If the model's
        // item_id matches no row, nothing changes and handle returns 0.
        stmt.bindLong(1, value.getItemId());
        if (value.getItemType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemType());
        }
        stmt.bindDouble(3, value.getPercent());
        stmt.bindDouble(4, value.getLocation());
        stmt.bindLong(5, value.getChapter());
        if (value.getCfi() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCfi());
        }
        stmt.bindLong(7, value.getUpdatedAt());
        // The WHERE key repeats parameter 1, so a row can only be found by its current item_id; it
        // cannot be renamed through this adapter.
        stmt.bindLong(8, value.getItemId());
      }
    };
    this.__updateAdapterOfContentProgressDbModel = new EntityDeletionOrUpdateAdapter<ContentProgressDbModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `progress_content` SET `content_id` = ?,`item_id` = ?,`percent` = ?,`updated_at` = ? WHERE `content_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContentProgressDbModel value) {
        stmt.bindLong(1, value.getContentId());
        stmt.bindLong(2, value.getItemId());
        stmt.bindDouble(3, value.getPercent());
        stmt.bindLong(4, value.getUpdatedAt());
        // The WHERE key repeats content_id, so it works the same way as the item_id update above.
        stmt.bindLong(5, value.getContentId());
      }
    };
  }

  // Returns the new row id. SupportSQLiteStatement.executeInsert returns -1 when no row was
  // inserted, which covers the case where OR IGNORE skipped the row.
  // assertNotSuspendingTransaction makes the blocking call refuse to run inside a suspending Room
  // transaction.
  @Override
  public long insertItemProgress(final ItemProgressDbModel itemProgressModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfItemProgressDbModel.insertAndReturnId(itemProgressModel);
      // Success is marked only after the insert returns. If it throws, endTransaction in the
      // finally block rolls back, so a failed insert leaves nothing behind.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertContentProgress(final ContentProgressDbModel contentProgressModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same single-insert transaction as above, but for a content row.
      long _result = __insertionAdapterOfContentProgressDbModel.insertAndReturnId(contentProgressModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the number of rows the UPDATE changed: 1 when a row with this item_id exists and 0
  // when none does. The accumulator is 0 plus a single handle call.
  @Override
  public int updateItemProgress(final ItemProgressDbModel itemProgressModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      _total += __updateAdapterOfItemProgressDbModel.handle(itemProgressModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateContentProgress(final ContentProgressDbModel contentProgressModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // Counts rows changed for the matching content_id; 0 means the id was not found.
      _total += __updateAdapterOfContentProgressDbModel.handle(contentProgressModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the interface's default upsertItemProgress body inside one transaction, so any writes it
  // makes on this database commit together or roll back together. Unlike the single-row writes, it
  // makes no assertNotSuspendingTransaction check.
  @Override
  public void upsertItemProgress(final List<JointItemProgressDbModel> progressList) {
    __db.beginTransaction();
    try {
      ItemProgressDao.DefaultImpls.upsertItemProgress(ItemProgressDao_Impl.this, progressList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired and bound once and then reused by every run of the Callable. RxRoom
  // emits a new list after each change to `progress` or `progress_content`, because both table
  // names are passed as watched tables.
  @Override
  public Observable<List<JointItemProgressDbModel>> getProgressForItem(final int itemId) {
    final String _sql = "select * from progress where item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // The true flag asks for a transactional query. The Callable opens that transaction itself, so
    // the progress read and the content read see the same snapshot.
    return RxRoom.createObservable(__db, true, new String[]{"progress_content","progress"}, new Callable<List<JointItemProgressDbModel>>() {
      @Override
      public List<JointItemProgressDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Column indexes are looked up by name once per run; a missing column throws before
            // any row is read.
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
            final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter");
            final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // First pass: one empty list per distinct item_id, so the relation loader can fill
            // them all with a single query. Example: rows with ids 5, 5 and 8 give the keys {5,
            // 8}.
            final LongSparseArray<ArrayList<ContentProgressDbModel>> _collectionItemContentProgress = new LongSparseArray<ArrayList<ContentProgressDbModel>>();
            while (_cursor.moveToNext()) {
              final long _key = _cursor.getLong(_cursorIndexOfItemId);
              ArrayList<ContentProgressDbModel> _tmpRelation = _collectionItemContentProgress.get(_key);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<ContentProgressDbModel>();
                _collectionItemContentProgress.put(_key, _tmpRelation);
              }
            }
            // Rewinds to before the first row, so the second pass sees every row again.
            _cursor.moveToPosition(-1);
            // Fills the lists in _collectionItemContentProgress in place; no new map is returned.
            __fetchRelationshipprogressContentAsruTalsalorDataModelDbContentProgressDbModel(_collectionItemContentProgress);
            // Capacity equals the row count, because each cursor row becomes exactly one result
            // entry.
            final List<JointItemProgressDbModel> _result = new ArrayList<JointItemProgressDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final JointItemProgressDbModel _item;
              final ItemProgressDbModel _tmpItemProgress;
              // The progress part is built only if at least one column is non-null. A row with
              // every column null gives an entry whose progress is null but which still has a
              // content list.
              if (!(_cursor.isNull(_cursorIndexOfItemId) && _cursor.isNull(_cursorIndexOfItemType) && _cursor.isNull(_cursorIndexOfPercent) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfChapter) && _cursor.isNull(_cursorIndexOfCfi) && _cursor.isNull(_cursorIndexOfUpdatedAt))) {
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                final String _tmpItemType;
                if (_cursor.isNull(_cursorIndexOfItemType)) {
                  _tmpItemType = null;
                } else {
                  _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
                }
                final double _tmpPercent;
                _tmpPercent = _cursor.getDouble(_cursorIndexOfPercent);
                final double _tmpLocation;
                _tmpLocation = _cursor.getDouble(_cursorIndexOfLocation);
                final int _tmpChapter;
                _tmpChapter = _cursor.getInt(_cursorIndexOfChapter);
                final String _tmpCfi;
                if (_cursor.isNull(_cursorIndexOfCfi)) {
                  _tmpCfi = null;
                } else {
                  _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
                }
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _tmpItemProgress = new ItemProgressDbModel(_tmpItemId,_tmpItemType,_tmpPercent,_tmpLocation,_tmpChapter,_tmpCfi,_tmpUpdatedAt);
              }  else  {
                _tmpItemProgress = null;
              }
              // Uses the same getLong key as the first pass. The empty-list fallback means the
              // content list passed to the joint model is never null.
              ArrayList<ContentProgressDbModel> _tmpContentProgress = _collectionItemContentProgress.get(_cursor.getLong(_cursorIndexOfItemId));
              if (_tmpContentProgress == null) {
                _tmpContentProgress = new ArrayList<ContentProgressDbModel>();
              }
              _item = new JointItemProgressDbModel(_tmpItemProgress,_tmpContentProgress);
              _result.add(_item);
            }
            // Marks success just before returning, so the read transaction commits. The cursor
            // closes before endTransaction runs.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the shared statement to Room's pool only when the Callable is garbage-collected,
      // because every run needs it to stay bound.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Shapes results exactly like getProgressForItem; the parameter is matched against
  // progress.item_id.
  @Override
  public Observable<List<JointItemProgressDbModel>> getProgressForContent(final int itemId) {
    final String _sql = "select * from progress where item_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // Watches both tables, so a content-only write also triggers a new emission.
    return RxRoom.createObservable(__db, true, new String[]{"progress_content","progress"}, new Callable<List<JointItemProgressDbModel>>() {
      @Override
      public List<JointItemProgressDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
            final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter");
            final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // Groups rows by item_id the same way as the first pass above, so one relation query
            // serves all rows.
            final LongSparseArray<ArrayList<ContentProgressDbModel>> _collectionItemContentProgress = new LongSparseArray<ArrayList<ContentProgressDbModel>>();
            while (_cursor.moveToNext()) {
              final long _key = _cursor.getLong(_cursorIndexOfItemId);
              ArrayList<ContentProgressDbModel> _tmpRelation = _collectionItemContentProgress.get(_key);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<ContentProgressDbModel>();
                _collectionItemContentProgress.put(_key, _tmpRelation);
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipprogressContentAsruTalsalorDataModelDbContentProgressDbModel(_collectionItemContentProgress);
            final List<JointItemProgressDbModel> _result = new ArrayList<JointItemProgressDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final JointItemProgressDbModel _item;
              final ItemProgressDbModel _tmpItemProgress;
              // An all-null row again yields a null progress together with its content list.
              if (!(_cursor.isNull(_cursorIndexOfItemId) && _cursor.isNull(_cursorIndexOfItemType) && _cursor.isNull(_cursorIndexOfPercent) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfChapter) && _cursor.isNull(_cursorIndexOfCfi) && _cursor.isNull(_cursorIndexOfUpdatedAt))) {
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                final String _tmpItemType;
                if (_cursor.isNull(_cursorIndexOfItemType)) {
                  _tmpItemType = null;
                } else {
                  _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
                }
                final double _tmpPercent;
                _tmpPercent = _cursor.getDouble(_cursorIndexOfPercent);
                final double _tmpLocation;
                _tmpLocation = _cursor.getDouble(_cursorIndexOfLocation);
                final int _tmpChapter;
                _tmpChapter = _cursor.getInt(_cursorIndexOfChapter);
                final String _tmpCfi;
                if (_cursor.isNull(_cursorIndexOfCfi)) {
                  _tmpCfi = null;
                } else {
                  _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
                }
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _tmpItemProgress = new ItemProgressDbModel(_tmpItemId,_tmpItemType,_tmpPercent,_tmpLocation,_tmpChapter,_tmpCfi,_tmpUpdatedAt);
              }  else  {
                _tmpItemProgress = null;
              }
              // The fallback keeps the content list non-null for every entry.
              ArrayList<ContentProgressDbModel> _tmpContentProgress = _collectionItemContentProgress.get(_cursor.getLong(_cursorIndexOfItemId));
              if (_tmpContentProgress == null) {
                _tmpContentProgress = new ArrayList<ContentProgressDbModel>();
              }
              _item = new JointItemProgressDbModel(_tmpItemProgress,_tmpContentProgress);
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
        // Releases the statement back to the pool only when the Callable is collected.
        _statement.release();
      }
    });
  }

  // Emits every `progress` row with its content rows. The statement takes zero arguments, and the
  // relation loader receives every distinct item_id in the table.
  @Override
  public Observable<List<JointItemProgressDbModel>> getAllProgress() {
    final String _sql = "select * from progress";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any insert, update or delete on either watched table causes the whole table to be read
    // again.
    return RxRoom.createObservable(__db, true, new String[]{"progress_content","progress"}, new Callable<List<JointItemProgressDbModel>>() {
      @Override
      public List<JointItemProgressDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfItemType = CursorUtil.getColumnIndexOrThrow(_cursor, "item_type");
            final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
            final int _cursorIndexOfChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter");
            final int _cursorIndexOfCfi = CursorUtil.getColumnIndexOrThrow(_cursor, "cfi");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
            // With more than the bind limit of distinct ids, the loader below splits the lookup
            // into batches.
            final LongSparseArray<ArrayList<ContentProgressDbModel>> _collectionItemContentProgress = new LongSparseArray<ArrayList<ContentProgressDbModel>>();
            while (_cursor.moveToNext()) {
              final long _key = _cursor.getLong(_cursorIndexOfItemId);
              ArrayList<ContentProgressDbModel> _tmpRelation = _collectionItemContentProgress.get(_key);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<ContentProgressDbModel>();
                _collectionItemContentProgress.put(_key, _tmpRelation);
              }
            }
            // Rewinds so that the object-building pass starts from the first row.
            _cursor.moveToPosition(-1);
            __fetchRelationshipprogressContentAsruTalsalorDataModelDbContentProgressDbModel(_collectionItemContentProgress);
            final List<JointItemProgressDbModel> _result = new ArrayList<JointItemProgressDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final JointItemProgressDbModel _item;
              final ItemProgressDbModel _tmpItemProgress;
              if (!(_cursor.isNull(_cursorIndexOfItemId) && _cursor.isNull(_cursorIndexOfItemType) && _cursor.isNull(_cursorIndexOfPercent) && _cursor.isNull(_cursorIndexOfLocation) && _cursor.isNull(_cursorIndexOfChapter) && _cursor.isNull(_cursorIndexOfCfi) && _cursor.isNull(_cursorIndexOfUpdatedAt))) {
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                final String _tmpItemType;
                if (_cursor.isNull(_cursorIndexOfItemType)) {
                  _tmpItemType = null;
                } else {
                  _tmpItemType = _cursor.getString(_cursorIndexOfItemType);
                }
                final double _tmpPercent;
                _tmpPercent = _cursor.getDouble(_cursorIndexOfPercent);
                final double _tmpLocation;
                _tmpLocation = _cursor.getDouble(_cursorIndexOfLocation);
                final int _tmpChapter;
                _tmpChapter = _cursor.getInt(_cursorIndexOfChapter);
                final String _tmpCfi;
                if (_cursor.isNull(_cursorIndexOfCfi)) {
                  _tmpCfi = null;
                } else {
                  _tmpCfi = _cursor.getString(_cursorIndexOfCfi);
                }
                final long _tmpUpdatedAt;
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                _tmpItemProgress = new ItemProgressDbModel(_tmpItemId,_tmpItemType,_tmpPercent,_tmpLocation,_tmpChapter,_tmpCfi,_tmpUpdatedAt);
              }  else  {
                _tmpItemProgress = null;
              }
              // Item ids with no content rows still get an empty list, never null.
              ArrayList<ContentProgressDbModel> _tmpContentProgress = _collectionItemContentProgress.get(_cursor.getLong(_cursorIndexOfItemId));
              if (_tmpContentProgress == null) {
                _tmpContentProgress = new ArrayList<ContentProgressDbModel>();
              }
              _item = new JointItemProgressDbModel(_tmpItemProgress,_tmpContentProgress);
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
        // Statement release is tied to the Callable's lifetime, as in the other queries.
        _statement.release();
      }
    });
  }

  // Returns an empty list because none of this DAO's queries needs a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }

  // Appends to each list in _map the `progress_content` rows whose item_id equals that list's key.
  // The lists are filled in place, and keys with no content rows keep their empty list.
  private void __fetchRelationshipprogressContentAsruTalsalorDataModelDbContentProgressDbModel(
      final LongSparseArray<ArrayList<ContentProgressDbModel>> _map) {
    // With no keys there is nothing to look up, so no query runs.
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, except query fails
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Splits the keys into chunks of 999, and each chunk goes through a recursive call. The
      // chunk maps hold the same list objects as _map, so rows found for a chunk land in the
      // caller's lists. Example: 2,500 keys run as chunks of 999, 999 and 502.
      LongSparseArray<ArrayList<ContentProgressDbModel>> _tmpInnerMap = new LongSparseArray<ArrayList<ContentProgressDbModel>>(999);
      int _mapIndex = 0;
      int _tmpIndex = 0;
      while(_mapIndex < _map.size()) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is flushed at once, and a new empty chunk map replaces it.
        if(_tmpIndex == 999) {
          __fetchRelationshipprogressContentAsruTalsalorDataModelDbContentProgressDbModel(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ContentProgressDbModel>>(999);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk; with 2,500 keys this handles the final 502.
      if(_tmpIndex > 0) {
        __fetchRelationshipprogressContentAsruTalsalorDataModelDbContentProgressDbModel(_tmpInnerMap);
      }
      return;
    }
    // Builds one placeholder per key. Example: three keys give "WHERE `item_id` IN (?,?,?)".
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `content_id`,`item_id`,`percent`,`updated_at` FROM `progress_content` WHERE `item_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite parameter indexes start at 1, so key i binds at index i + 1, in map order.
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
        long _item = _map.keyAt(i);
        _stmt.bindLong(_argIndex, _item);
        _argIndex++;
    }
    // The cursor is not copied and has no cancellation signal; the finally block closes it on
    // every path.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "item_id");
      // If the result has no item_id column, the method returns with the lists unchanged.
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "content_id");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(_cursor, "percent");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_at");
      while(_cursor.moveToNext()) {
        // Finds the target list by the row's item_id; a row whose id is not a key is skipped.
        final ArrayList<ContentProgressDbModel> _tmpRelation = _map.get(_cursor.getLong(_itemKeyIndex));
        if (_tmpRelation != null) {
          final ContentProgressDbModel _item_1;
          final int _tmpContentId;
          _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
          final int _tmpItemId;
          _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
          final double _tmpPercent;
          _tmpPercent = _cursor.getDouble(_cursorIndexOfPercent);
          final long _tmpUpdatedAt;
          _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
          // Rows are appended in cursor order, and the query has no ORDER BY clause.
          _item_1 = new ContentProgressDbModel(_tmpContentId,_tmpItemId,_tmpPercent,_tmpUpdatedAt);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
