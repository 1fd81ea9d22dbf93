/*
 * Fetches a URL into cacheDir/dio on a new thread and posts success or failure to the listener
 * through a main-looper handler. A file already present counts as loaded, with no network call.
 * Downloads go to a ".part" file that is renamed only after the full copy, so the final name
 * appears only once the download has completed.
 */
package io.display.sdk.ads.tools;

import android.os.Handler;
import android.os.Looper;

import io.display.sdk.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a media file into the cache folder once; a file already there is reused. The
 * listener hears the result on the main thread.
 */
public class FileLoader {

    public interface OnLoadedListener {
        void onLoaded();
        void onLoadError();
    }

    public final String url;
    public OnLoadedListener listener;

    public FileLoader(String url) {
        this.url = url;
    }

    public void onLoaded(OnLoadedListener listener) {
        this.listener = listener;
    }

    public File getFile() {
        // Controller's context must be set before this is called.
        File dir = new File(Controller.getInstance().context.getCacheDir(), "dio");
        // The name is the hex form of url.hashCode(), so the same URL always maps to the same
        // file.
        return new File(dir, Integer.toHexString(url.hashCode()));
    }

    public void exec() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final File file = getFile();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = file.exists() || download(file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the result arrives, so it may be set after
                        // exec; with none set, the result is dropped.
                        if (listener == null) return;
                        if (result) {
                            listener.onLoaded();
                        } else {
                            listener.onLoadError();
                        }
                    }
                });
            }
        }).start();
    }

    public boolean download(File file) {
        File part = new File(file.getPath() + ".part");
        try {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // A status of 400 or more fails before the part file is created.
            if (connection.getResponseCode() >= 400) {
                return false;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // A failed rename also returns false.
            return part.renameTo(file);
        } catch (IOException | RuntimeException e) {
            // Any I/O or runtime error deletes the partial file, so the next attempt starts over.
            part.delete();
            return false;
        }
    }
}
