/*
 * Finds the server to test against. The list URL comes from the local config or, when set, the
 * remote config. Package name, operator code and connection generation are added as query
 * parameters, and a user object is posted as the body. selectServer pings every candidate to pick
 * the lowest latency and fills in the mobile operator name when not on Wi-Fi. For matching domains
 * it also looks up the data-center city and country from a trace endpoint. The network calls use
 * synchronous execute(), so these methods block and belong off the Android main thread.
 */
package com.bradania.android.sdk.speedtest.worker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.bradania.android.sdk.Public.Model.Client;
import com.bradania.android.sdk.Public.Model.Location;
import com.bradania.android.sdk.Public.Model.UserObject;
import com.bradania.android.sdk.Public.Model.UserObjectWrapper;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.api.ApiClient;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.PingUtils;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.job.ColoLocations;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Response;

public class ServerSelector {

    /**
     * A single server is returned without pinging. Otherwise each server is pinged, and the lowest
     * positive result under 100000 wins; for example, pings 45, -1, 30 choose the third server. An
     * empty list, or one where every ping is 0 or less, yields null.
     */
    public static Server pickFastestServer(List<Server> servers) {
        if (servers.size() == 1) return servers.get(0);
        long minPing = 100000;
        Server fastestServer = null;

        for (Server server : servers) {
            long ping = PingUtils.pingMinLatency(server.Domain, 3, 2, 0.2);
            if (ping > 0 && ping < minPing) {
                fastestServer = server;
                minPing = ping;
            }
        }

        return fastestServer;
    }

    /**
     * Returns the raw Retrofit response, or null if building or executing the call throws. Callers
     * need to check for null and for isSuccessful.
     */
    public static Response<List<Server>> fetchServerList(Context context) {
        String url = ConfigLoader.loadConfig(context).getDefaultServersUrl();
        Config remoteConfig = ConfigManager.getConfig(context, null);

        // A remote servers URL replaces the local default only when it is non-null.
        if (remoteConfig != null && remoteConfig.getServersUrl(context) != null) {
            url = remoteConfig.getServersUrl(context);
        }
        UserObjectWrapper userObjectWrapper = new UserObjectWrapper(new UserObject(
                SettingsStore.getInstance(context).getUserId(),
                new Client(ConfigLoader.configId),
                new Location(context)
        ));

        // packageName is always added. activeConnection is added only when a TelephonyManager is
        // available, and mnc only when the operator code is also non-empty.
        url = url + "?packageName=" + context.getPackageName();
        TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
        if (telephonyManager != null) {
            String mnc = telephonyManager.getNetworkOperator();
            if (mnc != null && !mnc.isEmpty()) {
                url += "&mnc=" + mnc;
            }
            url += "&activeConnection=" + CommonUtils.getNetworkGeneration(context, telephonyManager);
        }

        try {
            return ApiClient.getInstance().service.fetchServers(url, userObjectWrapper).execute();
        } catch (Exception e) {
            return null;
        }
    }

    public static Server selectServer(Context context, List<Server> servers) {
        Server server = pickFastestServer(servers);
        // UserISP is overwritten with the operator name only when not on Wi-Fi, a TelephonyManager
        // exists and a server was chosen.
        if (!CommonUtils.isWifiConnected(context)) {
            TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
            if (telephonyManager != null && server != null) {
                String operatorName = telephonyManager.getNetworkOperatorName();
                server.UserISP = operatorName;
            }
        }
        // Only domains containing this name get the colo lookup; other servers keep the location
        // they arrived with.
        if (server != null && server.Domain.contains("loadingtest.com")) {
            loadColoLocation(server);
        }
        return server;
    }

    /**
     * Fetches the trace page, splits it into key=value lines and looks up the colo value in
     * ColoLocations to get a city and a country code. The code then becomes an English country
     * name. Any exception, such as a null body or a null server.location, is swallowed, and fields
     * not yet written keep their earlier values.
     */
    public static void loadColoLocation(Server server) {
        try {
            String traceUrl = "https://" + server.Domain + "/cdn-cgi/trace";
            Response<String> response = ApiClient.getInstance().service.getTrace(traceUrl).execute();
            String body = response.body();
            Map<String, String> infoMap = new HashMap<>();
            String[] lines = body.split("\\r?\\n");
            for (String line : lines) {
                String[] info = line.split("=");
                // Lines with no '=' or with more than one are skipped. For example, "a=" splits to
                // length 1 and "a=b=c" to length 3.
                if (info.length == 2) {
                    infoMap.put(info[0], info[1]);
                }
            }

            String colo = infoMap.get("colo");
            if (colo != null) {
                String city = ColoLocations.coloCities.get(colo);
                server.location.City = city;
                String countryCode = ColoLocations.coloCountryCodes.get(colo);
                // If the colo has no country mapping, countryCode is null and this constructor
                // throws. That ends the lookup after City has already been set.
                Locale countryLocale = new Locale("", countryCode);
                String countryName = countryLocale.getDisplayCountry(new Locale("en"));
                server.location.Country = countryName;
                server.location.CountryCode = countryCode;
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the same URL and body as fetchServerList, then picks a server. A successful response
     * goes through selectServer. An error body containing "ISP mismatch" yields an empty Server as
     * a distinct result, and any other error or exception yields null.
     */
    public static Server queryBestServer(Context context) {
        String url = ConfigLoader.loadConfig(context).getDefaultServersUrl();
        Config remoteConfig = ConfigManager.getConfig(context, null);

        if (remoteConfig != null && remoteConfig.getServersUrl(context) != null) {
            url = remoteConfig.getServersUrl(context);
        }

        UserObjectWrapper userObjectWrapper = new UserObjectWrapper(new UserObject(
                SettingsStore.getInstance(context).getUserId(),
                new Client(ConfigLoader.configId),
                new Location(context)
        ));

        url = url + "?packageName=" + context.getPackageName();
        TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
        if (telephonyManager != null) {
            String mnc = telephonyManager.getNetworkOperator();
            if (mnc != null && !mnc.isEmpty()) {
                url += "&mnc=" + mnc;
            }
            url += "&activeConnection=" + CommonUtils.getNetworkGeneration(context, telephonyManager);
        }

        try {
            Response<List<Server>> resp = ApiClient.getInstance().service.fetchServers(url, userObjectWrapper).execute();
            if (resp.isSuccessful()) {
                List<Server> servers = resp.body();
                return selectServer(context, servers);
            } else {
                // The error body's text decides between returning the empty Server and falling
                // through to null.
                String message = resp.errorBody().string();
                if (message.contains("ISP mismatch")) {
                    return new Server();
                }
            }
        } catch (Exception e) {}
        return null;
    }
}
