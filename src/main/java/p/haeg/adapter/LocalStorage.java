/*
 * Process-wide storage that keeps three stores in static fields: a private SharedPreferences file
 * with one shared editor, a SQLite database whose tables come from DatabaseSchema, and a FileStore
 * together with a files directory path. getInstance(Context) creates the singleton once through
 * InstanceFactory, and the constructor fills the static fields; the no-argument getInstance
 * returns null until that has happened. Database methods take a DbRequest and log and swallow
 * runtime exceptions, returning FAILED, an empty list or nothing. Gson helpers store typed
 * AdCacheList values as JSON strings in the preferences.
 */
package p.haeg.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LocalStorage {

    public static SharedPreferences prefs;
    /**
     * One editor is shared by every write; each write ends with apply or commit on it.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static LocalStorage instance;
    /**
     * The files directory plus "/GEFiles"; readLocalFile and markIfFileExists resolve files
     * against it.
     */
    public static String filesDirPath;
    public static FileStore fileStore;
    public static SQLiteOpenHelper database;

    public static LocalStorage getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new InstanceFactory(context).build();
            // The file store is created only together with the first instance, from the caller's
            // context.
            fileStore = FileStore.create(context);
        }
        return instance;
    }

    @NonNull
    public static LocalStorage getInstance() {
        // Returns the field as is, which is null before getInstance(Context) has run.
        return instance;
    }

    public LocalStorage(@NonNull Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        filesDirPath = context.getFilesDir() + "/GEFiles";
        // Schema version 1. A version bump runs onUpgrade, which drops every listed table and
        // recreates it, so stored rows are lost.
        database = new SQLiteOpenHelper(context, "com_geoedge_storage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : DatabaseSchema.getCreateStatements()) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (String table : DatabaseSchema.getTableNames()) {
                    db.execSQL("DROP TABLE IF EXISTS " + table);
                }
                onCreate(db);
            }
        };
    }

    /** Inserts the request's values into its table. */
    @NonNull
    public DbResult insert(@NonNull DbRequest request) {
        try {
            // SQLiteDatabase.insert returns -1 on failure, which is mapped to FAILED.
            long rowId = database.getWritableDatabase().insert(request.table, null, request.values);
            return rowId == -1 ? DbResult.FAILED : DbResult.INSERTED;
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            return DbResult.FAILED;
        }
    }

    /** The first row the request finds, or null. */
    @Nullable
    public <T> T query(@NonNull DbRequest request, @NonNull CursorConverter<T> converter) {
        // Reads every matching row and keeps the first. A failed query gives an empty list, so it
        // also returns null then.
        List<T> rows = queryList(request, converter);
        return rows.isEmpty() ? null : rows.get(0);
    }

    @NonNull
    public <T> List<T> queryList(@NonNull DbRequest request, @NonNull CursorConverter<T> converter) {
        List<T> rows = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        // A raw query takes precedence when set; otherwise all columns of the table are queried.
        // try-with-resources closes the cursor on every path.
        try (Cursor cursor = request.rawQuery != null
                ? db.rawQuery(request.rawQuery, request.selectionArgs)
                : db.query(request.table, null, request.selection, request.selectionArgs, null, null,
                        request.orderBy, request.getLimit())) {
            while (cursor.moveToNext()) {
                // If a conversion throws, the rows converted so far are still returned.
                rows.add(converter.fromCursor(cursor));
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
        return rows;
    }

    /** Updates the rows the request selects; with a limit, only the first rows in its order. */
    public void update(@NonNull DbRequest request) {
        String selection = request.selection;
        if (request.getLimit() != null) {
            // With a limit, the selection becomes an _id subquery. For example, selection "sent =
            // ?", orderBy "time" and limit 10 give "_id IN (SELECT _id FROM t WHERE sent = ? ORDER
            // BY time LIMIT 10)". The table needs an _id column, and the selection must be
            // non-null.
            selection = "_id IN (SELECT _id FROM " + request.table + " WHERE " + selection
                    + (request.orderBy != null ? " ORDER BY " + request.orderBy : "")
                    + " LIMIT " + request.getLimit() + ")";
        }
        try {
            database.getWritableDatabase().update(request.table, request.values, selection, request.selectionArgs);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    public void delete(@NonNull DbRequest request) {
        try {
            // A null selection deletes every row of the table.
            database.getWritableDatabase().delete(request.table, request.selection, request.selectionArgs);
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    @NonNull
    public static FileStore getFileStore() {
        // Null until getInstance(Context) has run.
        return fileStore;
    }

    public void putString(@NonNull String key, String value) {
        // apply writes asynchronously, while putStringSync commits and blocks until the write is
        // done.
        prefsEditor.putString(key, value).apply();
    }

    public void putStringSync(@NonNull String key, String value) {
        prefsEditor.putString(key, value).commit();
    }

    /** Keeps a crash trace under its type, as the last one seen and when it was seen. */
    public void storeCrash(@NonNull String type, @NonNull String trace) {
        // For type "SDK_CRASH" this writes the keys "SDK_CRASH", "SDK_CRASH_last" and
        // "SDK_CRASH_last_time".
        putString(type, trace);
        putString(type + "_last", trace);
        saveLong(type + "_last_time", System.currentTimeMillis());
    }

    public void saveBoolean(@NonNull String key, boolean value) {
        prefsEditor.putBoolean(key, value).apply();
    }

    public void saveLong(@NonNull String key, long value) {
        prefsEditor.putLong(key, value).apply();
    }

    @Nullable
    public String getString(@NonNull String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void removeKeys(String... keys) {
        // With no keys, the method returns without calling apply.
        if (keys.length < 1) {
            return;
        }
        for (String key : keys) {
            prefsEditor.remove(key);
        }
        // All removals are applied in a single write.
        prefsEditor.apply();
    }

    @NonNull
    public <T> AdCacheList<T> getObject(String key, Class<T> innerClass) {
        Gson gson;
        String json;
        AdCacheList<T> loadedMap = new AdCacheList<>();

        try {
            // On a Gson I/O or syntax error, the same read and parse run once more. A second
            // failure is caught by the outer block and logged, so the result is still the empty
            // list.
            try {
                gson = new GsonBuilder().create();

                json = prefs.getString(key, null);
                if (json == null) {
                    return loadedMap;
                }

                // The type is built at runtime, so Gson knows the element class of the
                // AdCacheList.
                Type funcType = $Gson$Types.newParameterizedTypeWithOwner(null, AdCacheList.class, innerClass);
                loadedMap = gson.fromJson(json, funcType);
            } catch (JsonSyntaxException | JsonIOException e) {
                gson = new GsonBuilder().create();

                json = prefs.getString(key, null);
                if (json == null) {
                    return loadedMap;
                }

                Type funcType = $Gson$Types.newParameterizedTypeWithOwner(null, AdCacheList.class, innerClass);
                loadedMap = gson.fromJson(json, funcType);
            }
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
            DebugLog.log(ErrorType.DEBUG, ClassChecker.stackTraceToString(e));
        }

        return loadedMap;
    }

    public <T> void saveObject(@NonNull final String key, T value, @NonNull Type type) {
        try {
            if (value == null) {
                // In SharedPreferences, putting null for a key removes it.
                prefsEditor.putString(key, null).apply();
                return;
            }
            Gson encoder = new GsonBuilder().create();
            String json = encoder.toJson(value, type);
            putString(key, json);
        } catch (JsonIOException e) {
            ErrorLogger.log(e);
        }
    }

    public <I> void saveValue(@NonNull final String key, @NonNull final AdCacheList<I> map) {
        try {
            saveObject(key, map, new TypeToken<AdCacheList<I>>() {
            }.getType());
        } catch (RuntimeException e) {
            ErrorLogger.log(e);
        }
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(@NonNull String key) {
        prefsEditor.remove(key).apply();
    }

    /**
     * Check if the file exists and mark it locally for identifying a corrupted file in the future
     */
    public void markIfFileExists(String fileName, String modeFolderName, String fileTypeFlagKey, String fileCheckTimestampKey) {
        // The flag and time are set only when the file exists; readLocalFile later uses the flag
        // to decide whether a failed read counts as corruption.
        if (LocalFileUtils.fileExists(filesDirPath, modeFolderName, fileName)) {
            saveBoolean(fileTypeFlagKey, true);
            saveLong(fileCheckTimestampKey, System.currentTimeMillis());
        }
    }

    /**
     * Read file from local storage and return its string content
     *
     * @param fileName            name of file and folder to read file from
     * @param fileTypeFlagKey     key to save if we expect this file to exist
     * @return string of file content, or empty string
     */
    @NonNull
    public String readLocalFile(@NonNull String fileName, @NonNull String fileTypeFlagKey) {
        try {
            return LocalFileUtils.readFile(filesDirPath, fileName);
        } catch (Exception e) {
            // A FILE_CORRUPTED report is logged only when the flag was set earlier; every failure
            // is still logged through ErrorLogger.
            if (getBoolean(fileTypeFlagKey, false)) {
                DebugLog.log(ErrorType.FILE_CORRUPTED, "Couldn't read local file: '" + LocalStorage.filesDirPath + "/" + fileName + "'" + "\n" + e.getMessage());
            }
            ErrorLogger.log(e);
        }
        // Any read failure yields the empty string.
        return "";
    }

    public static class InstanceFactory {

        public final WeakReference<Context> contextRef;

        public InstanceFactory(@NonNull Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // The application context is kept, so the storage does not hold on to an activity.
            contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public LocalStorage build() {
            return new LocalStorage(contextRef.get());
        }
    }
}
