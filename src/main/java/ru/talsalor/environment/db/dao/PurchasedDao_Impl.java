/*
 * Keeps the `purchased_items` table and serves paged, type-filtered views of it through Room.
 * Writes go through an INSERT OR IGNORE adapter, an UPDATE adapter matched on `google_id`, and two
 * reusable DELETE statements, each in its own transaction, while the list upsert runs the
 * interface's default body inside one transaction. The four boolean flags are stored as 1 or 0 and
 * read back with any nonzero value meaning true. Observable reads re-query whenever the table
 * changes, and Single reads query once per subscription. The paged reads build their SQL at call
 * time, because the number of type placeholders depends on the list passed in.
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

import ru.talsalor.data.model.db.PurchasedItemModel;

/**
 * Every read maps its rows through the same column-by-name loop. Adding or renaming a column means
 * changing the insert, the update and each of those loops together.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchasedDao_Impl implements PurchasedDao {
  // Database shared by every statement here; its invalidation tracker is what makes the Observable
  // reads re-run.
  private final RoomDatabase __db;

  // INSERT OR IGNORE adapter: a row whose key already exists is kept as it was and the new values
  // are dropped.
  private final EntityInsertionAdapter<PurchasedItemModel> __insertionAdapterOfPurchasedItemModel;

  // UPDATE adapter that finds its row by google_id.
  private final EntityDeletionOrUpdateAdapter<PurchasedItemModel> __updateAdapterOfPurchasedItemModel;

  // Reusable DELETE of every row in the table.
  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  // Reusable DELETE by item_id; it removes every row carrying that item id, not just one.
  private final SharedSQLiteStatement __preparedStmtOfRemoveItem;

  public PurchasedDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPurchasedItemModel = new EntityInsertionAdapter<PurchasedItemModel>(__db) {
      @Override
      public String createQuery() {
        // Seven columns and no separate id column; bind() fills slots 1 to 7 in this order.
        return "INSERT OR IGNORE INTO `purchased_items` (`google_id`,`item_id`,`verified`,`archived`,`type`,`willBeDeleted`,`pending`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchasedItemModel value) {
        if (value.getGoogleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGoogleId());
        }
        stmt.bindLong(2, value.getItemId());
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; the reads turn them back with
        // != 0.
        _tmp = value.getVerified() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getArchived() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        final int _tmp_2;
        _tmp_2 = value.getWillBeDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getPending() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
      }
    };
    this.__updateAdapterOfPurchasedItemModel = new EntityDeletionOrUpdateAdapter<PurchasedItemModel>(__db) {
      @Override
      public String createQuery() {
        // WHERE matches google_id while SET writes google_id from the same value, so the row keeps
        // its key. A null google id binds NULL in slot 8, matches no row, and the update returns
        // 0.
        return "UPDATE OR ABORT `purchased_items` SET `google_id` = ?,`item_id` = ?,`verified` = ?,`archived` = ?,`type` = ?,`willBeDeleted` = ?,`pending` = ? WHERE `google_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PurchasedItemModel value) {
        if (value.getGoogleId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getGoogleId());
        }
        stmt.bindLong(2, value.getItemId());
        final int _tmp;
        _tmp = value.getVerified() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getArchived() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.getType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getType());
        }
        final int _tmp_2;
        _tmp_2 = value.getWillBeDeleted() ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.getPending() ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        // Slot 8 repeats the google id for the WHERE clause, with the same null handling as slot
        // 1.
        if (value.getGoogleId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getGoogleId());
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchased_items";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchased_items WHERE item_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void upsert(final List<PurchasedItemModel> purchasedItems) {
    // Runs the interface's default upsert inside one transaction; if it throws, nothing it wrote
    // is kept.
    __db.beginTransaction();
    try {
      // The default body receives this DAO; any insert or update it makes on it opens a nested
      // transaction that joins this one.
      PurchasedDao.DefaultImpls.upsert(PurchasedDao_Impl.this, purchasedItems);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(final PurchasedItemModel purchasedItem) {
    // Throws if called from inside a suspending Room transaction, where this blocking write must
    // not run.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id, or -1 when the row is ignored because its key already exists.
      final long _result = __insertionAdapterOfPurchasedItemModel.insertAndReturnId(purchasedItem);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final PurchasedItemModel purchasedItem) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the changed-row count from the update; 0 means no row had that google_id.
      _total +=__updateAdapterOfPurchasedItemModel.handle(purchasedItem);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Observable<List<PurchasedItemModel>> getNotArchivedItems(final int limit, final int offset, final List<String> types) {
    // The SQL is built on each call because the IN list needs one placeholder for each entry in
    // types.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Only rows whose archived flag was stored as false (0) qualify.
    _stringBuilder.append("SELECT purchased_items.* FROM purchased_items WHERE purchased_items.archived = 0 AND purchased_items.type IN (");
    final int _inputSize = types.size();
    // Appends types.size() comma-separated placeholders. For example, two types give `IN (?,?)`.
    // An empty list gives `IN ()`, which SQLite accepts and which matches no row, so the page is
    // empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Rows are sorted newest item_id first, and LIMIT and OFFSET then cut the page. For example,
    // limit 20 and offset 40 skip the first 40 sorted rows and return up to the next 20.
    _stringBuilder.append(") ORDER BY purchased_items.item_id DESC LIMIT ? OFFSET ?");
    final String _sql = _stringBuilder.toString();
    // Total arguments are the type entries plus limit and offset: two types give 4 arguments.
    final int _argCount = 2 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Types fill slots 1 to n in list order; a null entry is bound as NULL, which IN never
    // matches.
    for (String _item : types) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Limit and offset take the last two slots after the types. With two types, limit goes into
    // slot 3 and offset into slot 4, matching the order of the placeholders in the SQL.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    // Re-runs whenever `purchased_items` changes, with the same types, limit and offset bound
    // above; another page needs another call.
    return RxRoom.createObservable(__db, false, new String[]{"purchased_items"}, new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        // Opens a fresh cursor for each run and closes it in finally, even if mapping throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name once per run; a missing column throws before any
          // row is read.
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          // Sized to the row count, so an empty page gives an empty list, never null.
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            // Any nonzero integer reads as true; only 0 reads as false.
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            // Argument order is googleId, itemId, verified, archived, type, willBeDeleted,
            // pending, the same order the insert binds its columns.
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the shared query once the callable is collected; until then every re-run reuses
      // its bindings.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Observable<List<PurchasedItemModel>> getArchivedItems(final int limit, final int offset, final List<String> types) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Same build, binding and mapping as the non-archived page, but only rows with archived = 1
    // qualify; the write adapters store true as exactly 1.
    _stringBuilder.append("SELECT purchased_items.* FROM purchased_items WHERE purchased_items.archived = 1 AND purchased_items.type IN (");
    final int _inputSize = types.size();
    // The placeholder count again equals types.size(), and an empty list matches nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY purchased_items.item_id DESC LIMIT ? OFFSET ?");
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
    // Limit and offset follow the n type slots, taking slots n+1 and n+2.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    // Re-emits the archived page whenever the table changes, reusing the bindings made above.
    return RxRoom.createObservable(__db, false, new String[]{"purchased_items"}, new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          // Each run starts a new list, so an emission never carries rows left over from an
          // earlier run.
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            // Same constructor order as the other reads.
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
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
  public Observable<List<PurchasedItemModel>> getAllPurchasedItems(final int limit, final int offset, final List<String> types) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // There is no archived filter here, so archived and non-archived rows of the given types are
    // paged together in one item_id order.
    _stringBuilder.append("SELECT purchased_items.* FROM purchased_items WHERE purchased_items.type IN (");
    final int _inputSize = types.size();
    // One placeholder per type; an empty list leaves `IN ()` and the page is empty.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY purchased_items.item_id DESC LIMIT ? OFFSET ?");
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
    // Same slot layout as the other paged reads: n type slots, then limit, then offset.
    _argIndex = 1 + _inputSize;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2 + _inputSize;
    _statement.bindLong(_argIndex, offset);
    // Re-runs on any change to `purchased_items`, including changes to rows outside the current
    // page.
    return RxRoom.createObservable(__db, false, new String[]{"purchased_items"}, new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        // The cursor is closed in the finally below whether or not the mapping succeeds.
        try {
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            // Flags were decoded above from their integer columns before the object is built.
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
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
  public Single<List<PurchasedItemModel>> getPurchasedItemsToDelete() {
    // Reads every row with no filter, newest item_id first.
    final String _sql = "SELECT * FROM purchased_items ORDER BY item_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // As a Single, the list is read once per subscription and is not refreshed when the table
    // later changes.
    return RxRoom.createSingle(new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          // An empty table gives an empty list rather than an error.
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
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
  public Observable<List<PurchasedItemModel>> getItemPurchaseStatusByItemId(final int itemId) {
    // All matched rows share the same item_id, so the ORDER BY does not decide their order among
    // themselves.
    final String _sql = "SELECT * FROM purchased_items WHERE item_id = ? ORDER BY item_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bound once; every re-run after a table change reuses this item id.
    _statement.bindLong(_argIndex, itemId);
    // Emits an empty list, not an error, when the item has no row, and emits again whenever the
    // table changes.
    return RxRoom.createObservable(__db, false, new String[]{"purchased_items"}, new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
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
  public Observable<List<PurchasedItemModel>> getItemPurchaseStatusByGoogleId(final String googleId) {
    // Same as the item-id lookup, but filtered on google_id.
    final String _sql = "SELECT * FROM purchased_items WHERE google_id = ? ORDER BY item_id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null googleId is bound as NULL; `google_id = NULL` matches nothing, so every emission is
    // an empty list.
    if (googleId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, googleId);
    }
    // Watches the whole table, so an unrelated change to another row also triggers a re-run and a
    // fresh emission.
    return RxRoom.createObservable(__db, false, new String[]{"purchased_items"}, new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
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
  public Single<List<PurchasedItemModel>> getUnsyncedPurchasedItemModels() {
    // Rows whose verified flag was stored as false (0).
    final String _sql = "SELECT * FROM purchased_items WHERE verified = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Single: one read per subscription, with no re-emission after later writes.
    return RxRoom.createSingle(new Callable<List<PurchasedItemModel>>() {
      @Override
      public List<PurchasedItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
          final int _cursorIndexOfVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "verified");
          final int _cursorIndexOfArchived = CursorUtil.getColumnIndexOrThrow(_cursor, "archived");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "willBeDeleted");
          final int _cursorIndexOfPending = CursorUtil.getColumnIndexOrThrow(_cursor, "pending");
          final List<PurchasedItemModel> _result = new ArrayList<PurchasedItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PurchasedItemModel _item;
            final String _tmpGoogleId;
            if (_cursor.isNull(_cursorIndexOfGoogleId)) {
              _tmpGoogleId = null;
            } else {
              _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            }
            final int _tmpItemId;
            _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
            final boolean _tmpVerified;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfVerified);
            // Verified is decoded like the other flags, so every row here comes back with verified
            // false.
            _tmpVerified = _tmp != 0;
            final boolean _tmpArchived;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfArchived);
            _tmpArchived = _tmp_1 != 0;
            final String _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmpType = null;
            } else {
              _tmpType = _cursor.getString(_cursorIndexOfType);
            }
            final boolean _tmpWillBeDeleted;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
            _tmpWillBeDeleted = _tmp_2 != 0;
            final boolean _tmpPending;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfPending);
            _tmpPending = _tmp_3 != 0;
            _item = new PurchasedItemModel(_tmpGoogleId,_tmpItemId,_tmpVerified,_tmpArchived,_tmpType,_tmpWillBeDeleted,_tmpPending);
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
  public void clearTable() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is returned even when the delete throws.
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
  public void removeItem(final int itemId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveItem.acquire();
    int _argIndex = 1;
    // Binds the item id before the transaction opens; every row with that item id is deleted, and
    // an id with no rows changes nothing.
    _stmt.bindLong(_argIndex, itemId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveItem.release(_stmt);
    }
  }

  // Lists no converters that must be supplied from outside; every column is a string, an integer
  // or an integer-coded boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
