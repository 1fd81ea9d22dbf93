/*
 * Implements BackupData persistence on the Room database passed to the constructor. One insert
 * adapter, one delete-by-id adapter and three reusable delete statements are built once. Each
 * write method checks for a suspending transaction, acquires and binds its statement, and runs it
 * inside a transaction. The transaction is ended and the statement released in finally, so a
 * failed write still frees both. Read methods take a pooled RoomSQLiteQuery, look up the four
 * column indexes by name once, and copy each row into a new BackupData. They close the cursor and
 * release the query in finally.
 */
package com.bradania.android.sdk.Room;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BackupDataDaoImpl implements BackupDataDao {
  private final RoomDatabase database;

  /**
   * Built once per DAO and reused for every insert call.
   */
  private final EntityInsertionAdapter<BackupData> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<BackupData> deletionAdapter;

  /**
   * Statements without per-call variation other than bound values are shared; each use acquires
   * one and must release it afterwards.
   */
  private final SharedSQLiteStatement deleteByTypeStatement;

  private final SharedSQLiteStatement deleteOlderStatement;

  private final SharedSQLiteStatement deleteDebugStatement;

  public BackupDataDaoImpl(@NonNull final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<BackupData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh id; a non-zero id
        // such as 5 instead replaces the existing row 5 because of OR REPLACE.
        return "INSERT OR REPLACE INTO `BackupData` (`id`,`timestamp`,`type`,`data`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final BackupData entity) {
        statement.bindLong(1, entity.id);
        statement.bindLong(2, entity.timestamp);
        // Null strings must be bound explicitly with bindNull; the same applies to data below.
        if (entity.type == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.type);
        }
        if (entity.data == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.data);
        }
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BackupData>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Matches on id alone; the other fields of the passed entities play no part in which rows
        // are removed.
        return "DELETE FROM `BackupData` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          final BackupData entity) {
        statement.bindLong(1, entity.id);
      }
    };
    this.deleteByTypeStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Comparing with a bound NULL is never true in SQL, so deleteByType(null) removes nothing.
        final String _query = "DELETE FROM backupdata WHERE type=?";
        return _query;
      }
    };
    this.deleteOlderStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Strict comparison: deleteOlderThan(1000) removes a row stamped 999 but keeps one stamped
        // 1000.
        final String _query = "DELETE FROM backupdata WHERE timestamp<?";
        return _query;
      }
    };
    this.deleteDebugStatement = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // The type value is fixed in the SQL, so this statement needs no binding.
        final String _query = "DELETE FROM backupdata WHERE type='debugCounters'";
        return _query;
      }
    };
  }

  @Override
  public void insert(final BackupData... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All items are inserted in one transaction, so a failure part-way through rolls back the
      // rows already written in this call.
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final BackupData... items) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The number of rows deleted is returned by the adapter but not passed on by this method.
      deletionAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByType(final String type) {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts, and it is released in finally even
    // if execution throws.
    final SupportSQLiteStatement _stmt = deleteByTypeStatement.acquire();
    if (type == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, type);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByTypeStatement.release(_stmt);
    }
  }

  @Override
  public void deleteOlderThan(final long timestamp) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteOlderStatement.acquire();
    _stmt.bindLong(1, timestamp);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteOlderStatement.release(_stmt);
    }
  }

  @Override
  public void deleteDebugCounters() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteDebugStatement.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteDebugStatement.release(_stmt);
    }
  }

  @Override
  public List<BackupData> getAll() {
    // No ORDER BY, so rows come back in whatever order SQLite chooses.
    final String _sql = "SELECT * FROM backupdata";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indexes are resolved by name once before the loop; getColumnIndexOrThrow throws if a
      // column is missing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      // The list is sized from the row count up front; an empty table yields an empty list, not
      // null.
      final List<BackupData> _result = new ArrayList<BackupData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BackupData _item;
        _item = new BackupData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BackupData> getByType(final String type) {
    // Rows come back oldest first by timestamp; a null type matches no rows and gives an empty
    // list.
    final String _sql = "SELECT * FROM backupdata WHERE type=? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (type == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, type);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<BackupData> _result = new ArrayList<BackupData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BackupData _item;
        _item = new BackupData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BackupData> getPassiveLogsAfter(final Long timestamp) {
    // Only rows of type 'logPassive' strictly after the bound time are returned: with 100, a row
    // at 100 is excluded and one at 101 included; a null timestamp returns nothing.
    final String _sql = "SELECT * FROM backupdata WHERE type='logPassive' AND timestamp>? ORDER BY timestamp ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (timestamp == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, timestamp);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final List<BackupData> _result = new ArrayList<BackupData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final BackupData _item;
        _item = new BackupData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _item.data = null;
        } else {
          _item.data = _cursor.getString(_cursorIndexOfData);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public BackupData getLatestDebugCounter() {
    // DESC with LIMIT 1 picks the newest debugCounters row; with equal timestamps, SQLite decides
    // which one is returned.
    final String _sql = "SELECT * FROM backupdata WHERE type='debugCounters' ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final BackupData _result;
      if (_cursor.moveToFirst()) {
        _result = new BackupData();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.timestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        if (_cursor.isNull(_cursorIndexOfType)) {
          _result.type = null;
        } else {
          _result.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfData)) {
          _result.data = null;
        } else {
          _result.data = _cursor.getString(_cursorIndexOfData);
        }
      } else {
        // No matching row gives null, so callers must handle the empty case.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * BackupData columns map to plain long and String fields, so this DAO needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
