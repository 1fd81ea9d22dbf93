/*
 * Stores and reads MlsData rows in the MLSData table of a Room database, each a key string paired
 * with a loc string. Inserts go through a prepared INSERT OR REPLACE statement inside one
 * transaction. Lookups bind the key into a pooled query and map the first cursor row back to an
 * MlsData. A second prepared statement, built in the constructor next to the insert one, deletes
 * rows by key.
 */
package com.bradania.android.sdk.Room;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.Collections;
import java.util.List;

public final class MlsDaoImpl implements MlsDao {
    private final RoomDatabase database;

    /**
     * Built once in the constructor and reused for every insert call, so the SQL is compiled once
     * rather than per row.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    public MlsDaoImpl(final RoomDatabase database) {
        this.database = database;
        // Columns are bound by position, 1 for key and 2 for loc, and a null field is bound as SQL
        // NULL.
        this.insertionAdapter = new EntityInsertionAdapter<MlsData>(database) {
            @Override
            public String createQuery() {
                // If key carries a unique constraint, OR REPLACE makes a second insert for the
                // same key overwrite the stored row instead of aborting, so the latest loc wins.
                return "INSERT OR REPLACE INTO `MLSData` (`key`,`loc`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MlsData entity) {
                if (entity.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.key);
                }
                if (entity.loc == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.loc);
                }
            }
        };
        // Matches rows on key alone, so the entity's loc plays no part in which row is deleted.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MlsData>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MLSData` WHERE `key` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MlsData entity) {
                if (entity.key == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.key);
                }
            }
        };
    }

    @Override
    public void insert(final MlsData... locs) {
        // Room rejects this blocking call inside a suspending transaction. The explicit
        // transaction makes all rows in locs commit together, because endTransaction without
        // setTransactionSuccessful rolls back every row.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(locs);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public MlsData findByKey(final String key) {
        // The query comes from Room's pool with one argument slot and is handed back in the
        // finally block, after the cursor closes.
        final String _sql = "SELECT * FROM mlsdata WHERE `key`=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
        this.database.assertNotSuspendingTransaction();
        final RoomDatabase db = this.database;
        // The cursor is not copied into memory and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Both column lookups throw if the result lacks key or loc, even when no row matches.
            final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
            final int _cursorIndexOfLoc = CursorUtil.getColumnIndexOrThrow(_cursor, "loc");
            final MlsData _result;
            // Only the first matching row is read, and no match returns null, so callers must
            // handle a null result.
            if (_cursor.moveToFirst()) {
                _result = new MlsData();
                final String _tmpKey;
                if (_cursor.isNull(_cursorIndexOfKey)) {
                    _tmpKey = null;
                } else {
                    _tmpKey = _cursor.getString(_cursorIndexOfKey);
                }
                _result.key = _tmpKey;
                final String _tmpLoc;
                if (_cursor.isNull(_cursorIndexOfLoc)) {
                    _tmpLoc = null;
                } else {
                    _tmpLoc = _cursor.getString(_cursorIndexOfLoc);
                }
                _result.loc = _tmpLoc;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns an empty list because both columns are plain strings that need no type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
