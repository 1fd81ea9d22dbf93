package com.bradania.android.sdk.diagnostics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.SparseIntArray;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.base.PCellInfo;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.config.model.Command;
import com.bradania.android.sdk.config.model.Config;
import com.bradania.android.sdk.playback.ProbeCommandsManager;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {

    public static class ChunkedSamples {

        public ArrayList<Long> samples = new ArrayList<>();
        public ArrayList<ArrayList<Long>> chunks = new ArrayList<>();

        private int chunkSize;

        public ChunkedSamples(int chunkSize) {
            this.chunkSize = chunkSize;
        }

        public Boolean addSample(Long sample) {
            if (samples.size() >= chunkSize) {
                chunks.add(new ArrayList<>(samples));
                samples.clear();
            }
            samples.add(sample);
            return true;
        }

        public ArrayList<Long> flatten() {
            ArrayList<Long> flatList = new ArrayList<>();
            for (ArrayList<Long> l: chunks) {
                for (Long s: l) {
                    flatList.add(s);
                }
            }
            flatList.addAll(samples);
            return flatList;
        }

        public void sortAndTrim() {
            // Sort subsets globally
            logChunks();
            Collections.sort(chunks, CommonUtils.ChunkedSamples::compareChunks);
            logChunks();

            int removeTopCount = Math.round(chunks.size() / 6.6f);
            int removeBottomCount = chunks.size() / 20;

            if (removeTopCount >= 1) {
                chunks.subList(0, removeTopCount).clear();
            }

            if (removeBottomCount >= 1) {
                chunks.subList(chunks.size() - removeBottomCount, chunks.size()).clear();
            }
            logChunks();
        }

        private static int compareChunks(ArrayList list1, ArrayList list2) {
            Long sum1 = 0L;
            Long sum2 = 0L;

            for (Object sample: list1) {
                sum1 += (Long) sample;
            }

            for (Object sample: list2) {
                sum2 += (Long) sample;
            }
            return sum1.compareTo(sum2);
        }

        private void logChunks() {
            String l = "";
            for (ArrayList<Long> ls: chunks) {
                for (Long s: ls) {
                    l += s + ",";
                }
            }
        }
    }

    public interface ServiceStateCallback {
        void onCall(ServiceState serviceState);
    }

    public static boolean is2G(int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                || subtype == TelephonyManager.NETWORK_TYPE_GSM
                || subtype == TelephonyManager.NETWORK_TYPE_GPRS
                || subtype == TelephonyManager.NETWORK_TYPE_IDEN;
    }

    public static int getHighWord(long value) {
        if (value == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) ((value >> 16) & 0xFFFFL);
    }

    public static int getLowWord(long value) {
        if (value == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) (value & 0xFFFFL);
    }

    public static int getShifted8(long value) {
        if (value == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) (value >> 8);
    }

    public static int getLowByte(long value) {
        if (value == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) (value & 0xFF);
    }

    public static int getShifted14(long value) {
        if (value == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) (value >> 14);
    }

    public static int getLowBits14(long value) {
        if (value == Integer.MAX_VALUE) return Integer.MAX_VALUE;
        return (int) (value & ((1 << 14) - 1));
    }

    public static boolean isDriveTestsApp(Context context) {
        return ProbeCommandsManager.getPackageName(context).contentEquals("com.bradania.drivetests");
    }

    public static boolean canRun(Context context) {
        return true;
    }

    public static boolean is3G(int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                || subtype == TelephonyManager.NETWORK_TYPE_HSPAP
                || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                || subtype == TelephonyManager.NETWORK_TYPE_UMTS
                || subtype == TelephonyManager.NETWORK_TYPE_TD_SCDMA;
    }

    public static boolean is4G(int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_LTE
                || subtype == 19;
    }

    public static boolean is5G(int subtype) {
        return subtype == TelephonyManager.NETWORK_TYPE_NR || subtype == 100 || subtype == 101;
    }

    public static String getGatewayMacAddress(Context context) {
        try {
            if (!isWifiConnected(context)) {
                return null;
            }
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                java.lang.Process process;
                String ip = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
                if (ip == null || ip.isEmpty()) {
                    return null;
                }

                process = Runtime.getRuntime().exec("ip neigh");

                long timeout = System.currentTimeMillis() + 2000;                                       // 2 sec.

                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                while ((line = reader.readLine()) != null && System.currentTimeMillis() < timeout) {
                    try {
                        if (line.contains(ip)) {
                            Pattern macPattern = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})");
                            Matcher matcher = macPattern.matcher(line);
                            if (matcher.find()) {
                                return matcher.group();
                            }
                        }
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                }
            } catch (Exception e) {
                EDebug.l(e);
            }

            WifiInfo wInfo = getWifiInfo(context);
            if (wInfo != null && wInfo.getBSSID() != null && !wInfo.getBSSID().isEmpty()
                    && !wInfo.getBSSID().toUpperCase().contentEquals("02:00:00:00:00:00")) {
                return wInfo.getBSSID();
            }
            return null;

        } catch (Exception e) {
            EDebug.l(e);
        }

        return null;
    }

    public static Boolean isCharging(Context context) {
        Boolean mCharging = null;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

            Intent batteryStatus = context.registerReceiver(null, ifilter, Context.RECEIVER_EXPORTED);

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            mCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        } catch (Exception e) {
            EDebug.l(e);
        }

        try {
            if (mCharging == null) {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                mCharging = batteryManager.isCharging();
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        return mCharging;
    }

    public static String getGenerationName(int networkType) {
        String resultName = "UNKNOWN_" + networkType;
        if (is2G(networkType)) {
            resultName = "2G";
        } else if (is3G(networkType)) {
            resultName = "3G";
        } else if (is4G(networkType)) {
            resultName = "4G";
        } else if (is5G(networkType)) {
            resultName = "5G";
        } else if (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) {
            resultName = "IWLAN";
        }
        return resultName;
    }

    public static List<Long> trimOutliers(List<Long> list) {
        List<Long> l = new ArrayList<Long>(list);
        Collections.sort(l);

        int removeTopCount = Math.round(l.size() / 6.6f);
        int removeBottomCount = l.size() / 20;

        if (removeTopCount >= 1) {
            l.subList(0, removeTopCount).clear();
        }

        if (removeBottomCount >= 1) {
            l.subList(l.size() - removeBottomCount, l.size()).clear();
        }
        return l;
    }

    public static List<Long> trimOutliersChunked(List<Long> samplesList) {
        int subsetLength = samplesList.size() / 20;

        ChunkedSamples samples = new ChunkedSamples(subsetLength);

        for (int i = 0; i < samplesList.size(); i++) {
            samples.addSample(samplesList.get(i));
        }
        samples.sortAndTrim();

        return samples.flatten();
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Network network = cm.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                    if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        SupplicantState supState = wifiInfo.getSupplicantState();
                        return wifiInfo.getNetworkId() != -1 || isWifiConnecting(supState);
                    }
                    return false;
                }
            }
            else {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni == null) {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        SupplicantState supState = wifiInfo.getSupplicantState();
                        return wifiInfo.getNetworkId() != -1 || isWifiConnecting(supState);
                    }
                    return false;
                } else {
                    return ni.getType() == ConnectivityManager.TYPE_WIFI;
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        return false;
    }


    public static WifiInfo getWifiInfo(Context mContext) {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }

        return wifiInfo;
    }

    public static String getStackFrame(int depth) {
        String message = "";
        try {
            message = Thread.currentThread().getStackTrace()[depth].getClassName() + " | ";

            message += Thread.currentThread().getStackTrace()[depth].getMethodName();

        } catch (Exception ex) {
        }

        return message;
    }

    @SuppressLint("MissingPermission")
    public static Integer getDataNetworkType(Context context, TelephonyManager manager) {
        final Integer[] networkType = {null};
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    manager.listen(new PhoneStateListener() {
                        @Override
                        public void onDataConnectionStateChanged(int state, int dataNetworkType) {
                            super.onDataConnectionStateChanged(state, dataNetworkType);

                            try {
                                networkType[0] = dataNetworkType;
                                manager.listen(this, PhoneStateListener.LISTEN_NONE);
                            } catch (Exception e) {
                                EDebug.l(e);
                            } finally {
                                boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                                if (Looper.myLooper() != null && !isMainThread) {
                                    Looper.myLooper().quit();
                                }
                            }
                        }
                    }, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

                    Looper.loop();
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        }).start();

        try {
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                if (networkType[0] != null) {
                    break;
                }
            }
        } catch (Exception e) {
            EDebug.l(e);
        }

        if (networkType[0] != null && networkType[0] == Integer.MAX_VALUE) {
            networkType[0] = null;
        }

        if (networkType[0] != null && (networkType[0] == TelephonyManager.NETWORK_TYPE_LTE
                || networkType[0] == 19)) {
            Integer nr5gState = getNr5gState(context, manager);
            if (nr5gState != null) {
                return nr5gState;
            }
        }

        return networkType[0];
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isMobileDataBlocked(Context context) {
        Config cnf = ConfigManager.getConfig(context, null);
        try {
            if (cnf.getSettings().getNetworkSettings().wifiOnly && !isWifiConnected(context)) {
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            EDebug.l(e, "Sleep");
        }
    }

    public static String getNrMode(int networkType) {
        if (networkType == TelephonyManager.NETWORK_TYPE_NR) {
            return "SA";
        } else if (networkType == 100 || networkType == 101) {
            return "NSA";
        } else {
            return "-";
        }
    }

    public static boolean isRoaming(Context context, TelephonyManager telephonyManager) {
        boolean isRoaming_1 = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    NetworkCapabilities netCap = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                    if (netCap == null) {
                        isRoaming_1 = false;
                    } else if (netCap.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
                        isRoaming_1 = false;
                    } else {
                        isRoaming_1 = true;
                    }
                } catch (Exception e) {
                    EDebug.l(e);
                }
            } else {
                try {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo == null) {
                        isRoaming_1 = false;
                    } else if (!networkInfo.isRoaming()) {
                        isRoaming_1 = false;
                    } else isRoaming_1 = true;
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }
        }
        if (ConfigLoader.configId == 130) {
            return false;
        }
        boolean isRoaming_2 = telephonyManager != null && telephonyManager.isNetworkRoaming();

        return (isRoaming_1 || isRoaming_2);
    }


    public static boolean isMobileDataActive(Context context, TelephonyManager telephonyManager) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
            if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Integer dataNetworkType = getDataNetworkType(context, telephonyManager);
                if (dataNetworkType != null && is2G(dataNetworkType)) {
                    return true;
                }
            }
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && is2G(networkInfo.getSubtype());
        }
    }

    public static boolean isProbeApiTestApp(Context context) {
        return ProbeCommandsManager.getPackageName(context).contentEquals("com.bradania.android.probeapitestapp");
    }

    public static String getOsVersion() {
        String result = Build.VERSION.RELEASE;

        if (Build.ID.startsWith("HUAWEI")) {
            result  = "HarmonyOS";
        } else {
            result += "-" + Build.VERSION.SECURITY_PATCH;
        }

        return result;
    }

    public static String md5Hex(String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hex(md.digest((message + "[DEFAULT]").getBytes()));
        } catch (NoSuchAlgorithmException e) {
            EDebug.l(e);
        }
        return "";
    }

    private static String hex (byte[] array) {
        String s = new BigInteger(1, array).toString(16);
        while (s.length() < 32) {
            s = "0" + s;
        }
        return s;
    }

    public static String getNetworkGeneration(Context context, TelephonyManager manager) {
        if (context == null) return "-";
        if (manager == null) return "-";

        Integer networkType = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isWifiConnected(context)) {
                return "WIFI";
            }

            networkType = getDataNetworkType(context, manager);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivityManager == null) {
                return "-";
            }
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo == null) {
                return "-";

            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = activeNetInfo.getSubtype();
            }

            if (networkType == null || networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                networkType = getDataNetworkType(context, manager);
            }
        }

        if (networkType == null) {
            return "-";
        }

        if (networkType == TelephonyManager.NETWORK_TYPE_LTE
                || networkType == 19) {

            Integer nrState = CommonUtils.getNr5gState(context, manager);
            if (nrState != null && (nrState == 100 || nrState == 101)) {
                return "5G";
            }
        }

        if (is2G(networkType)) return "2G";
        if (is3G(networkType)) return "3G";
        if (is4G(networkType)) return "4G";
        if (is5G(networkType)) return "5G";
        if (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) return "IWLAN";

        return "?";
    }

    public static String getNetworkTypeName(int networkType) {
        if (networkType == TelephonyManager.NETWORK_TYPE_GPRS) return "GPRS";
        if (networkType == TelephonyManager.NETWORK_TYPE_EDGE) return "EDGE";
        if (networkType == TelephonyManager.NETWORK_TYPE_CDMA) return "CDMA";
        if (networkType == TelephonyManager.NETWORK_TYPE_1xRTT) return "1xRTT";
        if (networkType == TelephonyManager.NETWORK_TYPE_IDEN) return "IDEN";
        if (networkType == TelephonyManager.NETWORK_TYPE_GSM) return "GSM";

        if (networkType == TelephonyManager.NETWORK_TYPE_UMTS) return "UMTS";
        if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0) return "EVDO_0";
        if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) return "EVDO_A";
        if (networkType == TelephonyManager.NETWORK_TYPE_HSUPA) return "HSUPA";
        if (networkType == TelephonyManager.NETWORK_TYPE_HSDPA) return "HSDPA";
        if (networkType == TelephonyManager.NETWORK_TYPE_EVDO_B) return "EVDO_B";
        if (networkType == TelephonyManager.NETWORK_TYPE_EHRPD) return "EHRPD";
        if (networkType == TelephonyManager.NETWORK_TYPE_HSPAP) return "HSPAP";
        if (networkType == TelephonyManager.NETWORK_TYPE_HSPA) return "HSPA";
        if (networkType == TelephonyManager.NETWORK_TYPE_TD_SCDMA) return "TD_SCDMA";

        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) return "LTE";
        if (networkType == TelephonyManager.NETWORK_TYPE_IWLAN) return "IWLAN";
        if (networkType == 19) return "LTE_CA";

        if (networkType == TelephonyManager.NETWORK_TYPE_NR || networkType == 100 || networkType == 101) return "NR";

        return "UNKNOWN_" + networkType;
    }

    public static boolean isWifiConnecting(SupplicantState state) {
        switch (state) {
            case ASSOCIATED:
            case ASSOCIATING:
            case AUTHENTICATING:
            case COMPLETED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
                return true;
            default:
                return false;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getRadioGeneration(PCellInfo primaryInfo, Context context, TelephonyManager manager) {
        String cellGeneration;

        if (primaryInfo != null && primaryInfo.getType() != null) {
            int value = 0;
            String cellType = primaryInfo.getType();
            if (cellType.contentEquals("Gsm")) value = TelephonyManager.NETWORK_TYPE_GPRS;
            else if (cellType.contentEquals("Cdma")) value = TelephonyManager.NETWORK_TYPE_CDMA;
            else if (cellType.contentEquals("Tdscdma")) value = TelephonyManager.NETWORK_TYPE_TD_SCDMA;
            else if (cellType.contentEquals("Wcdma")) value = TelephonyManager.NETWORK_TYPE_UMTS;
            else if (cellType.contentEquals("Lte")) {
                value = TelephonyManager.NETWORK_TYPE_LTE;
                Integer nr5gState = CommonUtils.getNr5gState(context, manager);
                if (nr5gState != null) {
                    value = TelephonyManager.NETWORK_TYPE_NR;
                }
            } else if (cellType.contentEquals("Nr")) {
                value = TelephonyManager.NETWORK_TYPE_NR;
            }
            cellGeneration = CommonUtils.getGenerationName(value);

        } else {
            if (manager == null) {
                return null;
            }

            int networkType = 0;
            try {
                networkType = manager.getNetworkType();
            } catch (Exception e) {
            }

            if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                Integer dataNetworkType = getDataNetworkType(context, manager);
                if (dataNetworkType != null && (dataNetworkType == 100 || dataNetworkType == 101 || dataNetworkType == TelephonyManager.NETWORK_TYPE_NR)) {
                    dataNetworkType = TelephonyManager.NETWORK_TYPE_NR;
                }
                cellGeneration = CommonUtils.getGenerationName(dataNetworkType != null ? dataNetworkType : 0);
            } else {
                cellGeneration = CommonUtils.getGenerationName(networkType);
            }
        }
        return cellGeneration;
    }

    public static boolean isWorkRunning(Context context, String workName) {
        try {
            List<WorkInfo> statuses = WorkManager.getInstance(context).getWorkInfosForUniqueWork(workName).get();
            boolean anyRunning = false;
            for (WorkInfo workStatus : statuses) {
                anyRunning = anyRunning || workStatus.getState() == WorkInfo.State.RUNNING;
                EDebug.l("CommonUtils::isWorkRunning: " + workName + " -> " +
                        "RUNNING = " + (workStatus.getState() == WorkInfo.State.RUNNING) + " | " +
                        " ENQUEUED = " + (workStatus.getState() == WorkInfo.State.ENQUEUED));
            }
            return anyRunning;
        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return false;
    }

    private static String trimStart(String s, String extraChars) {
        int start = 0;
        int len = length0(s);
        if (len == 0) {
            return s;
        } else {
            if (extraChars == null) {
                while(start != len && Character.isWhitespace(s.charAt(start))) {
                    ++start;
                }
            } else {
                if (extraChars.isEmpty()) {
                    return s;
                }
                while(start != len && extraChars.indexOf(s.charAt(start)) != -1) {
                    ++start;
                }
            }
            return s.substring(start);
        }
    }

    public static String escapeUnicode(String input){
        try {
            if (input == null || input.isEmpty()) {
                return "";
            }

            StringBuilder b = new StringBuilder();
            for (int i = 0; i < input.length(); i++)
            {
                char c = input.charAt(i);
                if (c < 128)
                    b.append(c);
                else
                {
                    if (c < 16)
                        b.append("\\u000");
                    else if (c < 256)
                        b.append("\\u00");
                    else if (c < 4096)
                        b.append("\\u0");
                    else
                        b.append("\\u");

                    b.append(Integer.toHexString(c));
                }
            }
            return b.toString();
        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return "";
    }

    @TargetApi(Build.VERSION_CODES.P)
    public static Integer getNr5gState(Context context, TelephonyManager manager) {
        if (context == null) return null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;

            final Integer[] networkType = {null};
            final Looper[] ls = {null};

            Thread serviceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Looper.prepare();
                        ls[0] = Looper.myLooper();

                        manager.listen(new PhoneStateListener() {
                            @Override
                            public void onServiceStateChanged(ServiceState serviceState) {
                                try {
                                    super.onServiceStateChanged(serviceState);

                                    String ser = serviceState.toString();

                                    boolean is5gActive = false;
                                    boolean is5gAvailable = false;
                                    boolean getNrState = false;

                                    if (ser.contains("nrState=CONNECTED")
                                            || ser.contains("nsaState=5")
                                            || (ser.contains("EnDc=true") && ser.contains("5G Allocated=true"))) {
                                        is5gActive = true;
                                    }

                                    if (ser.contains("isNrAvailable=true") || ser.contains("isNrAvailable = true")) {
                                        is5gAvailable = true;
                                    }

                                    try {
                                        for (Method method: serviceState.getClass().getMethods()) {
                                            if (method.getName().contentEquals("getNrStatus") || method.getName().contentEquals("getNrState")) {
                                                int nrStateValue = (int) method.invoke(serviceState);
                                                if (nrStateValue == 3) {
                                                    getNrState = true;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        EDebug.l(ex);
                                    }

                                    if (is5gActive) {
                                        EDebug.l("onServiceStateChanged:: NSA (is5gActive)");
                                        networkType[0] = 100;
                                    } else if (getNrState) {
                                        EDebug.l("onServiceStateChanged:: NSA (getNrStatus || getNrState)");
                                        networkType[0] = 100;
                                    } else if (is5gAvailable) {
                                        EDebug.l("onServiceStateChanged:: is5gAvailable");
                                        networkType[0] = 101;
                                    } else {
                                        networkType[0] = Integer.MAX_VALUE;
                                    }

                                } catch (Exception e) {
                                    EDebug.l(e);
                                    networkType[0] = Integer.MAX_VALUE;
                                }

                                manager.listen(this, PhoneStateListener.LISTEN_NONE);
                            }
                        }, PhoneStateListener.LISTEN_SERVICE_STATE);

                        Looper.loop();
                    } catch (Exception e) {
                        EDebug.l(e);
                    }
                }
            });
            serviceThread.start();

            try {
                for (int i = 0; i < 200; i++) {
                    Thread.sleep(10);
                    if (networkType[0] != null) {
                        break;
                    }
                }

            } catch (Exception e) {
                EDebug.l(e);
            } finally {
                try {
                    ls[0].quit();
                    serviceThread.interrupt();
                } catch (Exception ex) {
                    EDebug.l(ex);
                }
            }

            if (networkType[0] != null && networkType[0] == Integer.MAX_VALUE) {
                networkType[0] = null;
            }
            return networkType[0];
    }

    public static double getPercentDeviation(List<?> values) {
        return calculatePercentDeviation(values, true);
    }

    public static String sha256Hex(String input) {
        try {
            byte[] encodedhash = MessageDigest.getInstance("SHA-256").digest(input.getBytes(Charset.forName("UTF-8")));

            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < encodedhash.length; i++) {
                String hex = Integer.toHexString(0xff & encodedhash[i]);
                if(hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return null;
    }

    public static JSONObject escapeJsonStrings(JSONObject json) {
        try {
            if (json == null) {
                return null;
            }

            JSONObject res = new JSONObject();

            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                if (json.get(k) instanceof String) {
                    String v = json.getString(k);
                    res.put(k, CommonUtils.escapeUnicode(v));
                } else {
                    res.put(k, json.get(k));
                }
            }
            return res;
        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return json;
    }

    private static String trimEnd(String s, String extraChars) {
        int end = length0(s);
        if (end == 0) {
            return s;
        } else {
            if (extraChars == null) {
                while(end != 0 && Character.isWhitespace(s.charAt(end - 1))) {
                    --end;
                }
            } else {
                if (extraChars.isEmpty()) {
                    return s;
                }
                while(end != 0 && extraChars.indexOf(s.charAt(end - 1)) != -1) {
                    --end;
                }
            }
            return s.substring(0, end);
        }
    }

    public static double roundDouble(double value, int digitsAfterComma) {
        try {
            String pattern = "#.";
            for (int i = 0; i < digitsAfterComma; i++) {
                pattern += "#";
            }
            DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
            value = Double.parseDouble(df.format(value));
        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return value;
    }

    public static float roundFloat(float f, int digits) {
        try {
            String pattern = "#.";
            for (int i = 0; i < digits; i++) {
                pattern += "#";
            }
            DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
            f = Float.parseFloat(df.format(f));

        } catch (Exception e) {
            EDebug.l(e);
        }

        return f;
    }

    private static int length0(CharSequence c) { return c == null ? 0 : c.length(); }



    public static double calculatePercentDeviation(List<?> values, boolean subtractFirst) {
        try {
            if (values == null || values.isEmpty()) {
                return 0;
            }
            List<Object> copyValues = new ArrayList<>(values);

            if (subtractFirst) {
                copyValues.remove(0);
                EDebug.l("! calculatePercentDeviation::removed first sample");
            }

            if (copyValues.isEmpty()) {
                return 0;
            }

            double size = copyValues.size();

            double sum = 0;
            for (Object value: copyValues) {
                sum += Double.parseDouble(value + "");
            }
            double average = sum / size;

            double sumDiffs = 0;

            for (Object value: copyValues) {
                sumDiffs += Math.abs(Double.parseDouble(value + "") - average);
            }
            double avgDiff = sumDiffs / size;

            double percentDeviation = (avgDiff / average) * 100;

            if (Double.isInfinite(percentDeviation) || Double.isNaN(percentDeviation)) {
                percentDeviation = 0;
            }

            return percentDeviation;

        } catch (Exception ex) {
            EDebug.l(ex);
        }
        return 0;
    }

    public static String trimChars(String str, String chars){
        return trimEnd(trimStart(str,chars),chars);
    }

    public static void sendActiveTestBroadcast(Context context, boolean started) {
        String action;

        if (started) {
            action = "com.bradania.android.sdk.ACTIVE_TEST_IS_WORKING_ACTION";
        } else {
            action = "com.bradania.android.sdk.ACTIVE_TEST_FINISHED_ACTION";
        }

        Bundle b = new Bundle();
        sendMessageToPMService(context, action, b);
    }

    /**
     * True for this app's own package or a package signed with the same certificate, the only
     * ones whose passive service may be used.
     */
    public static boolean isOwnOrSameSigner(Context context, String packageName) {
        return context.getPackageName().equals(packageName)
                || context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == PackageManager.SIGNATURE_MATCH;
    }

    public static void sendMessageToPMService(Context context, String action, Bundle bundle) {
        if (context == null) return;

        final Context finalContext = context.getApplicationContext();

        try {
            // find the service with the highest version
            Intent intent = new Intent("com.bradania.android.sdk.passive.START_SERVICE");
            List<ResolveInfo> rInfo = new ArrayList<>();
            for (ResolveInfo rs: finalContext.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
                if (isOwnOrSameSigner(finalContext, rs.serviceInfo.packageName))
                    rInfo.add(rs);
            }

            int lastVersion = 0;
            ResolveInfo targetService = null;

            if (!rInfo.isEmpty()) {
                for (ResolveInfo rs: rInfo) {
                    if (rs.serviceInfo.metaData != null
                            && rs.serviceInfo.metaData.containsKey("version")
                            && rs.serviceInfo.metaData.getInt("version") > lastVersion) {
                        lastVersion = rs.serviceInfo.metaData.getInt("version");
                        targetService = rs;
                    }
                }
            }

            if (targetService == null && !rInfo.isEmpty()) {
                targetService = rInfo.get(0);
            }

            if (targetService != null) {
                Intent i = new Intent(action);
                i.setPackage(targetService.serviceInfo.packageName);
                i.putExtras(bundle);
                finalContext.sendBroadcast(i);
            } else {
                EDebug.l("@ sendMessageToPMService(): FAILED");
            }

        } catch (Exception ex) {
            EDebug.l(ex);
        }
    }

    public static void sendStateBroadcast(Context context, Bundle bundle) {
        Intent i = new Intent("com.bradania.android.sdk.STATE");
        i.putExtras(bundle);
        final Context finalContext = context.getApplicationContext();
        finalContext.sendBroadcast(i);
    }

    public static void acquireWakeLock(final Context context, final long secs) {
        try {
            if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK, "LocationManagerService");
                wakeLock.acquire(secs);
            }
        } catch (Throwable th) {
            EDebug.l(new Exception(th));
        }
    }

    public static void listenServiceState(final Context context, final ServiceStateCallback stateCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.prepare();

                    TelephonyManager tm = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
                    tm.listen(new PhoneStateListener() {
                        @Override
                        public void onServiceStateChanged(ServiceState serviceState) {
                            try {
                                super.onServiceStateChanged(serviceState);
                                stateCallback.onCall(serviceState);
                            } catch (Exception e) {
                                EDebug.l(e);
                                if (stateCallback != null) {
                                    stateCallback.onCall(null);
                                }
                            }

                            tm.listen(this, PhoneStateListener.LISTEN_NONE);

                            boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                            if (Looper.myLooper() != null && !isMainThread) {
                                Looper.myLooper().quit();
                            }
                        }
                    }, PhoneStateListener.LISTEN_SERVICE_STATE);

                        Looper.loop();

                } catch (Exception e) {
                    if (stateCallback != null) {
                        stateCallback.onCall(null);
                    }
                    EDebug.l(e);
                }
            }
        }).start();

    }

    public static JSONObject sparseToJson(SparseIntArray sparseArray) {
        JSONObject json = new JSONObject();
        for (int i = 0; i < sparseArray.size(); i++) {
            int key = sparseArray.keyAt(i);
            int value = sparseArray.get(key);
            try {
                json.put(String.valueOf(key), value);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
        return json;
    }

    public static JSONObject mapToJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();
        for (Object key: map.keySet()) {
            Object value = map.get(key);
            try {
                json.put(String.valueOf(key), value);
            } catch (Exception e) {
                EDebug.l(e);
            }
        }
        return json;
    }

    public static boolean isAllowedByHourRanges(ArrayList<Command.TimeRange> excludedRanges, Integer hour, Integer minute) {
        if (excludedRanges != null && !excludedRanges.isEmpty()) {
            for (Command.TimeRange range : excludedRanges) {
                String[] start = range.from.split(":");
                String[] end = range.to.split(":");
                int startHour = Integer.parseInt(start[0]);
                int startMinute = Integer.parseInt(start[1]);
                int endHour = Integer.parseInt(end[0]);
                int endMinute = Integer.parseInt(end[1]);
                int startTotal = startHour * 60 + startMinute;
                int endTotal = endHour * 60 + endMinute;
                int userTotal = hour * 60 + minute;
                EDebug.l("ConfigJobHelper::prepareGridTest()::User time: " + hour + ":" + minute
                        + ", Excluded range: " + startHour + ":" + startMinute + " to " + endHour + ":" + endMinute);
                if (endHour < startHour) {
                    // the excluded range wraps past midnight
                    if (userTotal < startTotal && userTotal >= endTotal) {
                        continue;
                    }
                    EDebug.l("ConfigJobHelper::prepareGridTest()::Command skipped by hour range");
                    return false;
                }
                if (userTotal >= startTotal && userTotal < endTotal) {
                    EDebug.l("ConfigJobHelper::prepareGridTest()::Command skipped by hour range");
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isAllowedByHourRanges(ArrayList<Command.TimeRange> excludedRanges, String time) {
        try {
            String[] parts = time.split(":");
            return isAllowedByHourRanges(excludedRanges, Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isAllowedByHourRanges(ArrayList<Command.TimeRange> excludedRanges) {
        return isAllowedByHourRanges(excludedRanges, Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE));
    }

    public static void addClientName(Context context, JSONObject json) throws JSONException {
        String clientName = SettingsStore.getInstance(context).getClientName();
        if (!clientName.isEmpty()) {
            json.put("ClientName", clientName);
        }
    }

    public static String formatDecimal2(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    public static void trustAllCertificates(HttpURLConnection urlConnection) {
        try {
            if (!(urlConnection instanceof HttpsURLConnection)) {
                return;
            }

            // Use the platform host name verifier
            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            ((HttpsURLConnection)urlConnection).setHostnameVerifier(hostnameVerifier);

            // Use the platform socket factory, which validates certificate chains
            ((HttpsURLConnection)urlConnection).setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());

        } catch (Exception e) {
            EDebug.l(e);
        }
    }

    public static Long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memInfo);
        }
        return memInfo.availMem;
    }

    public static int getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static int isBatteryOptimizationIgnored(Context context) {
        if (context == null) return 0;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName()) ? 1 : 0;
    }

    /**
     * The connection type of the serving cell, or the network generation when no cell is known.
     */
    public static String getConnectionType(PCellInfo servingCell, Context context, TelephonyManager telephonyManager) {
        if (servingCell != null && servingCell.getType() != null) {
            return servingCell.getType();
        }
        return getNetworkGeneration(context, telephonyManager);
    }

    public static boolean isPowerSaveMode(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    /**
     * A result string on one line: line breaks become spaces.
     */
    public static String cleanResult(String result) {
        return result == null ? "" : result.replace("\r", " ").replace("\n", " ");
    }
}
