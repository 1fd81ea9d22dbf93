/*
 * Performs a blocking fetch and wraps the body text in a keyed bundle. Any failure is logged and
 * yields a bundle without the HTML key rather than an exception, and the network I/O means it must
 * run off Android's main thread.
 */
package com.tappx.ads;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * The result of a blocking page fetch: the body under "HTML", empty when the fetch failed.
 */
public class ResponseBundle {
    /**
     * Only fetch writes to this map, and it only ever writes the HTML key.
     */
    private final HashMap<String, CharSequence> values = new HashMap<>();

    public static ResponseBundle fetch(String url) {
        ResponseBundle bundle = new ResponseBundle();
        HttpURLConnection connection = null;
        try {
            connection = HttpClient.openConnection(url);
            InputStream in = connection.getInputStream();
            // The inner finally closes the stream even when reading throws, and the outer finally
            // then disconnects the connection if it was opened.
            try {
                bundle.values.put("HTML", StreamReader.read(in));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.log("Fetch failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bundle;
    }

    public CharSequence getCharSequence(String key) {
        return values.get(key);
    }
}
