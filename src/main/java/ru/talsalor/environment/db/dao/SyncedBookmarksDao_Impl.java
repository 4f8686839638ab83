/*
 * Stores and reads rows of the synced_bookmarks table, each holding a local id, a server id, an
 * item id and two flags, is_actual and will_be_deleted. Writes run at once on the caller's thread,
 * each inside its own transaction, using one insertion adapter, one update adapter and three
 * reusable statements built in the constructor and shared by every call. Reads either return a
 * list directly or return an RxJava Single whose Callable runs the query again on each
 * subscription. Booleans go in as 1 or 0 and come back as nonzero-is-true, so writers and readers
 * must keep that mapping in step.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import ru.talsalor.data.model.db.SyncedBookmarkModel;

/**
 * Implements the DAO against the one RoomDatabase passed to the constructor; every method works
 * only through that database and the statement objects held in the fields below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SyncedBookmarksDao_Impl implements SyncedBookmarksDao {
    // Database that every statement and transaction runs against; it also supplies the begin,
    // mark-successful and end calls that bracket each write.
    private final RoomDatabase __db;

    // Binds a SyncedBookmarkModel into an INSERT OR IGNORE, so a row that breaks a table
    // constraint is skipped and the table is left unchanged instead of the call failing.
    private final EntityInsertionAdapter<SyncedBookmarkModel> __insertionAdapterOfSyncedBookmarkModel;

    // Rewrites all five columns of the row whose local_id equals the model's own local_id, which
    // is bound twice.
    private final EntityDeletionOrUpdateAdapter<SyncedBookmarkModel> __updateAdapterOfSyncedBookmarkModel;

    // Reusable compiled update that changes only the two flag columns; every acquire must be
    // matched by a release so later callers can reuse the statement.
    private final SharedSQLiteStatement __preparedStmtOfChangeBookmarkStatus;

    // Reusable compiled delete keyed on server_id, acquired and released around each call of
    // removeBookmarkByServerId.
    private final SharedSQLiteStatement __preparedStmtOfRemoveBookmarkByServerId;

    // Reusable compiled delete keyed on local_id, acquired and released around each call of
    // removeBookmarkByLocalId.
    private final SharedSQLiteStatement __preparedStmtOfRemoveBookmarkByLocalId;

    // Builds every adapter and shared statement up front and stores only the database reference;
    // each object supplies its SQL through a createQuery override.
    public SyncedBookmarksDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfSyncedBookmarkModel = new EntityInsertionAdapter<SyncedBookmarkModel>(__db) {
            @Override
            public String createQuery() {
                // The five placeholders are filled by bind() in this same column order, indexes 1
                // to 5, so reordering the columns here means reordering the bind calls too.
                return "INSERT OR IGNORE INTO `synced_bookmarks` (`local_id`,`server_id`,`item_id`,`is_actual`,`will_be_deleted`) VALUES (?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyncedBookmarkModel value) {
                stmt.bindLong(1, value.getLocalId());
                stmt.bindLong(2, value.getServerId());
                stmt.bindLong(3, value.getItemId());
                final int _tmp;
                // Booleans are stored as 1 or 0; every reader in this class maps any nonzero value
                // back to true.
                _tmp = value.isActual() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                _tmp_1 = value.getWillBeDeleted() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
            }
        };
        this.__updateAdapterOfSyncedBookmarkModel = new EntityDeletionOrUpdateAdapter<SyncedBookmarkModel>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail this statement and undo its change,
                // which reaches the caller as an exception thrown from update().
                return "UPDATE OR ABORT `synced_bookmarks` SET `local_id` = ?,`server_id` = ?,`item_id` = ?,`is_actual` = ?,`will_be_deleted` = ? WHERE `local_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SyncedBookmarkModel value) {
                stmt.bindLong(1, value.getLocalId());
                stmt.bindLong(2, value.getServerId());
                stmt.bindLong(3, value.getItemId());
                final int _tmp;
                _tmp = value.isActual() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                final int _tmp_1;
                _tmp_1 = value.getWillBeDeleted() ? 1 : 0;
                stmt.bindLong(5, _tmp_1);
                // Parameter 6 is the WHERE key and takes the same local_id as parameter 1, so an
                // update can change server_id, item_id and both flags but never moves a row to a
                // new local_id.
                stmt.bindLong(6, value.getLocalId());
            }
        };
        this.__preparedStmtOfChangeBookmarkStatus = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder order is is_actual, then will_be_deleted, then local_id, matching
                // the bind indexes 1, 2 and 3 used in changeBookmarkStatus.
                final String _query = "update synced_bookmarks set is_actual = ?, will_be_deleted = ? where local_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveBookmarkByServerId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row carrying the given server_id, whether that is zero rows, one
                // or several.
                final String _query = "delete from synced_bookmarks where server_id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfRemoveBookmarkByLocalId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row carrying the given local_id; no count is returned to the
                // caller.
                final String _query = "delete from synced_bookmarks where local_id = ?";
                return _query;
            }
        };
    }

    // Inserts one row in its own transaction and returns its SQLite row id; because the statement
    // uses OR IGNORE, a conflicting row is skipped and the returned id is -1 instead of an
    // exception.
    @Override
    public long insert(final SyncedBookmarkModel syncedAnchorModel) {
        // Room throws here if a coroutine-based transaction is open on this database, since this
        // blocking call must not run inside one.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfSyncedBookmarkModel.insertAndReturnId(syncedAnchorModel);
            // The commit is marked only after the insert has returned; if the insert throws,
            // endTransaction in finally rolls the transaction back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Returns how many rows matched the model's local_id and were rewritten, for example 0 when no
    // such row exists, which lets a caller detect a missing row.
    @Override
    public int update(final SyncedBookmarkModel syncedAnchorModel) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // handle binds the model and runs the update, returning the changed-row count that the
            // statement reports.
            _total += __updateAdapterOfSyncedBookmarkModel.handle(syncedAnchorModel);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Runs the interface's default upsert body inside one transaction, so any writes it makes
    // through the DAO passed to it commit together or roll back together.
    @Override
    public void upsert(final List<SyncedBookmarkModel> syncedBookmarks) {
        __db.beginTransaction();
        try {
            // This instance is passed in so the default body's calls dispatch back to the methods
            // of this class.
            SyncedBookmarksDao.DefaultImpls.upsert(SyncedBookmarksDao_Impl.this, syncedBookmarks);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Sets both flags of one row by local id; for example changeBookmarkStatus(7, false, true)
    // runs the update with is_actual = 0 and will_be_deleted = 1 where local_id = 7.
    @Override
    public void changeBookmarkStatus(final int localBookmarkId, final boolean isActual,
            final boolean willBeDeleted) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is bound before the transaction begins and released in finally,
        // even when the update throws, so the next caller can acquire it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfChangeBookmarkStatus.acquire();
        int _argIndex = 1;
        final int _tmp;
        _tmp = isActual ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        final int _tmp_1;
        _tmp_1 = willBeDeleted ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp_1);
        _argIndex = 3;
        // localBookmarkId is bound last because it fills the WHERE placeholder, index 3.
        _stmt.bindLong(_argIndex, localBookmarkId);
        __db.beginTransaction();
        try {
            // The affected-row count is discarded, so a local id with no row simply changes
            // nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfChangeBookmarkStatus.release(_stmt);
        }
    }

    // Deletes by server id inside its own transaction; the statement is bound first, then
    // executed, then handed back in finally.
    @Override
    public void removeBookmarkByServerId(final int serverId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBookmarkByServerId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, serverId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveBookmarkByServerId.release(_stmt);
        }
    }

    // Deletes by local id with the same acquire, bind, execute and release sequence as the
    // server-id delete.
    @Override
    public void removeBookmarkByLocalId(final int localId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveBookmarkByLocalId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, localId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfRemoveBookmarkByLocalId.release(_stmt);
        }
    }

    // Reads the whole table synchronously on the calling thread and maps each row to a model; an
    // empty table gives an empty list, never null.
    @Override
    public List<SyncedBookmarkModel> getSyncedBookmarks() {
        final String _sql = "select * from synced_bookmarks";
        // Takes a query object from Room's pool with zero bind arguments; it is released in
        // finally so the pool gets it back even when reading fails.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // The false flag asks Room not to copy the cursor into memory first, and null passes no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up once by name before the loop; a missing column throws
            // instead of silently reading a wrong index.
            final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
            final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
            final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
            final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
            final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
            // The list is presized to the cursor's row count so it does not grow while rows are
            // added.
            final List<SyncedBookmarkModel> _result = new ArrayList<SyncedBookmarkModel>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SyncedBookmarkModel _item;
                final int _tmpLocalId;
                _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                final int _tmpServerId;
                _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                final int _tmpItemId;
                _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                final boolean _tmpIsActual;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActual);
                // Any nonzero stored value counts as true: 1 gives true, 0 gives false.
                _tmpIsActual = _tmp != 0;
                final boolean _tmpWillBeDeleted;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
                _tmpWillBeDeleted = _tmp_1 != 0;
                // Constructor arguments follow the order local_id, server_id, item_id, is_actual,
                // will_be_deleted.
                _item = new SyncedBookmarkModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns a Single that reads the rows whose is_actual is 1; the database is not touched until
    // something subscribes, and each subscription runs the query again.
    @Override
    public Single<List<SyncedBookmarkModel>> getActualBookmarks() {
        final String _sql = "select * from synced_bookmarks where is_actual = 1";
        // This query object is acquired once and shared by every subscription of the returned
        // Single; it goes back to the pool only when the Callable is finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<SyncedBookmarkModel>>() {
            @Override
            public List<SyncedBookmarkModel> call() throws Exception {
                // Runs on the thread of whichever scheduler the subscriber uses; no transaction is
                // opened for this read.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
                    final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
                    final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
                    final List<SyncedBookmarkModel> _result = new ArrayList<SyncedBookmarkModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SyncedBookmarkModel _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpServerId;
                        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                        final int _tmpItemId;
                        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                        final boolean _tmpIsActual;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActual);
                        // Given the filter on is_actual = 1, this always decodes to true, yet the
                        // column is still read like the others so every reader builds models the
                        // same way.
                        _tmpIsActual = _tmp != 0;
                        final boolean _tmpWillBeDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
                        _tmpWillBeDeleted = _tmp_1 != 0;
                        _item = new SyncedBookmarkModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
                        _result.add(_item);
                    }
                    // The returned list is never null, so the Single emits it even when no row
                    // matched.
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the shared query to Room's pool once this Callable is garbage collected,
                // since call() may run any number of times before then.
                _statement.release();
            }
        });
    }

    // Same shape as the actual-bookmarks reader but selects rows with is_actual = 0; a row holding
    // any other nonzero value appears in neither list.
    @Override
    public Single<List<SyncedBookmarkModel>> getUnactualBookmarks() {
        final String _sql = "select * from synced_bookmarks where is_actual = 0";
        // No arguments are bound, so the same query text serves every subscription without change.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<SyncedBookmarkModel>>() {
            @Override
            public List<SyncedBookmarkModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
                    final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
                    final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
                    final List<SyncedBookmarkModel> _result = new ArrayList<SyncedBookmarkModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SyncedBookmarkModel _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpServerId;
                        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                        final int _tmpItemId;
                        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                        final boolean _tmpIsActual;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActual);
                        _tmpIsActual = _tmp != 0;
                        final boolean _tmpWillBeDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
                        // will_be_deleted is decoded with the same nonzero-is-true rule as
                        // is_actual.
                        _tmpWillBeDeleted = _tmp_1 != 0;
                        _item = new SyncedBookmarkModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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

    // Returns a Single of the rows that are actual and belong to one item; an item with no such
    // rows yields an empty list.
    @Override
    public Single<List<SyncedBookmarkModel>> getActualBookmarksForItem(final int itemId) {
        final String _sql = "select * from synced_bookmarks where is_actual = 1 and item_id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // itemId is bound once, when the Single is built, so every later subscription queries the
        // same item; another item needs a new call.
        _statement.bindLong(_argIndex, itemId);
        return RxRoom.createSingle(new Callable<List<SyncedBookmarkModel>>() {
            @Override
            public List<SyncedBookmarkModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
                    final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
                    final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
                    final List<SyncedBookmarkModel> _result = new ArrayList<SyncedBookmarkModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SyncedBookmarkModel _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpServerId;
                        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                        final int _tmpItemId;
                        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                        final boolean _tmpIsActual;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActual);
                        _tmpIsActual = _tmp != 0;
                        final boolean _tmpWillBeDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
                        _tmpWillBeDeleted = _tmp_1 != 0;
                        _item = new SyncedBookmarkModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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

    // Returns a list rather than one model: empty when no row has this local id, otherwise every
    // matching row.
    @Override
    public Single<List<SyncedBookmarkModel>> getSyncedBookmarkModelByLocalId(
            final int localBookmarkId) {
        final String _sql = "select * from synced_bookmarks where local_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The local id is fixed into the query now; resubscribing to the same Single re-reads that
        // row but cannot switch to another id.
        _statement.bindLong(_argIndex, localBookmarkId);
        return RxRoom.createSingle(new Callable<List<SyncedBookmarkModel>>() {
            @Override
            public List<SyncedBookmarkModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
                    final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
                    final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
                    final List<SyncedBookmarkModel> _result = new ArrayList<SyncedBookmarkModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SyncedBookmarkModel _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpServerId;
                        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                        final int _tmpItemId;
                        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                        final boolean _tmpIsActual;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActual);
                        _tmpIsActual = _tmp != 0;
                        final boolean _tmpWillBeDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
                        _tmpWillBeDeleted = _tmp_1 != 0;
                        _item = new SyncedBookmarkModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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

    // Selects only server_id, so the cursor has one column and it is read by position 0 instead of
    // by name.
    @Override
    public Single<List<Integer>> getServerIdByLocalId(final int localId) {
        final String _sql = "select server_id from synced_bookmarks where local_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, localId);
        return RxRoom.createSingle(new Callable<List<Integer>>() {
            @Override
            public List<Integer> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Integer _item;
                        // A NULL server_id becomes a null element instead of 0, so callers that
                        // unbox the list must allow for null.
                        if (_cursor.isNull(0)) {
                            _item = null;
                        } else {
                            _item = _cursor.getInt(0);
                        }
                        // Each matching row adds one element, so an unknown local id gives an
                        // empty list and repeated local ids give several.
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

    // Looks up rows by server id; if several local rows share one server id, all of them are
    // returned.
    @Override
    public Single<List<SyncedBookmarkModel>> getSyncedBookmarkModelByServerId(final int serverId) {
        final String _sql = "select * from synced_bookmarks where server_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The server id is bound once here and reused by every subscription, like the other keyed
        // readers.
        _statement.bindLong(_argIndex, serverId);
        return RxRoom.createSingle(new Callable<List<SyncedBookmarkModel>>() {
            @Override
            public List<SyncedBookmarkModel> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfLocalId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_id");
                    final int _cursorIndexOfServerId = CursorUtil.getColumnIndexOrThrow(_cursor, "server_id");
                    final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
                    final int _cursorIndexOfIsActual = CursorUtil.getColumnIndexOrThrow(_cursor, "is_actual");
                    final int _cursorIndexOfWillBeDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "will_be_deleted");
                    final List<SyncedBookmarkModel> _result = new ArrayList<SyncedBookmarkModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final SyncedBookmarkModel _item;
                        final int _tmpLocalId;
                        _tmpLocalId = _cursor.getInt(_cursorIndexOfLocalId);
                        final int _tmpServerId;
                        _tmpServerId = _cursor.getInt(_cursorIndexOfServerId);
                        final int _tmpItemId;
                        _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
                        final boolean _tmpIsActual;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsActual);
                        _tmpIsActual = _tmp != 0;
                        final boolean _tmpWillBeDeleted;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfWillBeDeleted);
                        _tmpWillBeDeleted = _tmp_1 != 0;
                        _item = new SyncedBookmarkModel(_tmpLocalId,_tmpServerId,_tmpItemId,_tmpIsActual,_tmpWillBeDeleted);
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

    // Reports that no type converters are needed, since every column above maps straight to an int
    // or a boolean by hand.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
