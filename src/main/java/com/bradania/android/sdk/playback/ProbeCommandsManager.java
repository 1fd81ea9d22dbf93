/*
 * Runs remote probe command lines and reports the results to a log-collection server. runCommand
 * splits a command line on "<CMD>" markers and dispatches each sub-command by its prefix to
 * NetworkIdentity, PacketLossTwamp or PlaybackProbe, while signal monitoring fills per-run maps
 * and collectors. prepareDataForLogC then merges those maps with location, device, subscription
 * and settings data into one JSONObject and hands it to sendToLogC. sendToLogC posts it and, when
 * the status is not 200, stores it as a "logC" BackupData row; sendBackupToLogC posts an already
 * serialized payload over HttpURLConnection. The static serviceState and usedMb fields are
 * process-wide values written during runs, and the remaining helpers read cell identity, signal
 * strength, network type, Wi-Fi RSSI and package data.
 */
package com.bradania.android.sdk.playback;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PacketLossTwamp;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.VoIP.VoIPCallTask;
import com.bradania.android.sdk.Workers.ConfigWorker;
import com.bradania.android.sdk.api.ApiClient;
import com.bradania.android.sdk.cell.CellSignalCollector;
import com.bradania.android.sdk.cell.DebugCounters;
import com.bradania.android.sdk.cell.SsdpDevice;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.ConfigManager;
import com.bradania.android.sdk.diagnostics.DebugManager;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.LogDataAppender;
import com.bradania.android.sdk.diagnostics.SettingsStore;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators;
import com.bradania.android.sdk.job.AutoPositionDetector;
import com.bradania.android.sdk.job.ConfigJobHelper;
import com.bradania.android.sdk.job.GdprConsent;
import com.bradania.android.sdk.job.SsdpDiscoveryThread;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Every member is static, so the two public fields act as process-wide state shared by all callers
 * rather than per-object data.
 */
public final class ProbeCommandsManager {

    /**
     * Holds the latest ServiceState handed to the callback that runCommand registers on API 28 and
     * above. It is null until the first callback and is never cleared by this class.
     */
    public static ServiceState serviceState = null;
    /**
     * Mobile megabytes used by the most recent run. It is reset to 0 once a run passes the roaming
     * check, and it is computed only when the run reaches its end with a non-empty result, so an
     * empty result or an exception leaves it at 0.
     */
    public static float usedMb = 0.0f;

    /**
     * Posts a serialized payload to the log server's /logc endpoint and returns true only on HTTP
     * 200. Any exception, such as an unreachable host, a timeout or a malformed URL, is logged and
     * yields false.
     */
    public static boolean sendBackupToLogC(Context context, String data) {
        EDebug.l("ProbeCommandsManager:SendBackupToLogc - START");
        HttpURLConnection urlConnection = null;
        try {
            // The local named apiKey holds the base URL from the loaded config. When an override
            // URL is set, it replaces that base URL.
            String apiKey = ConfigLoader.loadConfig(context).getLogServerUrl();
            String overrideUrl = ConfigManager.getOverrideUrl(context);
            if (overrideUrl != null) {
                apiKey = overrideUrl;
            }
            // protection
            if (apiKey.contains("log-collector.example") && !ConfigLoader.loadConfig(context).isLoggerPermitted()) {
                EDebug.l("ProbeCommandsManager::sendBackupToLogC - permission denied");
                return false;
            }

            EDebug.l("ProbeCommandsManager:SendBackupToLogc: URL -> " + apiKey + "/logc");

            URL url = new URL(apiKey + "/logc");

            // instrument wraps the connection so Firebase Performance Monitoring can record the
            // request. The returned object is still cast to HttpURLConnection and used normally.
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // A chunk length of 0 selects the default chunk size, so the body streams without a
            // known length. setDoOutput(true) is required before getOutputStream may be called.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            // Both the connect timeout and the read timeout are 60 seconds. A stalled server can
            // therefore block the calling thread for about a minute in each phase before the catch
            // returns false.
            urlConnection.setConnectTimeout(60000);
            urlConnection.setReadTimeout(60000);

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(data.replace("\\\\u", "\\u"));
            wr.flush();
            wr.close();

            // getResponseCode completes the request and waits for the status line, so network
            // failures surface here as exceptions.
            int responseCode = urlConnection.getResponseCode();
            EDebug.l("ProbeCommandsManager:SendBackupToLogc:Response:" + responseCode);

            // Only exactly 200 counts as success; a 201 or 204, for example, returns false and
            // skips the debug snapshot and the SENT_LOG_C counter.
            if (responseCode == 200) {
                DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.LOG_C_SENT_RESULT_FROM_DB);
                DebugManager.getInstance().increaseDebugCounter(context, DebugCounters.ClearLogType.SENT_LOG_C);
            }
            return (responseCode == 200);
        } catch (Exception ex) {
            EDebug.l(ex);
        } finally {
            // The finally block runs on every exit. The null check covers exits taken before a
            // connection was opened, such as the permission-denied return or an exception while
            // reading the config.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return false;
    }

    /**
     * Gets one SignalStrength reading by registering a listener on a new looper thread, then polls
     * a shared one-element array once per second. The call blocks for up to about 10 seconds and
     * returns the reading's toString without its label, or null on timeout, on empty text or on
     * any Throwable.
     */
    public static String getSignalStrengthString(final Context context) {
        try {
            // A one-element array lets the anonymous listener hand its result back to this method,
            // because captured locals must be effectively final.
            final SignalStrength[] signalStrength = {null};
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // A PhoneStateListener delivers callbacks through the Looper of the thread
                        // that creates it, so this worker needs a prepared looper and Looper.loop
                        // to receive anything.
                        Looper.prepare();

                        final TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getTelephonyManager(context);
                        // LISTEN_SIGNAL_STRENGTHS asks for signal updates. Only the first update
                        // is used, because the callback unregisters itself straight away.
                        telephonyManager.listen(new PhoneStateListener() {
                            public void onSignalStrengthsChanged(SignalStrength signalStrengthFromBroadcast) {
                                try {
                                    EDebug.l("GetSignalStrengthString()::onSignalStrengthsChanged -> " + signalStrengthFromBroadcast.toString());
                                    // Stores the reading first, then unregisters with LISTEN_NONE
                                    // and quits this thread's looper, so Looper.loop returns and
                                    // the worker thread can finish.
                                    signalStrength[0] = signalStrengthFromBroadcast;
                                    // The main-thread check means quit is never called on the main
                                    // looper, which would throw if asked to quit.
                                    boolean isUiThread = (Looper.getMainLooper().getThread() == Thread.currentThread());
                                    telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
                                    if ((Looper.myLooper() != null) && (!isUiThread)) {
                                        Looper.myLooper().quit();
                                    }
                                } catch (Exception e) {
                                    EDebug.l("@ GetSignalStrengthString::onSignalStrengthsChanged() -> " + e.getMessage());
                                }
                            }
                        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

                        // Blocks here, dispatching callbacks, until the listener quits the looper.
                        Looper.loop();
                    } catch (Exception e) {
                        // Exceptions on the worker thread, such as a failing telephony lookup, are
                        // only logged. The outer loop then simply times out and returns null.
                        EDebug.l("@ GetSignalStrengthString::tempThread() -> " + e.getMessage());
                    }
                }
            }).start();

            // Polls up to 10 times at 1000 ms each. A reading that arrives during the last sleep
            // is still seen by the check that follows it.
            for (int i = 0; i < 10; i++) {
                EDebug.l("GetSignalStrengthString:waiting -> " + i);
                CommonUtils.sleep(1000);
                if (signalStrength[0] != null) {
                    break;
                }
            }

            // Null means no callback arrived within the polling window.
            if (signalStrength[0] == null) {
                return null;
            }

            String strength = signalStrength[0].toString();
            // Empty text is treated like a missing reading and returns null.
            if (strength.isEmpty()) {
                return null;
            }
            // Only the "SignalStrength: " label is removed; the rest of the platform text is
            // returned as it is.
            return strength.replace("SignalStrength: ", "");
        } catch (Throwable e) {
            EDebug.l(e, "GetSignalStrengthString() -> " + e.getMessage());
        }
        return null;
    }

    /**
     * Matches substrings anywhere in the whole command line. For example, "ROUTERSPEEDTEST|x" or
     * any argument containing SPEEDTEST makes this return true.
     */
    private static boolean isSpeedTestCommand(String command) {
        return command.contains("SPEEDTEST")
                || command.contains("NETFLIXSPEEDTEST")
                || command.contains("NETFLIXDLSPEEDTEST")
                || command.contains("CUSTOMSPEEDTEST")
                || command.contains("SPEEDTESTCLIENT");
    }

    /**
     * Posts a report synchronously through the shared ApiClient service. When the status is
     * anything but 200, including 0 when the request threw, it stamps the JSON with a "Backup"
     * time and stores it as a "logC" row in the Room database. The three early returns (logger not
     * permitted, mobile data blocked, background testing disabled) drop the report without storing
     * anything.
     */
    public static void sendToLogC(Context context, JSONObject jsonObject) {
        // Stays 0 when execute throws. The later status check treats 0 like any other failure and
        // writes a backup.
        int responseCode = 0;
        String apiKey = ConfigLoader.loadConfig(context).getLogServerUrl();
        String overrideUrl = ConfigManager.getOverrideUrl(context);
        if (overrideUrl != null) {
            apiKey = overrideUrl;
        }
        // protection
        if (apiKey.contains("log-collector.example") && !ConfigLoader.loadConfig(context).isLoggerPermitted()) {
            EDebug.l("ProbeCommandsManager::sendToLogC - permission denied");
            return;
        }

        // The report is discarded here, not backed up, when the helper reports that sending over
        // mobile data is blocked.
        if (CommonUtils.isMobileDataBlocked(context)) {
            EDebug.l("ProbeCommandsManager::sendToLogC - only wifi connection allowed");
            return;
        }

        // With background testing disabled, nothing is sent or stored.
        if (!SettingsStore.getInstance(context).isBackgroundTestingEnabled()) {
            EDebug.l("ProbeCommandsManager::Background testing disabled");
            return;
        }

        try {
            // The RequestBody.create overload used here encodes the string in the charset named by
            // the media type, which is UTF-8.
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), jsonObject.toString());
            // execute runs the call on the calling thread, so this method blocks until the
            // response arrives or the client gives up. Only the status code is read from the
            // response.
            responseCode = ApiClient.getInstance().service.postJson(apiKey + "/logc", body).execute().code();
        } catch (Exception e) {
            EDebug.l("Error send logc : " + e);
        }

        EDebug.l("ProbeCommandsManager:sendToLogC: URL -> " + apiKey);
        EDebug.l("ProbeCommandsManager:sendToLogC:Response:" + responseCode);

        if (responseCode != 200) {
            try {
                EDebug.l("ProbeCommandsManager::sendToLogC:BACKUP! -> " + jsonObject.toString());
                // "Backup" is put into the caller's own JSONObject, so the object passed in is
                // modified as well as the stored copy.
                jsonObject.put("Backup", System.currentTimeMillis());

                BackupData event = new BackupData();
                event.timestamp = System.currentTimeMillis();
                event.type = "logC";
                event.data = jsonObject.toString();
                // The row is inserted on the calling thread. If the insert throws, the catch only
                // logs it and the report is lost.
                AppDatabase.getInstance(context).backupDataDao().insert(event);

                // The snapshot and the DB_LOG_C counter are updated only after a successful
                // insert, because an exception from insert skips them.
                DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.LOG_C_BACKUP_RESULT);
                DebugManager.getInstance().increaseDebugCounter(context, DebugCounters.ClearLogType.DB_LOG_C);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
    }

    /**
     * Builds the report JSON and then calls sendToLogC, even when building throws an Exception
     * partway. In that case the catch adds an "ERROR" key, and the keys put before the failure are
     * still sent or backed up. cellCollector, serviceStateMap, signalStrengthMap and
     * signalStrengthCollector are used without null checks.
     */
    public static void prepareDataForLogC(
            final Context context,
            String command,
            String cmdRes,
            Location lastLocation,
            HashMap<Long, String> signalStrengthMap,
            HashMap<Long, String> serviceStateMap,
            CellSignalCollector signalStrengthCollector,
            List<String> cellCollector
    ) {
        EDebug.l("ProbeCommandsManager:prepareDataForLogC - START");
        JSONObject jsonObject = new JSONObject();
        try {
            if (lastLocation == null) {
                // When the caller has no location, the helper is asked for one with 8000 as its
                // argument. If that also yields null, the Location block is left out.
                lastLocation = LocationUtils.getLastLocation(context, 8000);
            }

            String osVersion = CommonUtils.getOsVersion();
            // The country code found here feeds both "CountryCodeL" and the GDPR decision further
            // down.
            String countryFromGPS = LocationUtils.getCountryCode(context, lastLocation);
            String cityFromGPS = LocationUtils.getCityName(context, lastLocation, true);
            // Example: a manufacturer "Acme" and model "X1" give "Acme|X1".
            String deviceInfo = Build.MANUFACTURER + "|" + Build.MODEL;
            String packageName = context.getPackageName();
            TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);

            // A nullable Boolean lets an unknown charging state leave out the key instead of
            // reporting 0.
            Boolean isCharging = CommonUtils.isCharging(context);
            if (isCharging != null) {
                jsonObject.put("Charging", isCharging ? 1 : 0);
            }
            String ActiveNetworkGeneration = CommonUtils.getNetworkGeneration(context, telephonyManager);
            // An empty list leaves out "ActiveConnectionCh". Otherwise each connection name is
            // copied in its original order.
            if (!cellCollector.isEmpty()) {
                JSONArray conArr = new JSONArray();
                for (String conName : cellCollector) {
                    conArr.put(conName);
                }
                jsonObject.put("ActiveConnectionCh", conArr);
            }
            if (lastLocation != null) {
                JSONObject locationJsonObject = new JSONObject();
                // Latitude, longitude and altitude are rounded to 5 decimals, and accuracy and
                // speed to 2; for example, latitude 48.8566139 becomes 48.85661. Time is the fix
                // time in milliseconds, left unrounded.
                locationJsonObject.put("Latitude", CommonUtils.roundDouble(lastLocation.getLatitude(), 5));
                locationJsonObject.put("Longitude", CommonUtils.roundDouble(lastLocation.getLongitude(), 5));
                locationJsonObject.put("Accuracy", CommonUtils.roundDouble(lastLocation.getAccuracy(), 2));
                locationJsonObject.put("Provider", lastLocation.getProvider());
                locationJsonObject.put("Altitude", CommonUtils.roundDouble(lastLocation.getAltitude(), 5));
                locationJsonObject.put("Speed", CommonUtils.roundDouble(lastLocation.getSpeed(), 2));
                locationJsonObject.put("Time", lastLocation.getTime());
                jsonObject.put("Location", locationJsonObject);
            }
            if ((countryFromGPS != null) && (!countryFromGPS.isEmpty())) {
                jsonObject.put("CountryCodeL", countryFromGPS);
            }
            if ((cityFromGPS != null) && (!cityFromGPS.isEmpty())) {
                jsonObject.put("CityName", cityFromGPS);
            }

            // LogDataAppender writes into the same object. Any key it adds under a name that is
            // put again below is replaced, because JSONObject.put overwrites existing keys.
            LogDataAppender.append(context, jsonObject);

            if (ConfigLoader.loadConfig(context).isAutoPositionEnabled()) {
                AutoPositionDetector.putAutoPosition(context, lastLocation, jsonObject);
            }

            String uniqueID = "";
            // When the GDPR helper applies to the detected country, the literal "NONE" is sent and
            // the stored unique ID is not read. A null country is passed to the helper unchanged.
            if (GdprConsent.isGdprForCountry(context, countryFromGPS)) {
                uniqueID = "NONE";
            } else {
                uniqueID = SettingsStore.getInstance(context).getUniqueId();
            }
            String tagValue = SettingsStore.getInstance(context).getCustomerTag();
            // Empty or null customer tags and IDs leave their keys out rather than sending blank
            // values.
            if ((tagValue != null) && (!tagValue.isEmpty())) {
                jsonObject.put("CustomerTag", tagValue);
            }

            String customerID = SettingsStore.getInstance(context).getCustomerId();
            if ((customerID != null) && (!customerID.isEmpty())) {
                jsonObject.put("CustomerID", customerID);
            }

            String resultData = cmdRes;
            String pntResultData = null;
            // extract pnt data
            try {
                // splitPntData moves any PNT block out of the command result. If the block is not
                // valid JSON, the JSONObject constructor throws in this inner try: CommandResult
                // keeps the already stripped text and no "PNT" key is added.
                String[] resArray = splitPntData(resultData);
                resultData = resArray[0];
                pntResultData = resArray[1];

                if ((pntResultData != null) && (!pntResultData.isEmpty())) {
                    JSONObject pntJson = new JSONObject(pntResultData);
                    jsonObject.put("PNT", pntJson);
                }
            } catch (Exception ex) {
                EDebug.l(ex);
            }

            JSONObject simInfoJson = SubscriptionHelper.getSimInfoJson(context);
            // Empty SIM info is left out entirely. Otherwise the monitoring data goes only into
            // the entry for the default data subscription, keyed "subId_<id>"; for example, data
            // subscription 2 targets "subId_2".
            if ((simInfoJson != null) && (simInfoJson.length() > 0)) {
                Integer defaultDataSubId = SubscriptionHelper.getInstance().getDefaultDataSubId();
                if ((defaultDataSubId != null) && (simInfoJson.has("subId_" + defaultDataSubId))) {
                    // The cast assumes the entry is a JSONObject. A ClassCastException here is not
                    // caught by the inner blocks and ends in the outer catch as the "ERROR" field.
                    JSONObject jsonObj = (JSONObject) simInfoJson.get("subId_" + defaultDataSubId);
                    try {
                        if (!serviceStateMap.isEmpty()) {
                            // A copy of the map, not the live map, is converted to JSON keyed by
                            // time.
                            jsonObj.put("ServiceStateMap", CommonUtils.mapToJson(new HashMap<Long, String>(serviceStateMap)));
                        }
                    } catch (Exception ex) {
                        EDebug.l(ex);
                    }

                    try {
                        if (!signalStrengthMap.isEmpty()) {
                            // The service-state part and the signal part sit in separate try
                            // blocks, so a failure in one still lets the other run. Within the
                            // signal block, a failed map put skips the summary.
                            jsonObj.put("SignalStrengthsMap", CommonUtils.mapToJson(new HashMap<Long, String>(signalStrengthMap)));
                        }
                        jsonObj.put("SignalStrengthsSummary", signalStrengthCollector.toJson());
                    } catch (Exception ex) {
                        EDebug.l(ex);
                    }
                }
                // "Subscriptions" is added even when no entry matched the default data
                // subscription, in which case it carries no monitoring data.
                jsonObject.put("Subscriptions", simInfoJson);
            }

            Integer defaultSubId = SubscriptionHelper.getInstance().getDefaultSubId();
            // Each nullable subscription value leaves its key out when the helper returns null.
            if (defaultSubId != null) {
                jsonObject.put("DefaultSubId", defaultSubId);
            }

            Integer defaultDataSubId = SubscriptionHelper.getInstance().getDefaultDataSubId();
            if (defaultDataSubId != null) {
                jsonObject.put("DefaultDataSubId", defaultDataSubId);
            }

            Integer phoneCount = SubscriptionHelper.getInstance().getPhoneCount(context);
            if (phoneCount != null) {
                jsonObject.put("PhoneCount", phoneCount);
            }

            CommonUtils.addClientName(context, jsonObject);

            // MSISDN and UserID are put without checks. In org.json, putting a null value removes
            // the key, so a missing value simply leaves it out.
            jsonObject.put("MSISDN", SettingsStore.getInstance(context).getMsisdn());
            jsonObject.put("UserID", SettingsStore.getInstance(context).getUserId());
            jsonObject.put("TriggerType", ConfigWorker.version);
            jsonObject.put("BatteryLev", CommonUtils.getBatteryLevel(context));
            jsonObject.put("AvailableRAM", CommonUtils.getAvailableMemory(context));
            jsonObject.put("Timestamp", System.currentTimeMillis());
            jsonObject.put("Brand", Build.BRAND);
            // A fresh random UUID is made for each report, so two reports never share a TestID. A
            // stored backup keeps the TestID it was built with.
            jsonObject.put("TestID", UUID.randomUUID().toString());
            jsonObject.put("Device", Build.DEVICE);
            jsonObject.put("Hardware", Build.HARDWARE);
            jsonObject.put("BuildId", Build.ID);
            jsonObject.put("ActiveConnection", ActiveNetworkGeneration);
            jsonObject.put("DeviceInfo", deviceInfo);
            jsonObject.put("PackageName", packageName);
            jsonObject.put("CommandResult", resultData);
            jsonObject.put("CommandName", command);
            jsonObject.put("UniqueID", uniqueID);
            // Joins the SDK's own version string and the app's versionName with '|'. The second
            // part is "-" when the package lookup fails.
            jsonObject.put("Version", "4.2.245|" + getAppVersionName(context));
            // Example: SDK level 33 with release "13" gives "33|13".
            jsonObject.put("OSVersion", Build.VERSION.SDK_INT + "|" + Build.VERSION.RELEASE);
            if ((osVersion != null) && (!osVersion.isEmpty())) {
                jsonObject.put("OS", osVersion);
            }

            // read extra info
            String extraInfo = SettingsStore.getInstance(context).getExtraInfo();
            // Extra info is parsed as CRLF-separated key=value lines, split at the first '=' only,
            // and only four keys are copied. For example, "City=Lyon\r\nFoo=1\r\nNetworkName=a=b"
            // adds City "Lyon" and NetworkName "a=b" and ignores Foo. Lines without '=' are
            // skipped, and getExtraInfo must not return null here.
            if (!extraInfo.isEmpty()) {
                String[] extraInfoArr = extraInfo.split(Pattern.quote("\r\n"));
                for (int i = 0; i < extraInfoArr.length; i++) {
                    String extraInfoItem = extraInfoArr[i];
                    String[] extraInfoItemArr = extraInfoItem.split(Pattern.quote("="), 2); // 2 = limit

                    if (extraInfoItemArr.length == 2) {
                        if ((extraInfoItemArr[0].equals("AsnID"))
                                || (extraInfoItemArr[0].equals("City"))
                                || (extraInfoItemArr[0].equals("CountryCode"))
                                || (extraInfoItemArr[0].equals("NetworkName"))) {
                            jsonObject.put(extraInfoItemArr[0], extraInfoItemArr[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            try {
                // Records the failure inside the report instead of aborting. If the message is
                // null, put removes the key, so no "ERROR" entry appears.
                jsonObject.put("ERROR", e.getMessage());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            EDebug.l(e);
        }
        // Sending happens outside the try, so even a partly built object reaches sendToLogC.
        sendToLogC(context, jsonObject);
    }

    /**
     * Returns a pair of {result, pnt}, where pnt stays null when neither marker is present. The
     * block runs from "|PNT=[PNT_START]" through "[PNT_END]": it is cut out of the result, and
     * both markers are stripped from it. For example, "A|PNT=[PNT_START]{"x":1}[PNT_END]|B" gives
     * "A|B" and {"x":1}.
     */
    private static String[] splitPntData(String resultData) {
        String[] resArray = new String[2];
        resArray[0] = resultData;
        resArray[1] = null;

        try {
            // A null input makes contains throw. The catch then returns {null, null}, and
            // CommandResult ends up left out of the report.
            if (resultData.contains("|PNT=[PNT_START]") || resultData.contains("[PNT_END]")) {
                String pntString = resultData.substring(
                        resultData.indexOf("|PNT=[PNT_START]"),
                        resultData.indexOf("[PNT_END]") + "[PNT_END]".length()
                );
                // replace removes every occurrence of the extracted block, not just the first one.
                resultData = resultData.replace(pntString, "");
                pntString = pntString.replace("|PNT=[PNT_START]", "");
                pntString = pntString.replace("[PNT_END]", "");
                // The array is filled only after the cut succeeds, so an exception during the cut
                // leaves the unchanged input and null in it.
                resArray[0] = resultData;
                resArray[1] = pntString;
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return resArray;
    }

    /**
     * Reads getAllCellInfo and skips unregistered cells. It fills the map from the first
     * registered cell of a handled type (GSM, CDMA, LTE, WCDMA, and on API 29 and above NR and
     * TD-SCDMA), then leaves the loop with break. Identity fields are copied unchecked, while
     * signal fields pass through SignalRangeValidators, and a null from a validator means the key
     * is left out. Returns null for a null or empty cell list, and whatever was gathered on any
     * Throwable.
     */
    public static HashMap<String, String> getCellIdentity(Context context) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        try {
            final TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getTelephonyManager(context);
            final List<CellInfo> tmpCellInfo = telephonyManager.getAllCellInfo();
            if ((tmpCellInfo != null) && (!tmpCellInfo.isEmpty())) {
                for (CellInfo cellInfo : tmpCellInfo) {
                    if (!cellInfo.isRegistered()) {
                        continue;
                    }

                    // The API level gates getters added in API 28 (P) and API 29 (Q).
                    int apiLevel = android.os.Build.VERSION.SDK_INT;
                    if (cellInfo instanceof CellInfoGsm) {
                        CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                        // Concatenation with "" turns numbers into text, so an unavailable value
                        // appears as the platform's sentinel; for example, Integer.MAX_VALUE
                        // becomes "2147483647".
                        hashMap.put("GSMCID", "" + cellIdentityGsm.getCid());
                        hashMap.put("GSMBsic", "" + cellIdentityGsm.getBsic());
                        hashMap.put("GSMArfcn", "" + cellIdentityGsm.getArfcn());
                        hashMap.put("GSMLAC", "" + cellIdentityGsm.getLac());
                        if (apiLevel >= android.os.Build.VERSION_CODES.P) {
                            // A null MCC or MNC string becomes the text "null" through
                            // concatenation.
                            hashMap.put("GSMMccStr", "" + cellIdentityGsm.getMccString());
                            hashMap.put("GSMMncStr", "" + cellIdentityGsm.getMncString());
                        }

                        // Signals
                        CellSignalStrengthGsm cellSignalStrengthGsm = ((CellInfoGsm) cellInfo).getCellSignalStrength();

                        if (apiLevel >= android.os.Build.VERSION_CODES.Q) {
                            // getBitErrorRate on CellSignalStrengthGsm exists only from API 29,
                            // hence the guard.
                            if (SignalRangeValidators.GsmSignalRanges.validBitErrorRate(cellSignalStrengthGsm.getBitErrorRate()) != null) {
                                hashMap.put("GSMBitErrorRate", "" + cellSignalStrengthGsm.getBitErrorRate());
                            }
                        }

                        // For dBm, the reported value is used if it is valid; otherwise a value
                        // converted from the ASU level is used. The converter runs twice: once to
                        // test and once to store.
                        if (SignalRangeValidators.GsmSignalRanges.validDbm(cellSignalStrengthGsm.getDbm()) != null) {
                            hashMap.put("GSMDbm", "" + cellSignalStrengthGsm.getDbm());
                        } else if (SignalRangeValidators.GsmSignalRanges.asuToDbm(cellSignalStrengthGsm.getAsuLevel()) != null) {
                            hashMap.put("GSMDbm", "" + SignalRangeValidators.GsmSignalRanges.asuToDbm(cellSignalStrengthGsm.getAsuLevel()));
                        }

                        if (SignalRangeValidators.GsmSignalRanges.validLevel(cellSignalStrengthGsm.getLevel()) != null) {
                            hashMap.put("GSMLevel", "" + cellSignalStrengthGsm.getLevel());
                        }

                        if (SignalRangeValidators.GsmSignalRanges.validTimingAdvance(cellSignalStrengthGsm.getTimingAdvance()) != null) {
                            hashMap.put("GSMTimingAdvance", "" + cellSignalStrengthGsm.getTimingAdvance());
                        }

                        break;
                    }
                    if (cellInfo instanceof CellInfoCdma) {
                        CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cellInfo).getCellIdentity();
                        hashMap.put("CDMABasestationID", "" + cellIdentityCdma.getBasestationId());
                        hashMap.put("CDMABaseLatitude", "" + cellIdentityCdma.getLatitude());
                        hashMap.put("CDMABaseLongitude", "" + cellIdentityCdma.getLongitude());
                        hashMap.put("CDMANetworkID", "" + cellIdentityCdma.getNetworkId());
                        hashMap.put("CDMASystemID", "" + cellIdentityCdma.getSystemId());

                        // Signals
                        final CellSignalStrengthCdma cellSignalStrengthCdma = ((CellInfoCdma) cellInfo).getCellSignalStrength();

                        // For CDMA dBm, the first valid value among CDMA dBm, EV-DO dBm and
                        // overall dBm wins, in that order. Ec/Io and level follow the same
                        // first-valid-wins order, and all checks use the SignalQualityRanges
                        // validators.
                        if (SignalRangeValidators.SignalQualityRanges.validRssi(cellSignalStrengthCdma.getCdmaDbm()) != null) {
                            hashMap.put("CDMACdmaDbm", "" + cellSignalStrengthCdma.getCdmaDbm());
                        } else if (SignalRangeValidators.SignalQualityRanges.validRssi(cellSignalStrengthCdma.getEvdoDbm()) != null) {
                            hashMap.put("CDMACdmaDbm", "" + cellSignalStrengthCdma.getEvdoDbm());
                        } else if (SignalRangeValidators.SignalQualityRanges.validRssi(cellSignalStrengthCdma.getDbm()) != null) {
                            hashMap.put("CDMACdmaDbm", "" + cellSignalStrengthCdma.getDbm());
                        }

                        if (SignalRangeValidators.SignalQualityRanges.validSnr(cellSignalStrengthCdma.getCdmaEcio()) != null) {
                            hashMap.put("CDMACdmaEcio", "" + cellSignalStrengthCdma.getCdmaEcio());
                        } else if (SignalRangeValidators.SignalQualityRanges.validSnr(cellSignalStrengthCdma.getEvdoEcio()) != null) {
                            hashMap.put("CDMACdmaEcio", "" + cellSignalStrengthCdma.getEvdoEcio());
                        }

                        if (SignalRangeValidators.SignalQualityRanges.validQuality(cellSignalStrengthCdma.getEvdoSnr()) != null) {
                            hashMap.put("CDMAEvdoSnr", "" + cellSignalStrengthCdma.getEvdoSnr());
                        }

                        if (SignalRangeValidators.SignalQualityRanges.validLevel(cellSignalStrengthCdma.getCdmaLevel()) != null) {
                            hashMap.put("CDMALevel", "" + cellSignalStrengthCdma.getCdmaLevel());
                        } else if (SignalRangeValidators.SignalQualityRanges.validLevel(cellSignalStrengthCdma.getEvdoLevel()) != null) {
                            hashMap.put("CDMALevel", "" + cellSignalStrengthCdma.getEvdoLevel());
                        } else if (SignalRangeValidators.SignalQualityRanges.validLevel(cellSignalStrengthCdma.getLevel()) != null) {
                            hashMap.put("CDMALevel", "" + cellSignalStrengthCdma.getLevel());
                        }

                        break;
                    }
                    if (cellInfo instanceof CellInfoLte) {
                        CellIdentityLte cellIdentityLte = ((CellInfoLte) cellInfo).getCellIdentity();

                        if (apiLevel >= android.os.Build.VERSION_CODES.P) {
                            hashMap.put("LTEBandwidth", "" + cellIdentityLte.getBandwidth());
                            hashMap.put("LTEMccString", "" + cellIdentityLte.getMccString());
                            hashMap.put("LTEMncString", "" + cellIdentityLte.getMncString());
                        }
                        hashMap.put("LTECid", "" + cellIdentityLte.getCi());
                        hashMap.put("LTEPCI", "" + cellIdentityLte.getPci());
                        hashMap.put("LTETAC", "" + cellIdentityLte.getTac());
                        hashMap.put("LTEEarfcn", "" + cellIdentityLte.getEarfcn());

                        // Signals
                        final CellSignalStrengthLte cellSignalStrengthLte = ((CellInfoLte) cellInfo).getCellSignalStrength();

                        // RSRP falls back from getRsrp to getDbm, and then to a value derived from
                        // the ASU level, stopping at the first one accepted.
                        if (SignalRangeValidators.LteSignalRanges.validRsrp(cellSignalStrengthLte.getRsrp()) != null) {
                            hashMap.put("LTERsrp", "" + cellSignalStrengthLte.getRsrp());
                        } else if (SignalRangeValidators.LteSignalRanges.validRsrp(cellSignalStrengthLte.getDbm()) != null) {
                            hashMap.put("LTERsrp", "" + cellSignalStrengthLte.getDbm());
                        } else if (SignalRangeValidators.LteSignalRanges.rsrpIndexToDbm(cellSignalStrengthLte.getAsuLevel()) != null) {
                            hashMap.put("LTERsrp", "" + SignalRangeValidators.LteSignalRanges.rsrpIndexToDbm(cellSignalStrengthLte.getAsuLevel()));
                        }

                        if (SignalRangeValidators.LteSignalRanges.validTimingAdvance(cellSignalStrengthLte.getTimingAdvance()) != null) {
                            hashMap.put("LTETimingAdvance", "" + cellSignalStrengthLte.getTimingAdvance());
                        }

                        if (SignalRangeValidators.LteSignalRanges.validLevel(cellSignalStrengthLte.getLevel()) != null) {
                            hashMap.put("LTELevel", "" + cellSignalStrengthLte.getLevel());
                        }

                        if (SignalRangeValidators.LteSignalRanges.validCqi(cellSignalStrengthLte.getCqi()) != null) {
                            hashMap.put("LTECqi", "" + cellSignalStrengthLte.getCqi());
                        }

                        if (SignalRangeValidators.LteSignalRanges.validRsrq(cellSignalStrengthLte.getRsrq()) != null) {
                            hashMap.put("LTERsrq", "" + cellSignalStrengthLte.getRsrq());
                        }

                        // The value is divided by 10 with integer division, both for the check and
                        // for the stored value. For example, 125 gives 12 and -35 gives -3,
                        // because Java truncates toward zero.
                        if (SignalRangeValidators.LteSignalRanges.validSnr(cellSignalStrengthLte.getRssnr() / 10) != null) {
                            hashMap.put("LTERssnr", "" + cellSignalStrengthLte.getRssnr() / 10);
                        }

                        if (apiLevel >= android.os.Build.VERSION_CODES.Q) {
                            // getRssi on CellSignalStrengthLte exists only from API 29.
                            if (SignalRangeValidators.LteSignalRanges.validRssi(cellSignalStrengthLte.getRssi()) != null) {
                                hashMap.put("LTERssi", "" + cellSignalStrengthLte.getRssi());
                            }
                        }

                        break;
                    }
                    // WCDMA
                    if (cellInfo instanceof CellInfoWcdma) {
                        CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                        hashMap.put("WCDMACID", "" + cellIdentityWcdma.getCid());
                        hashMap.put("WCDMALAC", "" + cellIdentityWcdma.getLac());
                        hashMap.put("WCDMAPSC", "" + cellIdentityWcdma.getPsc());
                        if (apiLevel >= android.os.Build.VERSION_CODES.P) {
                            hashMap.put("WCDMAMccString", "" + cellIdentityWcdma.getMccString());
                            hashMap.put("WCDMAMncString", "" + cellIdentityWcdma.getMncString());
                        }
                        hashMap.put("WCDMAUARFCN", "" + cellIdentityWcdma.getUarfcn());

                        // Signals
                        final CellSignalStrengthWcdma cellSignalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();

                        // RSCP is the dBm value if it is valid, otherwise a value converted from
                        // the ASU level.
                        if (SignalRangeValidators.SignalStrengthRanges.validDbm(cellSignalStrengthWcdma.getDbm()) != null) {
                            hashMap.put("WCDMARscp", "" + cellSignalStrengthWcdma.getDbm());
                        } else if (SignalRangeValidators.SignalStrengthRanges.asuToDbm(cellSignalStrengthWcdma.getAsuLevel()) != null) {
                            hashMap.put("WCDMARscp", "" + SignalRangeValidators.SignalStrengthRanges.asuToDbm(cellSignalStrengthWcdma.getAsuLevel()));
                        }

                        if (SignalRangeValidators.SignalStrengthRanges.validLevel(cellSignalStrengthWcdma.getLevel()) != null) {
                            hashMap.put("WCDMALevel", "" + cellSignalStrengthWcdma.getLevel());
                        }

                        break;
                    }

                    // CellInfoNr and CellInfoTdscdma were added in API 29, so both checks sit
                    // under this guard. On older devices such cells are passed over and the loop
                    // continues.
                    if (apiLevel >= android.os.Build.VERSION_CODES.Q) {
                        // NR
                        if (cellInfo instanceof CellInfoNr) {
                            // CellInfoNr declares the base CellIdentity type as its return, so a
                            // cast is needed; the same holds for the signal strength below.
                            CellIdentityNr cellIdentityNr = (CellIdentityNr) ((CellInfoNr) cellInfo).getCellIdentity();
                            hashMap.put("NrNci", "" + cellIdentityNr.getNci());
                            hashMap.put("NrArfcn", "" + cellIdentityNr.getNrarfcn());
                            hashMap.put("NrPci", "" + cellIdentityNr.getPci());
                            hashMap.put("NrTac", "" + cellIdentityNr.getTac());
                            hashMap.put("NrMccString", "" + cellIdentityNr.getMccString());
                            hashMap.put("NrMncString", "" + cellIdentityNr.getMncString());

                            // Signals
                            final CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) ((CellInfoNr) cellInfo).getCellSignalStrength();

                            // The CSI values have no fallback and are recorded only when valid.
                            // SS-RSRP below falls back to dBm and then to an ASU conversion.
                            if (SignalRangeValidators.CellSignalRanges.validRsrp(cellSignalStrengthNr.getCsiRsrp()) != null) {
                                hashMap.put("NrCsiRsrp", "" + cellSignalStrengthNr.getCsiRsrp());
                            }

                            if (SignalRangeValidators.CellSignalRanges.validRsrq(cellSignalStrengthNr.getCsiRsrq()) != null) {
                                hashMap.put("NrCsiRsrq", "" + cellSignalStrengthNr.getCsiRsrq());
                            }

                            if (SignalRangeValidators.CellSignalRanges.validRssnr(cellSignalStrengthNr.getCsiSinr()) != null) {
                                hashMap.put("NrCsiSinr", "" + cellSignalStrengthNr.getCsiSinr());
                            }

                            if (SignalRangeValidators.CellSignalRanges.validRsrp(cellSignalStrengthNr.getSsRsrp()) != null) {
                                hashMap.put("NrSsRsrp", "" + cellSignalStrengthNr.getSsRsrp());
                            } else if (SignalRangeValidators.CellSignalRanges.validRsrp(cellSignalStrengthNr.getDbm()) != null) {
                                hashMap.put("NrSsRsrp", "" + cellSignalStrengthNr.getDbm());
                            } else if (SignalRangeValidators.CellSignalRanges.rsrpIndexToDbm(cellSignalStrengthNr.getAsuLevel()) != null) {
                                hashMap.put("NrSsRsrp", "" + SignalRangeValidators.CellSignalRanges.rsrpIndexToDbm(cellSignalStrengthNr.getAsuLevel()));
                            }

                            if (SignalRangeValidators.CellSignalRanges.validRsrq(cellSignalStrengthNr.getSsRsrq()) != null) {
                                hashMap.put("NrSsRsrq", "" + cellSignalStrengthNr.getSsRsrq());
                            }

                            if (SignalRangeValidators.CellSignalRanges.validRssnr(cellSignalStrengthNr.getSsSinr()) != null) {
                                hashMap.put("NrSsSinr", "" + cellSignalStrengthNr.getSsSinr());
                            }

                            break;
                        }
                        // TD_SCDMA
                        if (cellInfo instanceof CellInfoTdscdma) {
                            final CellIdentityTdscdma cellIdentityTdscdma = ((CellInfoTdscdma) cellInfo).getCellIdentity();
                            hashMap.put("TdscdmaCid", "" + cellIdentityTdscdma.getCid());
                            hashMap.put("TdscdmaCpid", "" + cellIdentityTdscdma.getCpid());
                            hashMap.put("TdscdmaLac", "" + cellIdentityTdscdma.getLac());
                            hashMap.put("TdscdmaUarfcn", "" + cellIdentityTdscdma.getUarfcn());
                            hashMap.put("TdscdmaMccString", "" + cellIdentityTdscdma.getMccString());
                            hashMap.put("TdscdmaMncString", "" + cellIdentityTdscdma.getMncString());

                            // Signals
                            final CellSignalStrengthTdscdma cellSignalStrengthTdscdma = ((CellInfoTdscdma) cellInfo).getCellSignalStrength();

                            // For TD-SCDMA, RSCP is used first and the overall dBm second.
                            if (SignalRangeValidators.BasicSignalRanges.validDbm(cellSignalStrengthTdscdma.getRscp()) != null) {
                                hashMap.put("TdscdmaRscp", "" + cellSignalStrengthTdscdma.getRscp());
                            } else if (SignalRangeValidators.BasicSignalRanges.validDbm(cellSignalStrengthTdscdma.getDbm()) != null) {
                                hashMap.put("TdscdmaRscp", "" + cellSignalStrengthTdscdma.getDbm());
                            }

                            if (SignalRangeValidators.BasicSignalRanges.validLevel(cellSignalStrengthTdscdma.getLevel()) != null) {
                                hashMap.put("TdscdmaLevel", "" + cellSignalStrengthTdscdma.getLevel());
                            }
                            break;
                        }
                    }
                }
            } else {
                // Null, rather than an empty map, means the platform returned no cell list at all.
                return null;
            }
        } catch (Throwable e) {
            EDebug.l(e, "GetCellIdentity() -> " + e.getMessage());
        }
        // An empty map means cells were listed, but none was both registered and of a handled
        // type.
        return hashMap;
    }

    public static String runCommand(Context context, ProbeRequest probeRequest) {
        // Passes null extra arguments, so a VOIP sub-command receives a null listener.
        return runCommand(context, probeRequest, null);
    }

    /**
     * Runs each sub-command separated by "<CMD>" and joins their outputs with the same marker.
     * Returns null when the device is roaming without Wi-Fi and the request disallows roaming, ""
     * when nothing was produced, the joined result on success, and an error marker when an
     * exception occurs. Results go to the log server only when the request's output targets
     * contain "logc".
     */
    public static String runCommand(Context context, ProbeRequest probeRequest, Object args) {
        DebugManager.getInstance().sendSnapshot(context, DebugManager.DebugEvent.LOG_C_RUN_COMMAND_IN_PROGRESS);

        TelephonyManager telephonyManager = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
        boolean isRoaming = CommonUtils.isRoaming(context, telephonyManager);
        // Roaming blocks the run only when the request disallows it and Wi-Fi is not connected; a
        // roaming device on Wi-Fi still runs.
        if ((!probeRequest.allowRoaming) && (isRoaming) && (!CommonUtils.isWifiConnected(context))) {
            EDebug.l("SDK::Conf skip cmd:roaming");
            return null;
        }

        EDebug.l("ProbeCommandsManager::RunCommand()::======= CMD =======");
        EDebug.l(probeRequest.commandId + " | " + probeRequest.commandLine);

        final int androidVersion = Build.VERSION.SDK_INT;
        if (androidVersion >= Build.VERSION_CODES.P) {
            // On API 28 and above, the callback stores the received state in serviceState through
            // setServiceState.
            CommonUtils.listenServiceState(context, serviceState -> ProbeCommandsManager.setServiceState(serviceState));
        }

        String cmdRes = "";

        try {
            // Announces that an active test has started. Every exit from here on sends the
            // matching false broadcast, either after the loop or in the catch.
            CommonUtils.sendActiveTestBroadcast(context, true);

            // pre run
            final HashMap<Long, String> serviceStateMap = new HashMap<Long, String>();
            final HashMap<Long, String> signalStrengthMap = new HashMap<Long, String>();
            final CellSignalCollector signalStrengthCollector = new CellSignalCollector();
            final List<String> cellCollector = new ArrayList<>();

            // The collectors are created fresh for each call, filled by monitoring while the
            // commands run, and passed to prepareDataForLogC afterwards.
            NetworkIdentity.startSignalMonitoring(context, serviceStateMap, signalStrengthMap, signalStrengthCollector, cellCollector);
            // preparing data
            usedMb = 0;
            NetworkIdentity.lastResult = "";
            // Mobile byte counters are sampled before and after the run. They are device-wide, so
            // the difference covers all mobile traffic in that window and no Wi-Fi traffic.
            long startUsedBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            EDebug.l("ProbeCommandsManager:RunCommand():: getMobileRxBytes = " + TrafficStats.getMobileRxBytes() + " | getMobileTxBytes = " + TrafficStats.getMobileTxBytes() + " | startUsedBytes = " + startUsedBytes);
            long startTimeMark = System.currentTimeMillis();
            // Text before the first marker lands in element 0, which the loop skips by starting at
            // 1. For example, "X<CMD>PING|a<CMD>DN2IP|b" runs "PING|a" and then "DN2IP|b", while a
            // line with no marker runs nothing.
            String[] cmdArray = probeRequest.commandLine.split(Pattern.quote("<CMD>"));
            for (int i = 1; i < cmdArray.length; i++) {
                EDebug.l("ProbeCommandsManager:RunCommand: %s", cmdArray[i]);
                if (ConfigLoader.loadConfig(context).isLowBandwidthTestsOnly()) {
                    // In low-bandwidth mode only PING, DN2IP, IP2DN and TRACERT run. Skipped
                    // commands add neither output nor a separator.
                    if ((!cmdArray[i].startsWith("PING|"))
                            && (!cmdArray[i].startsWith("DN2IP|"))
                            && (!cmdArray[i].startsWith("IP2DN|"))
                            && (!cmdArray[i].startsWith("TRACERT|"))) { // LowBandwidthTests
                        EDebug.l("ProbeCommandsManager:RunCommand: LowBandwidthTests only!");
                        continue;
                    }
                }
                // With a positive timeout, the time elapsed since the start is checked only
                // between sub-commands. Once it is exceeded, "|CANCELLED" is appended and the rest
                // are dropped; for example, a 60000 ms timeout and a 70 s first test give
                // "<first>|CANCELLED". TRACERT also receives the start mark and timeout itself.
                if (probeRequest.timeoutMs > 0) {
                    long elapsedMs = System.currentTimeMillis() - startTimeMark;
                    if (elapsedMs > probeRequest.timeoutMs) {
                        cmdRes += "|CANCELLED";
                        break;
                    }
                }

                // The separator goes before every sub-command except the first. If the first one
                // was skipped, the next output starts with "<CMD>".
                if (i > 1) {
                    cmdRes += "<CMD>";
                }

                // Matching is by prefix including '|', so "HTTPGET|" does not match
                // "HTTPGETFULL|". An unrecognised prefix appends nothing after its separator.
                if (cmdArray[i].startsWith("PUBLICIP|")) {
                    cmdRes += NetworkIdentity.runPublicIp(cmdArray[i]);
                } else if (cmdArray[i].startsWith("PROVIDERLOCATION|")) {
                    cmdRes += NetworkIdentity.runProviderLocation(context);
                } else if (cmdArray[i].startsWith("NETWORKINFO|")) {
                    cmdRes += NetworkIdentity.runNetworkInfo(context);
                } else if (cmdArray[i].startsWith("DHCPINFO|")) {
                    cmdRes += NetworkIdentity.runDhcpInfo(context);
                } else if (cmdArray[i].startsWith("WIFIINFO|")) {
                    cmdRes += NetworkIdentity.runWifiInfo(context);
                } else if (cmdArray[i].startsWith("WIFISCAN|")) {
                    cmdRes += NetworkIdentity.runWifiScan(context);
                } else if (cmdArray[i].startsWith("PING|")) {
                    cmdRes += NetworkIdentity.runPing(cmdArray[i]);
                } else if (cmdArray[i].startsWith("TCPPING|")) {
                    cmdRes += NetworkIdentity.runTcpPing(cmdArray[i]);
                } else if (cmdArray[i].startsWith("TRACERT|")) {
                    cmdRes += NetworkIdentity.runTraceroute(cmdArray[i], startTimeMark, probeRequest.timeoutMs);
                } else if (cmdArray[i].startsWith("IP2DN|")) {
                    cmdRes += NetworkIdentity.runIpToDomain(cmdArray[i]);
                } else if (cmdArray[i].startsWith("DN2IP|")) {
                    cmdRes += NetworkIdentity.runDomainToIp(cmdArray[i]);
                } else if (cmdArray[i].startsWith("SCREENSIZE|")) {
                    cmdRes += NetworkIdentity.runScreenSize();
                } else if (cmdArray[i].startsWith("TCPCONNECT|")) {
                    cmdRes += NetworkIdentity.runTcpConnect(cmdArray[i]);
                } else if (cmdArray[i].startsWith("HTTPGET|")) {
                    cmdRes += NetworkIdentity.runHttpGet(cmdArray[i]);
                } else if (cmdArray[i].startsWith("HTTPGETFULL|")) {
                    cmdRes += NetworkIdentity.runHttpGetFull(cmdArray[i]);
                } else if (cmdArray[i].startsWith("HTTPGETGGC|")) {
                    cmdRes += NetworkIdentity.runHttpGetGgc(cmdArray[i]);
                } else if (cmdArray[i].startsWith("HTTPPOSTFULL|")) {
                    cmdRes += NetworkIdentity.runHttpPostFull(cmdArray[i]);
                } else if (cmdArray[i].startsWith("PAGELOADWPTCEF|")) {
                    cmdRes += NetworkIdentity.runPageLoad(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("NETFLIXSPEEDTEST|")) {
                    cmdRes += NetworkIdentity.runNetflixSpeedTest(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("NETFLIXDLSPEEDTEST|")) {
                    cmdRes += NetworkIdentity.runNetflixDownloadSpeedTest(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("DEVICEINFO|")) {
                    cmdRes += NetworkIdentity.runDeviceInfo();
                } else if (cmdArray[i].startsWith("TELEPHONYMANAGER|")) {
                    cmdRes += NetworkIdentity.runTelephonyManagerInfo(context);
                } else if (cmdArray[i].startsWith("ROUTERSPEEDTEST|")) {
                    cmdRes += NetworkIdentity.runRouterSpeedTest(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("ROUTERINFO|")) {
                    cmdRes += NetworkIdentity.runRouterInfo(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("TWAMP|")) {
                    cmdRes += PacketLossTwamp.runTest(cmdArray[i]);
                } else if (cmdArray[i].startsWith("VIDEOTEST|")) {
                    // video test
                    cmdRes += PlaybackProbe.measureUrlWithServers(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("VIDEOTESTADAPTIVE|")) {
                    // video test for adaptive video resolutions
                    cmdRes += PlaybackProbe.measureWithServers(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("AKAMAI|")) {
                    // run akamai ps test
                    cmdRes += NetworkIdentity.runAkamaiTest(context, cmdArray[i]);
                } else if (cmdArray[i].startsWith("SPEEDTESTCLIENT|")) {
                    // Speed-test client output gets a status suffix: ERROR when it contains
                    // "ERROR=", otherwise OK. For example, "DL=10" becomes "DL=10|TestStatus=OK",
                    // while an empty result stays empty.
                    String speedTestResult = NetworkIdentity.runSpeedTestClient(context, cmdArray[i], probeRequest);
                    if (!speedTestResult.isEmpty()) {
                        if (speedTestResult.contains("ERROR=")) {
                            speedTestResult += "|TestStatus=ERROR";
                        } else {
                            speedTestResult += "|TestStatus=OK";
                        }
                    }
                    cmdRes += speedTestResult;
                } else if (cmdArray[i].startsWith("VOIP|")) {
                    // args is cast to the VoIP listener here; any other non-null type throws
                    // ClassCastException into the catch.
                    cmdRes += NetworkIdentity.runVoip(context, cmdArray[i], (VoIPCallTask.VoIPCallTaskListener) args);
                }
            }
            // post run
            NetworkIdentity.stopSignalMonitoring(context);

            // The time is recorded whenever the command line mentions a speed test, even if that
            // sub-command was skipped, failed or produced nothing.
            if (isSpeedTestCommand(probeRequest.commandLine)) {
                SettingsStore.getInstance(context).setLastSpeedTestTime(System.currentTimeMillis());
            }

            CommonUtils.sendActiveTestBroadcast(context, false);

            if (cmdRes.isEmpty()) {
                // An empty result returns before the router lookup and the report, and usedMb
                // stays 0.
                return "";
            }

            // On Wi-Fi, router details from SSDP discovery are appended, unless the command line
            // already covers the router or contains "CONFIG". The lookup blocks until discovery
            // ends.
            if ((CommonUtils.isWifiConnected(context)) 
                && (!probeRequest.commandLine.contains("ROUTERSPEEDTEST")) 
                && (!probeRequest.commandLine.contains("ROUTERINFO")) 
                && (!probeRequest.commandLine.contains("CONFIG"))) 
            {
                cmdRes += getRouterInfo(context);
            }

            EDebug.l("ProbeCommandsManager:RESULT: %s", cmdRes);

            // save to logC
            if (probeRequest.outputTargets.contains("logc")) {
                // The job helper's last location may be null, in which case prepareDataForLogC
                // looks one up. The whole command line, not each sub-command, becomes CommandName.
                prepareDataForLogC(context, probeRequest.commandLine, cmdRes, ConfigJobHelper.lastLocation, signalStrengthMap, serviceStateMap, signalStrengthCollector, cellCollector);
            }

            long finishUsedBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            // The byte delta is divided by 1024 twice to give MiB as a float; for example,
            // 5,242,880 bytes gives 5.0.
            usedMb = ((finishUsedBytes - startUsedBytes) / 1024.0f / 1024.0f);
            EDebug.l("ProbeCommandsManager:RunCommand():: getMobileRxBytes = " + TrafficStats.getMobileRxBytes() + " | getMobileTxBytes = " + TrafficStats.getMobileTxBytes() + " | finishUsedBytes = " + finishUsedBytes);
            EDebug.l("ProbeCommandsManager:RunCommand():: UsedMb = " + usedMb);
            return cmdRes;
        } catch (Exception e) {
            CommonUtils.sendActiveTestBroadcast(context, false);
            EDebug.l(e, "ProbeCommandsManager:RunCommand");
            // Any results gathered before the exception are not returned; the caller gets only the
            // error marker with the exception message.
            return "|ERROR=RunCommandCrash: " + e.getMessage();
        }
    }

    private static void setServiceState(ServiceState state) {
        // The only place in this class that writes serviceState.
        serviceState = state;
    }

    /**
     * Maps the telephony network type to a label. Unknown types (0), including a getNetworkType
     * that throws, fall back to the data network type from CommonUtils. Values no case matches
     * give "NR" for the NR constant or codes 100 and 101, and otherwise "UNKNOWN_<type>_<suffix>";
     * for example, type 0 on Wi-Fi gives "UNKNOWN_0_WIFI".
     */
    public static String getNetworkTypeName(Context context, TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return null;
        }
        // Starting at 0, the value of NETWORK_TYPE_UNKNOWN, means a thrown getNetworkType, for
        // example a SecurityException, goes on to the data-type lookup.
        int networkType = 0;
        try {
            networkType = telephonyManager.getNetworkType();
        } catch (Exception e) {
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            final Integer dataNetworkType = CommonUtils.getDataNetworkType(context, telephonyManager);
            if (dataNetworkType != null) {
                networkType = dataNetworkType;
            }
        }

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "GPRS";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "EDGE";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "UMTS";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "CDMA - 1xRTT";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "CDMA - EvDo rev. 0";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "CDMA - EvDo rev. A";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "CDMA - EvDo rev. B";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "iDEN";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "HSDPA";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "HSUPA";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "HSPA";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "CDMA - eHRPD";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "HSPA+";
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "GSM";
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "TD_SCDMA";
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "IWLAN";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "LTE";
            case 19: // LTE carrier aggregation
                return "LTE_CA";
            default:
                // 100 and 101 are vendor-reported NR variants
                if ((networkType == TelephonyManager.NETWORK_TYPE_NR)
                        || (networkType == 100)
                        || (networkType == 101)) {
                    return "NR";
                }

                // Only types no case matches reach this query. A missing ConnectivityManager gives
                // "UNKNOWN_<type>_" with an empty suffix.
                final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    return "UNKNOWN_" + networkType + "_";
                }
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                String networkTypeText = null;
                if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // For a mobile network the suffix is the numeric subtype; for example, a
                    // subtype of 13 with type 0 gives "UNKNOWN_0_13". Without an active network
                    // the suffix is empty.
                    networkTypeText = String.valueOf(activeNetwork.getSubtype());
                } else if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkTypeText = "WIFI";
                } else {
                    networkTypeText = "";
                }
                return "UNKNOWN_" + networkType + "_" + networkTypeText;
        }
    }

    /**
     * Returns the connected Wi-Fi RSSI as text, for example "-58". It returns null when Wi-Fi is
     * not connected or no WifiInfo is available.
     */
    public static String getWifiRssi(Context context) {
        if (!CommonUtils.isWifiConnected(context)) {
            return null;
        }
        final WifiInfo connectionInfo = CommonUtils.getWifiInfo(context);
        if (connectionInfo == null) {
            return null;
        }
        return "" + connectionInfo.getRssi();
    }

    /**
     * Looks up versionName for the application context's own package. It returns "-" on any
     * Throwable, and versionName itself may be null if the manifest sets none.
     */
    public static String getAppVersionName(Context context) {
        try {
            context = context.getApplicationContext();
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Throwable t) {
            EDebug.l(t);
        }
        return "-";
    }

    /**
     * Returns PackageInfo.packageName for the package that was looked up, or "-" if the lookup
     * throws.
     */
    public static String getPackageName(Context context) {
        try {
            context = context.getApplicationContext();
            final PackageManager pm = context.getPackageManager();
            final PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Throwable t) {
            EDebug.l(t);
        }
        return "-";
    }

    /**
     * Runs SSDP discovery on its own thread and joins it, so the caller blocks until discovery
     * ends. The first device found supplies four "|Key=value" fields. An exception, such as an
     * interrupted join, returns "", and no device found leaves an empty string for cleanResult.
     */
    private static String getRouterInfo(Context context) {
        String routerRes = "";
        try {
            SsdpDiscoveryThread ssdpDiscoveryThread = new SsdpDiscoveryThread(context);
            ssdpDiscoveryThread.start();
            // join must follow start, because joining a thread that never started returns at once
            // with no devices found.
            ssdpDiscoveryThread.join();
            SsdpDevice gatewayDevice = ssdpDiscoveryThread.getFirstDevice(context);
            if (gatewayDevice != null) {
                routerRes += "|RouterFriendlyName=" + gatewayDevice.getFriendlyName();
                routerRes += "|RouterModelName=" + gatewayDevice.getModelName();
                routerRes += "|RouterModelNumber=" + gatewayDevice.getModelNumber();
                routerRes += "|RouterManufacturer=" + gatewayDevice.getManufacturer();
            }
        } catch (Exception e) {
            EDebug.l(e);
            return "";
        }

        // Only text built from a found device reaches cleanResult; a device with null fields
        // contributes the text "null" through concatenation.
        return CommonUtils.cleanResult(routerRes);
    }
}
