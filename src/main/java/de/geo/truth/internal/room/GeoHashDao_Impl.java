/*
 * Runs the DAO's single lookup on the Room database it is given and maps the first matching row to
 * GeoHashData, or returns null.
 */
package de.geo.truth.internal.room;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * The DAO implementation Room's annotation processor would generate for {@link GeoHashDao}.
 */
public final class GeoHashDao_Impl implements GeoHashDao {
   private final RoomDatabase __db;

   public GeoHashDao_Impl(RoomDatabase __db) {
      this.__db = __db;
   }

   @Override
   public GeoHashData findByGeoHash(String geoHash) {
      // The statement comes from a shared pool; the finally block releases it and closes the
      // cursor on every path, including exceptions.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ghd WHERE gh = ? LIMIT 1", 1);
      // Index 1 is the query's only placeholder.
      _statement.bindString(1, geoHash);
      __db.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
         // Each index lookup throws if the table lacks that column, before any row is read.
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfGhReq = CursorUtil.getColumnIndexOrThrow(_cursor, "gh_req");
         final int _cursorIndexOfGh = CursorUtil.getColumnIndexOrThrow(_cursor, "gh");
         final int _cursorIndexOfPc = CursorUtil.getColumnIndexOrThrow(_cursor, "pc");
         final int _cursorIndexOfCa = CursorUtil.getColumnIndexOrThrow(_cursor, "ca");
         // LIMIT 1 allows at most one row; with none, moveToFirst is false and the method returns
         // null.
         if (_cursor.moveToFirst()) {
            return new GeoHashData(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfGhReq),
                  _cursor.getString(_cursorIndexOfGh), _cursor.getString(_cursorIndexOfPc), _cursor.getLong(_cursorIndexOfCa));
         }
         return null;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }
}
