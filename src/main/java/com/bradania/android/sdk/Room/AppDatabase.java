/*
 * Provides the app's Room database, with one DAO accessor per table and a single shared instance
 * per process.
 */
package com.bradania.android.sdk.Room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public abstract MlsDao mlsDataDao();

    public abstract BackupDataDao backupDataDao();

    private static volatile AppDatabase instance;

    /**
     * Double-checked locking on a volatile field: the first caller's context builds the database,
     * and contexts passed by later calls are ignored.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context);
                }
            }
        }
        return instance;
    }

    private static AppDatabase buildDatabase(Context context) {
        // A version change without migrations drops and recreates the tables, other processes are
        // told of changes, and queries are allowed on the main thread.
        return Room.databaseBuilder(context, AppDatabase.class, "BradaNiaSDK_DB").fallbackToDestructiveMigration().enableMultiInstanceInvalidation().allowMainThreadQueries().build();
    }
}
