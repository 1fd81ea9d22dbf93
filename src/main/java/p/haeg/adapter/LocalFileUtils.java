/*
 * Static helpers that test for and read files under a base directory.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads the engine's local files.
 */
public final class LocalFileUtils {
    private LocalFileUtils() {
    }

    public static boolean fileExists(@NonNull String baseDir, @NonNull String folderName, @NonNull String fileName) {
        // isFile is false for a directory or a missing path.
        return new File(new File(baseDir, folderName), fileName).isFile();
    }

    @NonNull
    public static String readFile(@NonNull String baseDir, @NonNull String fileName) throws IOException {
        // Reads the whole file as UTF-8; a missing file throws IOException.
        return new String(Files.readAllBytes(new File(baseDir, fileName).toPath()), StandardCharsets.UTF_8);
    }
}
