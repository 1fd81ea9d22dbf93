/*
 * Keeps a Config that is cached in SettingsStore and refreshed from the server. getConfig returns
 * the saved copy, or downloads a new one when the saved copy is older than its check interval or
 * is missing. downloadConfig only runs off the UI thread and at most once a minute, using the
 * shared lastConfigLoad timestamp. It adds device, permission, telephony and counter values as
 * query parameters to the URL from ConfigLoader, fetches through ApiClient and saves the result.
 * getConfig also copies the battery limits into SettingsStore, and getCountryCode and
 * getOverrideUrl read single settings from a config.
 */
package com.bradania.android.sdk.diagnostics;

import android.Manifest;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.api.ApiClient;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.cell.DebugCounters;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.HashMap;

import okhttp3.HttpUrl;

/**
 * This class provides methods for work with {@link Config}
 */
public class ConfigManager {
    /**
     * Time in milliseconds of the last download attempt, shared by all callers. It starts at 0, so
     * the first call is never throttled.
     */
    private static long lastConfigLoad;

    /**
     * Returns the country code from the current {@link Config}
     *
     * @return country code if available, null otherwise
     */
    public static String getCountryCode(Context context) {
        try {
            // Goes through getConfig, so a stale saved config can start a download here and the
            // battery limits are stored again as a side effect.
            Config config = getConfig(context, null);
            if (config == null) {
                return null;
            }
            if (config.getSettings() == null) {
                return null;
            }
            if (config.getSettings().getCountry() == null) {
                return null;
            }
            // An empty code is treated the same as a missing one, so callers only ever get null or
            // a non-empty string.
            if (config.getSettings().getCountry().getCode(context) == null || config.getSettings().getCountry().getCode(context).isEmpty()) {
                return null;
            }
            return config.getSettings().getCountry().getCode(context);
        } catch (Exception e) {
            EDebug.l(e);
        }
        return null;
    }

    /**
     * Reads the stored copy only, with no staleness check and no network access.
     */
    public static Config getSavedConfig(Context context) {
        return SettingsStore.getInstance(context).getConfig();
    }

    /**
     * Downloads the {@link Config} from the server and stores it.
     *
     * @return {@link Config} if all is good, null on failure, on the UI thread or when called too often
     */
    public static Config downloadConfig(Context context, Location location) {
        Config config;
        if (context == null) {
            EDebug.l("ConfigUtils::getConfigFromTheServer(): context == null");
            return null;
        }

        // Comparing the main looper's thread with the current thread detects the UI thread, where
        // the blocking request below must not run.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            EDebug.l("ConfigUtils::getConfigFromTheServer(): CONFIG DOWNLOAD IN UI THREAD!");
            return null;
        }

        // The window is 60000 ms. For example, with a last attempt at 100000 and a call at 150000,
        // the difference is 50000 < 60000, so the call is skipped.
        if (System.currentTimeMillis() - lastConfigLoad < 1000 * 60) {
            EDebug.l("ConfigUtils::Skip load config too often");
            return null;
        }
        context = context.getApplicationContext();

        // The timestamp is set before the request, so a failed attempt also blocks retries for a
        // minute.
        lastConfigLoad = System.currentTimeMillis();

        try {
            String url = ConfigLoader.loadConfig(context).getConfigUrl();
            // If building the parameters or parsing the URL throws, the error is logged and the
            // request still goes to the plain config URL.
            try {
                HashMap<String, String> params = buildRequestParams(context, LocationUtils.getLocationParams(context, location));

                if (!params.isEmpty()) {
                    HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder(url);
                    for (String key : params.keySet()) {
                        // addQueryParameter percent-encodes each key and value, so raw device
                        // strings can be passed as they are.
                        urlBuilder.addQueryParameter(key, params.get(key));
                    }
                    HttpUrl builtUrl = urlBuilder.build();
                    url = builtUrl.toString();
                }
            } catch (Exception ee) {
                EDebug.l(ee);
            }

            // A synchronous Retrofit call. body() is null for a non-2xx response, and network
            // errors go to the outer catch, which returns null.
            config = ApiClient.getInstance().service.getConfig(url).execute().body();


            if (config == null) {
                EDebug.l("ConfigUtils::getConfigFromTheServer():config == null");
            } else {
                // The save time is written only with a non-null config, and getConfig uses it to
                // judge staleness.
                SettingsStore.getInstance(context).setLastConfigTime(System.currentTimeMillis());
                SettingsStore.getInstance(context).setConfig(config);
            }
            return config;
        } catch (Exception e) {
            EDebug.l(e);
            return null;
        }
    }

    /**
     * Loading {@link Config} from the saved settings or from the server
     *
     * @param forceUpdate {@code true} need to force loading the {@link Config}
     *                    {@code false} not need to force loading the {@link Config}
     * @return {@link Config} if all is good, null if something wrong
     */
    public static Config getConfig(Context context, Location location, boolean forceUpdate) {
        Config config = null;
        try {
            // A null context throws here and ends in the first catch, so the method then returns
            // null.
            context = context.getApplicationContext();
            if (forceUpdate) {
                EDebug.l("ConfigUtils::getConfig(): forceUpdate == true");
                return downloadConfig(context, location);

            } else {
                config = SettingsStore.getInstance(context).getConfig();

                if (config != null) {
                    EDebug.l("ConfigUtils::getConfig(): Load Config from the SharedPref");
                    // checkInterval is in seconds. For example, a config saved at 1000000 ms with
                    // an interval of 3600 becomes stale after 4600000 ms.
                    if (SettingsStore.getInstance(context).getLastConfigTime() + config.getCheckInterval() * 1000L < System.currentTimeMillis()) {
                        EDebug.l("ConfigUtils::getConfig(): Old config. Need to refresh");
                        // If the refresh is throttled, on the UI thread or fails, the saved config
                        // is kept.
                        Config fresh = downloadConfig(context, location);
                        if (fresh != null) {
                            config = fresh;
                        }
                    }
                } else {
                    EDebug.l("ConfigUtils::getConfig(): Load Config from the server");

                    // With no saved config, a download is tried only when the stored download time
                    // is more than 86400000 ms (one day) in the past. Otherwise null is returned.
                    if (SettingsStore.getInstance(context).getLastDownloadTime() + 86400000 < System.currentTimeMillis()) {
                        config = downloadConfig(context, location);
                    }
                }

            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        try {
            // Runs for a saved config as well as a downloaded one, so the stored battery limits
            // follow whichever config is returned.
            if (config != null && config.getSettings() != null && config.getSettings().getBatteryLimits() != null) {

                int minBattery = config.getSettings().getBatteryLimits().getMinBattery(context);
                SettingsStore.getInstance(context.getApplicationContext()).setMinBattery(minBattery);

                int maxBattery = config.getSettings().getBatteryLimits().getMaxBattery(context);
                SettingsStore.getInstance(context.getApplicationContext()).setMaxBattery(maxBattery);

            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        return config;
    }

    /**
     * Loading {@link Config} from the saved settings or from the server
     *
     * @return {@link Config} if all is good, null if something wrong
     */
    public static Config getConfig(Context context, Location location) {
        return getConfig(context, location, false);
    }

    /**
     * Builds the query map for downloadConfig. svc is the location string from LocationUtils, sent
     * as "cc" when it is non-null.
     */
    private static HashMap<String, String> buildRequestParams(Context context, String svc) {
        HashMap<String, String> result = new HashMap<>();

        if (context == null) {
            return result;
        }
        // Below Q, back keeps this initial true because the background permission is only checked
        // from Q on.
        boolean fine = true;
        boolean coarse = true;
        boolean back = true;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fine = true;
        } else {
            fine = false;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            coarse = true;
        } else {
            coarse = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                back = true;
            } else {
                back = false;
            }
        }

        // 2: background location (always before Q), 1: fine and coarse, 0: otherwise
        int loc = 0;
        if (back) {
            loc = 2;
        } else if (fine && coarse) {
            loc = 1;
        } else {
            loc = 0;
        }

        // DataSharing is sent as "1" or "0", and bo is sent as Java's "true" or "false".
        result.put("DataSharing", SettingsStore.getInstance(context).isDataSharing() ? "1" : "0");
        result.put("bo", String.valueOf(CommonUtils.isBatteryOptimizationIgnored(context)));
        result.put("Manufacturer", Build.MANUFACTURER);
        result.put("Model", Build.MODEL);
        result.put("Hardware", Build.HARDWARE);
        String msisdn = SettingsStore.getInstance(context).getMsisdn();
        String userId = SettingsStore.getInstance(context).getUserId();
        // An empty MSISDN or user ID is left out of the query instead of being sent blank.
        if (!msisdn.isEmpty()) {
            result.put("MSISDN", msisdn);
        }
        if (!userId.isEmpty()) {
            result.put("UserID", userId);
        }
        if (svc != null) {
            result.put("cc", svc);
        }
        String nso = null;
        String sso = null;
        TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getTelephonyManager(context);
        if (telephonyManager != null) {
            nso = telephonyManager.getNetworkOperator();
            sso = telephonyManager.getSimOperator();
        }
        boolean gps = LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        String applicationPackageName = context.getApplicationContext().getPackageName();
        String appKey = SettingsStore.getInstance(context).getUserKey();
        DebugCounters debugCounters = DebugManager.getInstance().getDebugCounters(context);
        // These "0-0-0" defaults are used when DebugManager returns no counters.
        String storedCounts = "0-0-0";
        String sentCounts = "0-0-0";
        String droppedCounts = "0-0-0";
        if (debugCounters != null) {
            storedCounts = debugCounters.getStoredCounts();
            sentCounts = debugCounters.getSentCounts();
            droppedCounts = debugCounters.getDroppedCounts();
        }
        // mb stays null if reading or rounding throws, and the mb parameter is then left out.
        Float mb = null;
        try {
            mb = SettingsStore.getInstance(context).getMobileDataMb();
            mb = CommonUtils.roundFloat(mb, 2);
        } catch (Exception e) {
            EDebug.l(e);
        }
        // Permission level, then 1 or 0 from LocationManagerCompat.isLocationEnabled. For example, "1-0" means fine and coarse
        // granted without background, and the second part 0.
        result.put("loc", loc + "-" + (gps ? "1" : "0"));
        result.put("pn", applicationPackageName);
        result.put("v", "4.2.245");
        result.put("u", appKey);
        if (mb != null) {
            result.put("mb", mb.toString());
        }
        // Both operator codes must be present. For example, "12345" and "67890" give
        // nso=12345-67890.
        if (nso != null && sso != null) {
            result.put("nso", nso + "-" + sso);
        }
        // The three counter strings are joined with "#". For example, "3-1-0", "2-0-0" and "0-0-0"
        // give "3-1-0#2-0-0#0-0-0".
        result.put("cnt", storedCounts + "#" + sentCounts + "#" + droppedCounts);

        return result;
    }

    /**
     * The results URL the saved config sets for this app, or null when it sets none.
     */
    public static String getOverrideUrl(Context context) {
        // Uses only the stored config, so this never starts a download and never rewrites the
        // battery limits.
        Config config = getSavedConfig(context);
        if (config == null || config.getSettings() == null || config.getSettings().getSendingResults() == null) {
            return null;
        }
        return config.getSettings().getSendingResults().getUrl(context);
    }
}
