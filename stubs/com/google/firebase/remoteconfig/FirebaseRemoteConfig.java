// Stand-in for Firebase Remote Config (firebase-config is not served). Its server is a map that
// nothing in the app fills, so by default a fetch activates nothing and every value is a static
// one, which makes the callers use their built-in fallbacks; a fetch activates what the map holds in place of what it held.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    /** The stand-in server's values, given to the next fetch; only a test's own call sets them. */
    private static final Map<String, String> SERVED = new HashMap<>();

    private final Map<String, FirebaseRemoteConfigValue> activated = new HashMap<>();

    public static void serve(Map<String, String> values) {
        synchronized (SERVED) {
            SERVED.clear();
            SERVED.putAll(values);
        }
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        FirebaseRemoteConfigValue value = activated.get(key);
        return value != null ? value : new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    /** The keys with a remote value (no defaults are held). */
    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        return new HashMap<>(activated);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /**
     * The resource is ignored here, so no value ever has VALUE_SOURCE_DEFAULT, while Firebase
     * would serve these defaults for keys without a remote value.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        return Tasks.forResult(null);
    }

    /**
     * Unlike Firebase, this ignores the fetch interval and returns true whenever the map is
     * non-empty, even when the same values are already active.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        synchronized (SERVED) {
            activated.clear();
            for (Map.Entry<String, String> entry : SERVED.entrySet()) {
                activated.put(entry.getKey(), new FirebaseRemoteConfigValue(entry.getValue(), VALUE_SOURCE_REMOTE));
            }
            return Tasks.forResult(!SERVED.isEmpty());
        }
    }
}
