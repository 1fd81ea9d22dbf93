/*
 * Connects GtDatabase to Room. createOpenHelper builds the SQLite open helper around a
 * RoomOpenHelper whose delegate is a GeoDatabaseCallback. The invalidation tracker watches the ghd
 * table, and geoHashDao hands out one DAO that is built on first use. The static methods at the
 * bottom give GeoDatabaseCallback the database's callback list, its database field and the tracker
 * setup. Room calls createOpenHelper and createInvalidationTracker itself while building the
 * database, before any DAO query runs.
 */
package de.geo.truth.components.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.background.GeoDatabaseCallback;
import de.geo.truth.internal.room.GeoHashDao;
import de.geo.truth.internal.room.GeoHashDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation Room's annotation processor would generate for {@link GtDatabase}; its
 * open-helper delegate is {@link GeoDatabaseCallback}, which reaches the database's callbacks and
 * state through the static accessors below.
 */
public final class GtDatabase_Impl extends GtDatabase {
   private volatile GeoHashDao _geoHashDao;

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // The third argument is the schema identity hash that RoomOpenHelper compares with the one
      // recorded in the database file when opening it.
      final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new GeoDatabaseCallback(this), "e5802a2e9bbf0c674f13ec78fe174e40");
      final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
      return config.sqliteOpenHelperFactory.create(_sqliteConfig);
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // Both maps are empty, so there are no shadow tables or views, and only ghd is tracked.
      return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "ghd");
   }

   @Override
   public void clearAllTables() {
      // Clearing runs blocking SQL, so a call from the main thread throws.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `ghd`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // The checkpoint and VACUUM run after the transaction ends so freed pages go back to the
         // file. VACUUM is skipped while an outer transaction is still open, because SQLite
         // refuses to vacuum inside one.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
      // The DAO needs no type converters.
      _typeConvertersMap.put(GeoHashDao.class, Collections.<Class<?>>emptyList());
      return _typeConvertersMap;
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      return new HashSet<Class<? extends AutoMigrationSpec>>();
   }

   @Override
   public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
      return new ArrayList<Migration>();
   }

   @Override
   public GeoHashDao geoHashDao() {
      // Double-checked locking on the volatile field: once the DAO is set, the fast path skips the
      // lock. The second check inside the lock keeps two threads from each building a DAO.
      if (_geoHashDao != null) {
         return _geoHashDao;
      }
      synchronized (this) {
         if (_geoHashDao == null) {
            _geoHashDao = new GeoHashDao_Impl(this);
         }
         return _geoHashDao;
      }
   }

   /**
    * All three accessors return the same callback list.
    */
   public static List<RoomDatabase.Callback> getCreateCallbacks(GtDatabase_Impl database) {
      return (List<RoomDatabase.Callback>) database.mCallbacks;
   }

   public static List<RoomDatabase.Callback> getOpenCallbacks(GtDatabase_Impl database) {
      return (List<RoomDatabase.Callback>) database.mCallbacks;
   }

   public static List<RoomDatabase.Callback> getDropCallbacks(GtDatabase_Impl database) {
      return (List<RoomDatabase.Callback>) database.mCallbacks;
   }

   public static void setDatabase(GtDatabase_Impl database, SupportSQLiteDatabase db) {
      database.mDatabase = db;
   }

   public static void initInvalidationTracker(GtDatabase_Impl database, SupportSQLiteDatabase db) {
      database.internalInitInvalidationTracker(db);
   }
}
