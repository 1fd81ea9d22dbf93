/*
 * Keeps the SDK's persisted state in one private SharedPreferences file, reached through a
 * process-wide singleton. Scalars use typed getters with inline defaults. Objects and maps are
 * stored as Gson JSON strings and read back through json(), which returns null for a missing or
 * unparseable value so that callers substitute empty defaults. Every write opens its own editor
 * and applies it, so a method that writes two keys issues two separate commits. Map-valued entries
 * are updated by reading the whole map, changing it in memory and writing it back.
 */
package com.bradania.android.sdk.diagnostics;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bradania.android.sdk.cell.GeofenceTestAction;
import com.bradania.android.sdk.cell.SimpleLocation;
import com.bradania.android.sdk.config.model.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's persisted settings and state, kept in one SharedPreferences file; objects are stored
 * as Gson JSON.
 */
public class SettingsStore {
    private static final String PREFS = "bradania_sdk_settings";
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SettingsStore instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    /** Packages for which the consent check is skipped. */
    public static class GdprSettings {
        public List<String> excludedPackages = new ArrayList<>();
    }

    private SettingsStore(Context context) {
        // Uses the application context, so the singleton does not hold on to the Activity or
        // Service that first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; the context
     * passed on later calls is not used.
     */
    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public static SettingsStore getSettings(Context context) {
        return getInstance(context);
    }

    private String str(String key, String def) {
        return prefs.getString(key, def);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after the write sees the new value.
     */
    private void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private void put(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void put(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Any parse failure, such as JSON that does not match type, yields null instead of an
     * exception.
     */
    private <T> T json(String key, java.lang.reflect.Type type) {
        String s = prefs.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            return gson.fromJson(s, type);
        } catch (Exception e) {
            return null;
        }
    }

    // identity

    /** A random id made on first use and kept afterwards. */
    public String getUniqueId() {
        // Null, not empty, marks a missing id; once stored, the same id is returned on every later
        // call.
        String id = str("uniqueId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            put("uniqueId", id);
        }
        return id;
    }

    /**
     * These identity strings default to empty, not null, so they can be put into records without
     * null checks.
     */
    public String getUserId() { return str("userId", ""); }
    public void setUserId(String userId) { put("userId", userId); }
    public String getMsisdn() { return str("msisdn", ""); }
    public void setMsisdn(String msisdn) { put("msisdn", msisdn); }
    public String getCustomerId() { return str("customerId", ""); }
    public void setCustomerId(String customerId) { put("customerId", customerId); }
    public String getCustomerTag() { return str("customerTag", ""); }
    public void setCustomerTag(String customerTag) { put("customerTag", customerTag); }
    public String getClientName() { return str("clientName", ""); }
    public void setClientName(String clientName) { put("clientName", clientName); }
    public void setLicenseKey(String licenseKey) { put("licenseKey", licenseKey); }
    /**
     * Reads the licenseKey entry that setLicenseKey writes.
     */
    public String getUserKey() { return str("licenseKey", ""); }
    public String getConfigKey() { return str("configKey", ""); }
    public String getExtraInfo() { return str("extraInfo", ""); }

    // switches

    public boolean isBackgroundNetworkTesting() { return prefs.getBoolean("backgroundNetworkTesting", true); }
    public void setBackgroundNetworkTesting(boolean value) { put("backgroundNetworkTesting", value); }
    /**
     * This getter and the next two all read backgroundNetworkTesting, which defaults to true, so
     * testing is on until it is turned off.
     */
    public boolean isBackgroundNetworkTestingEnabled() { return isBackgroundNetworkTesting(); }
    public boolean getSettingsBackgroundNetworkTesting() { return isBackgroundNetworkTesting(); }
    public boolean isBackgroundTestingEnabled() { return isBackgroundNetworkTesting(); }
    /**
     * Location sharing also defaults to on, and isUseLocation reads the same key.
     */
    public boolean isShareLocation() { return prefs.getBoolean("shareLocation", true); }
    public void setShareLocation(boolean value) { put("shareLocation", value); }
    public boolean isUseLocation() { return isShareLocation(); }
    public void setPassiveMeasurementsEnabled(boolean value) { put("passiveEnabled", value); }
    /**
     * Writes the sendResults key that isDataSharing reads; sharing counts as on while nothing has
     * been written.
     */
    public void setSendResultsToServerEnabled(boolean value) { put("sendResults", value); }
    public boolean isDataSharing() { return prefs.getBoolean("sendResults", true); }
    public boolean isTcpEnabled() { return prefs.getBoolean("tcpEnabled", true); }
    public boolean isMobileEnabled() { return prefs.getBoolean("mobileEnabled", true); }
    public void setGdprConsent(boolean consent) { put("gdprConsent", consent); }
    public boolean isGdprCheckEnabled() { return prefs.getBoolean("gdprCheck", true); }

    /**
     * Falls back to an empty exclusion list when nothing is stored or the JSON does not parse.
     * Each call reads a fresh object, so changes to it are not stored.
     */
    public GdprSettings getGdprSettings() {
        GdprSettings settings = json("gdprSettings", GdprSettings.class);
        return settings != null ? settings : new GdprSettings();
    }

    // limits

    public int getMaxAccuracy() { return prefs.getInt("maxAccuracy", 100); }
    /**
     * Both accuracy limits default to 100 m, and both location age limits to 5 * 60 * 1000 =
     * 300000 ms.
     */
    public int getMinAccuracy() { return prefs.getInt("minAccuracy", 100); }
    public long getMaxLocationAge() { return prefs.getLong("maxLocationAge", 5 * 60 * 1000L); }
    public int getValidLocationAccuracy() { return prefs.getInt("validLocationAccuracy", 100); }
    public long getValidLocationAge() { return prefs.getLong("validLocationAge", 5 * 60 * 1000L); }
    /**
     * Both timeouts default to 30000 ms, but gpsTimeout is read as an int and wifiTimeout as a
     * long. The stored type must match, since SharedPreferences throws ClassCastException on a
     * mismatch.
     */
    public int getGpsTimeout() { return prefs.getInt("gpsTimeout", 30000); }
    public long getWifiTimeout() { return prefs.getLong("wifiTimeout", 30000L); }
    /**
     * These setters write ints, so the same keys must be read with getInt.
     */
    public void setMinBattery(int value) { prefs.edit().putInt("minBattery", value).apply(); }
    public void setMaxBattery(int value) { prefs.edit().putInt("maxBattery", value).apply(); }

    // times and counters

    public long getLastConfigTime() { return prefs.getLong("lastConfigTime", 0L); }
    /**
     * Also sets lastDownloadTime in a second apply, so both times move together.
     */
    public void setLastConfigTime(long time) { put("lastConfigTime", time); put("lastDownloadTime", time); }
    public long getLastDownloadTime() { return prefs.getLong("lastDownloadTime", 0L); }
    public long getLastConfigRunTime() { return prefs.getLong("lastConfigRunTime", 0L); }
    public void setLastConfigRunTime(long time) { put("lastConfigRunTime", time); }
    public void setLastPassiveRunTime(long time) { put("lastPassiveRunTime", time); }
    public long getLastPassiveRunTime() { return prefs.getLong("lastPassiveRunTime", 0L); }
    public long getLastBackupWorkerTime() { return prefs.getLong("lastBackupWorkerTime", 0L); }
    public void setLastBackupWorkerTime(long time) { put("lastBackupWorkerTime", time); }
    /**
     * Writes the key that getLastConfigSpeedTestTimestamp reads.
     */
    public void setLastSpeedTestTime(long time) { put("lastSpeedTestTime", time); }
    public long getLastConfigSpeedTestTimestamp() { return prefs.getLong("lastSpeedTestTime", 0L); }
    /**
     * There is no increment method, so a caller counts up by reading the value and setting it
     * back.
     */
    public int getCounter() { return prefs.getInt("counter", 0); }
    public void setCounter(int counter) { prefs.edit().putInt("counter", counter).apply(); }
    public int getWorkerStartCount() { return prefs.getInt("workerStartCount", 0); }
    public void setWorkerStartCount(int count) { prefs.edit().putInt("workerStartCount", count).apply(); }

    // mobile data use

    public long getMobileUsageStart() { return prefs.getLong("mobileUsageStart", 0L); }
    public void setMobileUsageStart(long timestamp) { put("mobileUsageStart", timestamp); }
    /**
     * usedMb is stored as a float, and getMobileUsedMb and getMobileDataMb return the same value.
     */
    public float getUsedMb() { return prefs.getFloat("usedMb", 0f); }
    public void saveUsedMb(float usedMb) { prefs.edit().putFloat("usedMb", usedMb).apply(); }
    public float getMobileUsedMb() { return getUsedMb(); }
    public float getMobileDataMb() { return getUsedMb(); }

    // config

    public Config getConfig() { return json("config", Config.class); }
    /**
     * Stores the whole config as one JSON string; getConfig returns null when none is stored or
     * the text does not parse as Config.
     */
    public void setConfig(Config config) { put("config", gson.toJson(config)); }

    // locations and jobs

    public Location getLastLocation() {
        // Only the fields SimpleLocation was built with come back; altitude and speed are not
        // stored.
        SimpleLocation location = json("lastLocation", SimpleLocation.class);
        return location != null ? location.toLocation() : null;
    }

    public void setLastLocation(Location location) {
        // A null location is ignored, so the previous fix stays stored.
        if (location != null) {
            put("lastLocation", gson.toJson(new SimpleLocation(location.getLatitude(), location.getLongitude(),
                    location.getAccuracy(), location.getProvider(), location.getTime())));
        }
    }

    public HashMap<String, SimpleLocation> getLastLocations() {
        // Keyed by an id the caller chooses; the map is empty when nothing is stored.
        HashMap<String, SimpleLocation> map = json("lastLocations", new TypeToken<HashMap<String, SimpleLocation>>() {}.getType());
        return map != null ? map : new HashMap<>();
    }

    public void saveLastLocation(String id, Location location) {
        // Replaces the entry for id in the whole map and writes the map back; a null location maps
        // id to null instead of removing it.
        HashMap<String, SimpleLocation> map = getLastLocations();
        map.put(id, location == null ? null : new SimpleLocation(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), location.getProvider(), location.getTime()));
        put("lastLocations", gson.toJson(map));
    }

    public Map<String, List<GeofenceTestAction>> getTestRecords() {
        Map<String, List<GeofenceTestAction>> map = json("testRecords", new TypeToken<HashMap<String, List<GeofenceTestAction>>>() {}.getType());
        return map != null ? map : new HashMap<>();
    }

    /**
     * Replaces the whole stored map with records.
     */
    public void saveTestRecords(Map<String, List<GeofenceTestAction>> records) { put("testRecords", gson.toJson(records)); }

    public HashMap<String, String> getJobLocations() {
        HashMap<String, String> map = json("jobLocations", new TypeToken<HashMap<String, String>>() {}.getType());
        return map != null ? map : new HashMap<>();
    }

    public void saveJobLocations(HashMap<String, String> locations) { put("jobLocations", gson.toJson(locations)); }

    /**
     * Per-job keys are the prefix plus the id, and 0 means no time has been recorded.
     */
    public long getLastJobTime(String id) { return prefs.getLong("jobTime_" + id, 0L); }

    /**
     * Null when no location is stored for the id or when the stored text does not parse as a
     * Double array.
     */
    public Double[] getLastJobLocation(String id) { return json("jobLocation_" + id, Double[].class); }

    public void clearJobState(String id) {
        // Removes both per-job keys in a single edit.
        prefs.edit().remove("jobTime_" + id).remove("jobLocation_" + id).apply();
    }

    /**
     * Drops the id from the job location map and then clears its per-job keys, in two separate
     * applies.
     */
    public void removeJob(String id) {
        HashMap<String, String> locations = getJobLocations();
        locations.remove(id);
        saveJobLocations(locations);
        clearJobState(id);
    }

    /**
     * Test points and area shapes are kept as raw JSON strings and are null when never saved;
     * nothing here parses them.
     */
    public String getSavedTestPoints() { return str("testPoints", null); }
    public void saveTestPoints(String json) { put("testPoints", json); }
    public String getMainAreaOriginJson() { return str("mainAreaOrigin", null); }
    public void setMainAreaOriginJson(String json) { put("mainAreaOrigin", json); }
    public void setMainAreaJson(String json) { put("mainArea", json); }
    public String getBigAreaJson() { return str("bigArea", null); }
    public void setBigAreaJson(String json) { put("bigArea", json); }
}
