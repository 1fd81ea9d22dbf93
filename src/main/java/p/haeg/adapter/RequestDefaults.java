/*
 * Cannot be instantiated. Both static methods return a new map with the JSON content type, and
 * defaultParams also adds the app id.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers sent with the engine's report/event/debug POSTs.
 */
public final class RequestDefaults {

    private RequestDefaults() {
    }

    @NonNull
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @NonNull
    public static Map<String, String> defaultParams(long appId) {
        Map<String, String> headers = getDefaultHeaders();
        // For appId 7 the map holds Content-Type and app_id "7".
        headers.put("app_id", String.valueOf(appId));
        return headers;
    }
}
