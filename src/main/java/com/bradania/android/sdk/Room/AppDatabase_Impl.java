/*
 * Concrete Room database behind AppDatabase. It builds the SQLite open helper for schema version
 * 4. A delegate creates the BackupData and MLSData tables, drops them on destructive migration,
 * and checks their layout on open. It also sets up change tracking over both tables, empties them
 * in one transaction, and hands out one lazily created DAO of each kind. Registered RoomDatabase
 * callbacks are forwarded the create, open and destructive-migration events.
 */
package com.bradania.android.sdk.Room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * DAO instances cached after first request; volatile so the unsynchronized fast-path read in the
   * getters sees a fully constructed object.
   */
  private volatile MlsDao mlsDao;

  private volatile BackupDataDao backupDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 4; RoomOpenHelper compares the two hash strings passed after this delegate
    // with the row in room_master_table to decide whether to create, migrate or reject the file.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // AUTOINCREMENT means SQLite never reuses the id of a deleted BackupData row; type and
        // data may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BackupData` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `type` TEXT, `data` TEXT)");
        // MLSData rows are keyed by a non-null text key, with a nullable loc column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MLSData` (`key` TEXT NOT NULL, `loc` TEXT, PRIMARY KEY(`key`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 with INSERT OR REPLACE keeps exactly one identity row, which later
        // opens check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4c2a18065399a83b24d31fcc5875bf51')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs on destructive migration and discards both tables before createAllTables rebuilds
        // them; callbacks are then told data was lost.
        db.execSQL("DROP TABLE IF EXISTS `BackupData`");
        db.execSQL("DROP TABLE IF EXISTS `MLSData`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the invalidation tracker is initialised on this connection, so
        // callbacks below see a fully tracked database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (int _i = 0, _size = _callbacks.size(); _i < _size; _i++) {
            _callbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        // Each Column lists name, SQL type, not-null flag, primary-key position (1 for the key, 0
        // otherwise), default value and origin; this expected layout is compared with what
        // TableInfo.read finds in the file.
        final HashMap<String, TableInfo.Column> _columnsBackupData = new HashMap<String, TableInfo.Column>(4);
        _columnsBackupData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBackupData.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
        _columnsBackupData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, 1));
        _columnsBackupData.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysBackupData = new HashSet(0);
        final HashSet _indicesBackupData = new HashSet(0);
        final TableInfo _infoBackupData = new TableInfo("BackupData", _columnsBackupData, _foreignKeysBackupData, _indicesBackupData);
        final TableInfo _existingBackupData = TableInfo.read(db, "BackupData");
        // The first mismatching table ends validation, with its expected and found layouts in the
        // message; MLSData is checked only once BackupData matches.
        if (!_infoBackupData.equals(_existingBackupData)) {
          return new RoomOpenHelper.ValidationResult(false, "BackupData(com.bradania.android.sdk.Room.BackupData).\n"
                  + " Expected:\n" + _infoBackupData + "\n"
                  + " Found:\n" + _existingBackupData);
        }
        final HashMap<String, TableInfo.Column> _columnsMLSData = new HashMap<String, TableInfo.Column>(2);
        _columnsMLSData.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsMLSData.put("loc", new TableInfo.Column("loc", "TEXT", false, 0, null, 1));
        final HashSet _foreignKeysMLSData = new HashSet(0);
        final HashSet _indicesMLSData = new HashSet(0);
        final TableInfo _infoMLSData = new TableInfo("MLSData", _columnsMLSData, _foreignKeysMLSData, _indicesMLSData);
        final TableInfo _existingMLSData = TableInfo.read(db, "MLSData");
        if (!_infoMLSData.equals(_existingMLSData)) {
          return new RoomOpenHelper.ValidationResult(false, "MLSData(com.bradania.android.sdk.Room.MLSData).\n"
                  + " Expected:\n" + _infoMLSData + "\n"
                  + " Found:\n" + _existingMLSData);
        }
        // Both tables match the expected layout, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4c2a18065399a83b24d31fcc5875bf51", "6bfba9daafa3c9fe7dad37a3c4ddcdb9");
    // The helper comes from the factory and name held in the configuration, so the settings from
    // AppDatabase's builder apply here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are observed, with no shadow tables or views, so a write to either notifies
    // registered observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BackupData","MLSData");
  }

  @Override
  public void clearAllTables() {
    // Goes through Room's main-thread check before touching the database.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BackupData`");
      _db.execSQL("DELETE FROM `MLSData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint is forced; VACUUM runs only when no
      // outer transaction is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto migrations are declared, and AppDatabase's builder adds no migrations, so a version
    // change falls back to dropping and recreating the tables.
    return Arrays.asList();
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO reports the converters it needs; BackupDataDaoImpl returns an empty list.
    _typeConvertersMap.put(BackupDataDao.class, BackupDataDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MlsDao.class, MlsDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public MlsDao mlsDataDao() {
    // Lock-free fast path; the synchronized block re-checks, so racing threads still end up
    // sharing one MlsDaoImpl.
    if (mlsDao != null) {
      return mlsDao;
    }
    synchronized(this) {
      if(mlsDao == null) {
        mlsDao = new MlsDaoImpl(this);
      }
      return mlsDao;
    }
  }

  @Override
  public BackupDataDao backupDataDao() {
    // Same pattern as mlsDataDao: a single BackupDataDaoImpl per database, created on first
    // request.
    if (backupDao != null) {
      return backupDao;
    }
    synchronized(this) {
      if(backupDao == null) {
        backupDao = new BackupDataDaoImpl(this);
      }
      return backupDao;
    }
  }
}
