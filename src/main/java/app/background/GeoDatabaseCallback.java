/*
 * Room open-helper delegate for schema version 1 of a database holding one table, ghd. It creates
 * the table and its two indexes, drops them on destructive migration, and on open attaches the
 * SQLite handle to the GtDatabase_Impl before that database's registered callbacks run.
 * onValidateSchema rebuilds the expected table description by hand. Any change to the table must
 * therefore be made in both createAllTables and onValidateSchema, or the check fails on open.
 */
package app.background;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.geo.truth.components.room.GtDatabase_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class GeoDatabaseCallback extends RoomOpenHelper.Delegate {
   public final GtDatabase_Impl database;

   public GeoDatabaseCallback(GtDatabase_Impl database) {
      // The 1 passed to the superclass is the schema version this delegate describes.
      super(1);
      this.database = database;
   }

   @Override
   public void createAllTables(SupportSQLiteDatabase db) {
      // Every column is NOT NULL and id autoincrements. onValidateSchema expects exactly these
      // types and this nullability.
      db.execSQL("CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `gh_req` TEXT NOT NULL, `gh` TEXT NOT NULL, `pc` TEXT NOT NULL, `ca` INTEGER NOT NULL)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_gh` ON `ghd` (`gh`)");
      db.execSQL("CREATE INDEX IF NOT EXISTS `index_ghd_ca` ON `ghd` (`ca`)");
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      // Room's master table keeps the identity hash at fixed row id 42. The open helper compares
      // it with the hash it expects, so this string has to match that value.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e5802a2e9bbf0c674f13ec78fe174e40')");
   }

   @Override
   public void dropAllTables(SupportSQLiteDatabase db) {
      db.execSQL("DROP TABLE IF EXISTS `ghd`");
      // Once the table is dropped, each registered callback receives onDestructiveMigration. A
      // null callback list means none run.
      List callbacks = GtDatabase_Impl.getDropCallbacks(this.database);
      if (callbacks != null) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            ((RoomDatabase.Callback)iterator.next()).onDestructiveMigration(db);
         }
      }

   }

   @Override
   public void onCreate(SupportSQLiteDatabase db) {
      List callbacks = GtDatabase_Impl.getCreateCallbacks(this.database);
      if (callbacks != null) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            ((RoomDatabase.Callback)iterator.next()).onCreate(db);
         }
      }

   }

   @Override
   public void onOpen(SupportSQLiteDatabase db) {
      // The handle is stored and the invalidation tracker set up before any open callback runs, so
      // those callbacks see a database that is already attached.
      GtDatabase_Impl.setDatabase(this.database, db);
      GtDatabase_Impl.initInvalidationTracker(this.database, db);
      List callbacks = GtDatabase_Impl.getOpenCallbacks(this.database);
      if (callbacks != null) {
         Iterator iterator = callbacks.iterator();

         while(iterator.hasNext()) {
            ((RoomDatabase.Callback)iterator.next()).onOpen(db);
         }
      }

   }

   @Override
   public void onPostMigrate(SupportSQLiteDatabase db) {
   }

   @Override
   public void onPreMigrate(SupportSQLiteDatabase db) {
      // Room's DBUtil removes its full-text-search sync triggers before a migration starts.
      DBUtil.dropFtsSyncTriggers(db);
   }

   @Override
   public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
      HashMap columns = new HashMap(5);
      // The Column arguments are the name, SQL type, not-null flag, primary-key position and
      // default. Only id has a nonzero primary-key position.
      columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, (String)null, 1));
      columns.put("gh_req", new TableInfo.Column("gh_req", "TEXT", true, 0, (String)null, 1));
      columns.put("gh", new TableInfo.Column("gh", "TEXT", true, 0, (String)null, 1));
      columns.put("pc", new TableInfo.Column("pc", "TEXT", true, 0, (String)null, 1));
      columns.put("ca", new TableInfo.Column("ca", "INTEGER", true, 0, (String)null, 1));
      HashSet foreignKeys = new HashSet(0);
      HashSet indices = new HashSet(2);
      indices.add(new TableInfo.Index("index_ghd_gh", false, Arrays.asList(new String[]{"gh"}), Arrays.asList(new String[]{"ASC"})));
      indices.add(new TableInfo.Index("index_ghd_ca", false, Arrays.asList(new String[]{"ca"}), Arrays.asList(new String[]{"ASC"})));
      TableInfo expected = new TableInfo("ghd", columns, foreignKeys, indices);
      TableInfo existing = TableInfo.read(db, "ghd");
      // Validation fails on any difference between the expected description and the one read from
      // disk, including a missing index. The failure message prints both descriptions.
      return !expected.equals(existing) ? new RoomOpenHelper.ValidationResult(false, "ghd(de.geo.truth.internal.room.GeoHashData).\n Expected:\n" + expected + "\n Found:\n" + existing) : new RoomOpenHelper.ValidationResult(true, (String)null);
   }
}
