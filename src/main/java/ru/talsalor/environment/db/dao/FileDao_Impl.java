/*
 * Persists FileDbModel rows in the file table, twelve columns each, and reads them back by content
 * id, item id or file id. Insert and update use adapters built in the constructor that bind each
 * field to a numbered placeholder. The boolean is stored as 1 or 0 and null strings as SQL NULL.
 * Each reader returns an RxJava Single that runs its query per subscription, maps every cursor row
 * back into a FileDbModel and closes the cursor. Writes run in their own transaction, and upsert
 * passes a list to the interface's default code inside one enclosing transaction.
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

import ru.talsalor.data.model.db.FileDbModel;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FileDao_Impl implements FileDao {
  private final RoomDatabase __db;

  // The insert adapter is reused for every insert. Its SQL and field binding are defined in the
  // constructor.
  private final EntityInsertionAdapter<FileDbModel> __insertionAdapterOfFileDbModel;

  // The update adapter is reused for every update. It matches the row by id, as set in the
  // constructor.
  private final EntityDeletionOrUpdateAdapter<FileDbModel> __updateAdapterOfFileDbModel;

  public FileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFileDbModel = new EntityInsertionAdapter<FileDbModel>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders, in the same order as the bind calls below. OR IGNORE leaves an
        // existing row with the same id untouched instead of raising a conflict error.
        return "INSERT OR IGNORE INTO `file` (`id`,`itemId`,`type`,`isSecured`,`size`,`width`,`height`,`duration`,`name`,`title`,`contentId`,`downloadLink`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDbModel value) {
        // The id and itemId ints are widened to long for binding.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItemId());
        // Each nullable string is checked first. A missing value is written through bindNull, so
        // the column holds SQL NULL rather than text.
        if (value.getType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getType());
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The readers treat any
        // non-zero value as true.
        _tmp = value.isSecured() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // size is bound as a long. width and height are ints widened to long.
        stmt.bindLong(5, value.getSize());
        stmt.bindLong(6, value.getWidth());
        stmt.bindLong(7, value.getHeight());
        // The float duration is bound as a double. Widening a float to double is exact, and the
        // readers narrow it back with getFloat, so a value such as 1.5f comes back unchanged.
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
        // contentId is the column getFilesForContent filters on.
        stmt.bindLong(11, value.getContentId());
        if (value.getDownloadLink() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getDownloadLink());
        }
      }
    };
    this.__updateAdapterOfFileDbModel = new EntityDeletionOrUpdateAdapter<FileDbModel>(__db) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: the twelve SET values in insert order, plus the WHERE id at
        // position 13.
        return "UPDATE OR IGNORE `file` SET `id` = ?,`itemId` = ?,`type` = ?,`isSecured` = ?,`size` = ?,`width` = ?,`height` = ?,`duration` = ?,`name` = ?,`title` = ?,`contentId` = ?,`downloadLink` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FileDbModel value) {
        // Positions 1 to 12 are bound exactly as in the insert adapter, so changes to the column
        // list must be made in both places.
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
        // The WHERE id comes from the same getter as position 1, so the row keeps its key. For
        // example, id 42 gives SET id = 42 … WHERE id = 42, and if no row 42 exists the update
        // changes nothing.
        stmt.bindLong(13, value.getId());
      }
    };
  }

  @Override
  public Single<List<FileDbModel>> getFilesForContent(final int contentId) {
    // Selects every file with the given contentId. Several rows can match, so the result is a
    // list.
    final String _sql = "SELECT * FROM file WHERE contentId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, contentId);
    // createSingle runs the callable once per subscriber. The statement was bound once above, so
    // every subscription queries the same contentId.
    return RxRoom.createSingle(new Callable<List<FileDbModel>>() {
      @Override
      public List<FileDbModel> call() throws Exception {
        // The read runs inside a transaction that is marked successful only after all rows are
        // mapped. An exception leaves it unmarked, and the finally block still ends it.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            // All twelve column positions are resolved by name once before the loop. A missing
            // column throws instead of reading the wrong field.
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
            // Pre-sized to the row count. When nothing matches, the Single emits an empty list
            // rather than an error.
            final List<FileDbModel> _result = new ArrayList<FileDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FileDbModel _item;
              final int _tmpId;
              // Values are read by looked-up position, not by the order of SELECT *, so a change
              // in column order does not break the mapping.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final int _tmpItemId;
              _tmpItemId = _cursor.getInt(_cursorIndexOfItemId);
              final String _tmpType;
              // Nullable text columns are tested with isNull first, so SQL NULL becomes a Java
              // null instead of a string.
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final boolean _tmpIsSecured;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIsSecured);
              // Reverses the 1/0 encoding: 0 gives false, and any other stored integer, for
              // example 2, gives true.
              _tmpIsSecured = _tmp != 0;
              final long _tmpSize;
              // Read as a long so 64-bit sizes written by the adapters come back intact.
              _tmpSize = _cursor.getLong(_cursorIndexOfSize);
              final int _tmpWidth;
              _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
              final int _tmpHeight;
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
              final float _tmpDuration;
              // Read back as a float, matching the float field that was widened to double on
              // write.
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
              // Constructor arguments follow the same column order used by the insert binding.
              _item = new FileDbModel(_tmpId,_tmpItemId,_tmpType,_tmpIsSecured,_tmpSize,_tmpWidth,_tmpHeight,_tmpDuration,_tmpName,_tmpTitle,_tmpContentId,_tmpDownloadLink);
              _result.add(_item);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed in an inner finally, so it is closed before the transaction
            // ends, even when mapping throws.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The query statement is released only when this callable is garbage-collected, since each
        // subscription reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public Single<List<FileDbModel>> getFilesForItem(final int itemId) {
    // Selects every file with the given itemId.
    final String _sql = "SELECT * FROM file WHERE itemId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemId);
    // Uses the same mapping as getFilesForContent. Only the filtered column differs, so a schema
    // change must be made in all three readers.
    return RxRoom.createSingle(new Callable<List<FileDbModel>>() {
      @Override
      public List<FileDbModel> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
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
            // An item with no files yields an empty list.
            final List<FileDbModel> _result = new ArrayList<FileDbModel>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final FileDbModel _item;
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
              // Same rule as above: 0 gives false, any other integer gives true.
              _tmpIsSecured = _tmp != 0;
              final long _tmpSize;
              _tmpSize = _cursor.getLong(_cursorIndexOfSize);
              final int _tmpWidth;
              _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
              final int _tmpHeight;
              _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
              final float _tmpDuration;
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
              // Built in the same argument order as the other two readers.
              _item = new FileDbModel(_tmpId,_tmpItemId,_tmpType,_tmpIsSecured,_tmpSize,_tmpWidth,_tmpHeight,_tmpDuration,_tmpName,_tmpTitle,_tmpContentId,_tmpDownloadLink);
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
  public Single<List<FileDbModel>> getFileById(final int fileId) {
    // Selects by the id column that the update adapter matches on. The result is still a list, and
    // it is empty when no row has this id.
    final String _sql = "SELECT * FROM file WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fileId);
    return RxRoom.createSingle(new Callable<List<FileDbModel>>() {
      @Override
      public List<FileDbModel> call() throws Exception {
        // This reader runs the query directly, without opening a transaction. The cursor is still
        // closed in finally.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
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
          final List<FileDbModel> _result = new ArrayList<FileDbModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final FileDbModel _item;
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
            // Same 0-or-not-0 decoding as the other readers.
            _tmpIsSecured = _tmp != 0;
            final long _tmpSize;
            _tmpSize = _cursor.getLong(_cursorIndexOfSize);
            final int _tmpWidth;
            _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
            final int _tmpHeight;
            _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
            final float _tmpDuration;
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
            _item = new FileDbModel(_tmpId,_tmpItemId,_tmpType,_tmpIsSecured,_tmpSize,_tmpWidth,_tmpHeight,_tmpDuration,_tmpName,_tmpTitle,_tmpContentId,_tmpDownloadLink);
            _result.add(_item);
          }
          // Returned as soon as the rows are mapped, with no transaction to commit first.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the bound query statement when the callable is garbage-collected.
        _statement.release();
      }
    });
  }

  @Override
  public long insert(final FileDbModel fileDbModel) {
    // Room check that throws if this blocking write runs while a suspending transaction is in
    // progress.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds all twelve fields and runs the prepared INSERT OR IGNORE. The long from the adapter
      // is returned as is.
      final long _result = __insertionAdapterOfFileDbModel.insertAndReturnId(fileDbModel);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FileDbModel fileDbModel) {
    // The same blocking-call check as insert.
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns how many rows the single UPDATE changed, so 0 means no row had the model's
      // id.
      _total +=__updateAdapterOfFileDbModel.handle(fileDbModel);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final List<FileDbModel> fileModels) {
    __db.beginTransaction();
    try {
      // Runs the interface's default upsert with this instance. Any insert or update calls made
      // through it nest inside the transaction opened here and end with it.
      FileDao.DefaultImpls.upsert(FileDao_Impl.this, fileModels);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Reports no converter classes to be supplied from outside. Every column here maps to a built-in
  // type.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
