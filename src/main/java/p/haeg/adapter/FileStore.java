/*
 * Wraps the directory for downloaded files. create builds that directory under the app's files
 * dir, while the public constructor accepts any directory.
 */
package p.haeg.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * The engine's folder for downloaded files, "GEFiles" under the app's files dir.
 */
public class FileStore {
    @NonNull
    public final File directory;

    public FileStore(@NonNull File directory) {
        this.directory = directory;
    }

    @NonNull
    public static FileStore create(@NonNull Context context) {
        File directory = new File(context.getFilesDir(), "GEFiles");
        // mkdirs also creates missing parent folders and does nothing when the folder already
        // exists.
        directory.mkdirs();
        return new FileStore(directory);
    }
}
