/*
 * Opens uncached connections with ten-second connect and read limits; callers then connect, read
 * and disconnect.
 */
package com.tappx.ads;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens plain GET connections with fixed timeouts.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 10000;

    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setUseCaches(false);
        return connection;
    }
}
