/*
 * Static helpers that release I/O resources and check whether text looks like a stream or web URL.
 * The release helpers return at once on null and do not let a close failure escape. closeReader
 * ignores an IOException silently, while closeStream prints the stack trace of any exception. The
 * two URL checks accept the same schemes and hosts: domain names, localhost, dotted IPv4 or
 * bracketed IPv6. containsValidUrl also allows surrounding whitespace and is satisfied by any one
 * line.
 */
package playlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class IoUtils {

    public static void closeReader(BufferedReader reader) {
        if (reader == null) {
            return;
        }
        try {
            reader.close();
        } catch (IOException ioe) {

        }
    }

    public static void disconnectConnection(HttpURLConnection connection) {
        if (connection == null) {
            return;
        }

        connection.disconnect();
    }

    public static void closeStream(InputStream inputStream) {
        if (inputStream == null) {
            return;
        }

        try {
            inputStream.close();
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }
    }

    public static boolean containsValidUrl(String url) {
        final String expression = "^(\\s*)(http|https|mms|mmsh|mmst|mmsu|rtsp|rtmp)://(([A-Z0-9]([A-Z0-9-_]{0,61}[A-Z0-9])?\\.)+([A-Z]{2,6}\\.?|[A-Z0-9-_]{2,}\\.?)|localhost|\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}|\\[?[A-F0-9]*:[A-F0-9:]+\\]?)(:\\d+)?(/?|[/?]\\S+)(\\s*)$";
        // MULTILINE makes ^ and $ match at each line break.
        final Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        final Matcher matcher = pattern.matcher(url);
        int matches = 0;
        while (matcher.find()) {
            matches++;
        }
        return (matches > 0) ? true : false;
    }

    public static boolean isValidUrl(String url) {
        final String expression = "^(http|https|mms|mmsh|mmst|mmsu|rtsp|rtmp)://(([A-Z0-9]([A-Z0-9-_]{0,61}[A-Z0-9])?\\.)+([A-Z]{2,6}\\.?|[A-Z0-9-_]{2,}\\.?)|localhost|\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}|\\[?[A-F0-9]*:[A-F0-9:]+\\]?)(:\\d+)?(/?|[/?]\\S+)$";
        // CASE_INSENSITIVE lets the uppercase classes also accept lowercase hosts; matches() needs
        // the whole string.
        final Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        return pattern.matcher(url).matches();
    }

}
