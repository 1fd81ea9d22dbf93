/*
 * Each run method takes the text of one command and reads its key=value fields with params. It
 * does one measurement or lookup and answers with the command name followed by "|Key=value"
 * fields. A failure that throws is turned by error into the name plus the exception's class name;
 * a missing required field gives a fixed ERROR code instead. Most methods block the calling thread
 * until their network work ends or times out. The static phone-state listener and monitor thread
 * are shared by all callers, so only one signal monitor runs at a time.
 */
package com.bradania.android.sdk.playback;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.PingResult;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestResult;
import com.bradania.android.sdk.Public.VoIPCallTaskResult;
import com.bradania.android.sdk.VoIP.VoIPCallTask;
import com.bradania.android.sdk.akamai.AkamaiTest;
import com.bradania.android.sdk.cell.CellSignalCollector;
import com.bradania.android.sdk.cell.SsdpDevice;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.diagnostics.LocationUtils;
import com.bradania.android.sdk.diagnostics.PingUtils;
import com.bradania.android.sdk.job.SsdpDiscoveryThread;
import com.bradania.android.sdk.speedtest.worker.DownloadWorkerThread;
import com.bradania.android.sdk.speedtest.worker.LogSSender;
import com.bradania.android.sdk.subscription.SubscriptionHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The probe sub-commands. Each takes its "NAME|key=value|..." text and returns "NAME|key=value|..."
 * result text, or the name with "|ERROR=..." when it fails. Also keeps the phone-state monitoring
 * that runs while a command line executes.
 */
public final class NetworkIdentity {

    /** CDN cache statuses seen by the download threads, ";"-separated. */
    public static String cfCacheStatuses = "";

    /** Result text of the command line that ran last. */
    public static String lastResult = "";

    /**
     * Shared by every caller; stopSignalMonitoring unregisters this listener from the default
     * TelephonyManager.
     */
    private static PhoneStateListener phoneStateListener;
    /**
     * The single running monitor thread, or null when none is running.
     */
    private static Thread monitorThread;

    private NetworkIdentity() {
    }

    /** Reads the "key=value" fields after the command name. */
    static Map<String, String> params(String cmd) {
        Map<String, String> map = new HashMap<>();
        // Splits on "|", escaped because split takes a regex, and skips part 0, which is the name.
        // A part without "=" or starting with "=" is ignored, a later duplicate wins, and a value
        // may itself contain "=". For example, "PING|host=a|count=3|x" gives {host=a, count=3}.
        String[] parts = cmd.split("\\|");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                map.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return map;
    }

    private static String name(String cmd) {
        int bar = cmd.indexOf('|');
        // Without a "|" the whole text is the name, so "DEVICEINFO" gives "DEVICEINFO".
        return bar < 0 ? cmd : cmd.substring(0, bar);
    }

    private static int intParam(Map<String, String> p, String key, int def) {
        try {
            // Surrounding spaces are trimmed. A missing key or a value that is not an integer
            // falls back to def, so "count=abc" behaves like no count.
            return p.containsKey(key) ? Integer.parseInt(p.get(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String error(String cmd, Exception e) {
        EDebug.l(e);
        // Only the simple class name is reported, as in "PING|ERROR=UnknownHostException"; the
        // full exception goes to the log.
        return name(cmd) + "|ERROR=" + e.getClass().getSimpleName();
    }

    // ---- phone state monitoring

    public static void setPhoneStateListener(PhoneStateListener listener) {
        phoneStateListener = listener;
    }

    public static PhoneStateListener getPhoneStateListener() {
        return phoneStateListener;
    }

    @SuppressWarnings("unchecked")
    public static void startSignalMonitoring(Context context, HashMap<Long, String> serviceStates,
                                             HashMap<Long, String> signalStrengths,
                                             CellSignalCollector collector, List<String> changes) {
        // Stopping first ensures at most one monitor thread and one registered listener at a time.
        stopSignalMonitoring(context);
        // A list that is not an ArrayList is copied, so the task then works on the copy rather
        // than on the caller's list.
        ArrayList changeList = changes instanceof ArrayList ? (ArrayList) changes : new ArrayList<>(changes);
        monitorThread = new Thread(new PhoneMonitorTask(context, changeList, serviceStates, collector, signalStrengths));
        monitorThread.start();
    }

    public static void stopSignalMonitoring(Context context) {
        // Telephony errors are only logged, so the monitor thread below is still interrupted.
        try {
            TelephonyManager tm = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
            if (tm != null && phoneStateListener != null) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {
            EDebug.l(e);
        }
        if (monitorThread != null) {
            monitorThread.interrupt();
            // Cleared so a later start or stop does not act on the old thread again.
            monitorThread = null;
        }
    }

    // ---- identity

    /** "WIFI:<bssid>" on Wi-Fi, "MOBILE:<operator>" otherwise, "ERROR" when unknown. */
    public static String getIdentity(Context context) {
        try {
            if (CommonUtils.isWifiConnected(context)) {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm.getConnectionInfo();
                // A null connection info still reports Wi-Fi, with an empty value after the
                // prefix.
                return "WIFI:" + (info != null ? info.getBSSID() : "");
            }
            TelephonyManager tm = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
            // Every case where the Wi-Fi check fails takes this branch, with an empty operator
            // when no TelephonyManager is available.
            return "MOBILE:" + (tm != null ? tm.getNetworkOperator() : "");
        } catch (Exception e) {
            EDebug.l(e);
            return "ERROR";
        }
    }

    public static Integer getWifiLinkSpeed(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            // Returns null both when no connection info exists and, in the catch below, when the
            // lookup throws.
            return info != null ? info.getLinkSpeed() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The body of a GET, cut at maxBytes; "" on any error. */
    public static String fetchHttpBody(String url, long maxBytes) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            InputStream in = con.getInputStream();
            StringBuilder sb = new StringBuilder();
            byte[] buf = new byte[1024];
            int n;
            // Stops once the builder holds maxBytes characters or the stream ends. A 1024-byte
            // read can overshoot the limit, so the result is cut back to maxBytes below.
            while (sb.length() < maxBytes && (n = in.read(buf)) != -1) {
                sb.append(new String(buf, 0, n));
            }
            in.close();
            return sb.length() > maxBytes ? sb.substring(0, (int) maxBytes) : sb.toString();
        } catch (Exception e) {
            EDebug.l(e);
            return "";
        } finally {
            // The connection is released on success and on failure.
            if (con != null) con.disconnect();
        }
    }

    // ---- device and network information

    public static String runPublicIp(String cmd) {
        String url = params(cmd).get("url");
        if (url == null) return "PUBLICIP|ERROR=NoUrl";
        // At most 256 characters of the reply are kept and whitespace is trimmed. A failed fetch
        // returns "", so it reports NoAnswer.
        String ip = fetchHttpBody(url, 256).trim();
        return ip.isEmpty() ? "PUBLICIP|ERROR=NoAnswer" : "PUBLICIP|PublicIP=" + ip;
    }

    public static String runProviderLocation(Context context) {
        Location location = LocationUtils.getStoredLocation(context);
        if (location == null) {
            return "PROVIDERLOCATION|ERROR=NoLocation";
        }
        // Locale.US fixes the decimal point whatever the device locale, so a value reads
        // Lat=48.208176 rather than Lat=48,208176 on every device.
        return String.format(Locale.US, "PROVIDERLOCATION|Lat=%.6f|Lon=%.6f|Accuracy=%.1f|Provider=%s",
                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getProvider());
    }

    @SuppressWarnings("deprecation")
    public static String runNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                // No active network gives only Connected=0, without the type fields.
                return "NETWORKINFO|Connected=0";
            }
            return "NETWORKINFO|Connected=" + (info.isConnected() ? 1 : 0) + "|Type=" + info.getTypeName()
                    + "|SubType=" + info.getSubtypeName() + "|Roaming=" + (info.isRoaming() ? 1 : 0);
        } catch (Exception e) {
            // cmd builds "NETWORKINFO|" so that error can take the name from it.
            return error(cmd("NETWORKINFO"), e);
        }
    }

    private static String cmd(String name) {
        return name + "|";
    }

    private static String ip(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }

    @SuppressWarnings("deprecation")
    public static String runDhcpInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo d = wm.getDhcpInfo();
            return "DHCPINFO|IP=" + ip(d.ipAddress) + "|Gateway=" + ip(d.gateway) + "|Netmask=" + ip(d.netmask)
                    + "|DNS1=" + ip(d.dns1) + "|DNS2=" + ip(d.dns2) + "|Lease=" + d.leaseDuration;
        } catch (Exception e) {
            return error(cmd("DHCPINFO"), e);
        }
    }

    @SuppressWarnings("deprecation")
    public static String runWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            return "WIFIINFO|SSID=" + info.getSSID() + "|BSSID=" + info.getBSSID() + "|RSSI=" + info.getRssi()
                    + "|LinkSpeed=" + info.getLinkSpeed() + "|Frequency=" + info.getFrequency();
        } catch (Exception e) {
            return error(cmd("WIFIINFO"), e);
        }
    }

    public static String runWifiScan(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Reports the results of the last scan the system holds; no new scan is started here.
            List<ScanResult> results = wm.getScanResults();
            // Count comes first, so a reader knows how many AP fields follow.
            StringBuilder sb = new StringBuilder("WIFISCAN|Count=" + results.size());
            for (ScanResult r : results) {
                // Each access point is one AP field in the form "BSSID,level,frequency".
                sb.append("|AP=").append(r.BSSID).append(',').append(r.level).append(',').append(r.frequency);
            }
            return sb.toString();
        } catch (Exception e) {
            return error(cmd("WIFISCAN"), e);
        }
    }

    public static String runScreenSize() {
        DisplayMetrics m = Resources.getSystem().getDisplayMetrics();
        return "SCREENSIZE|Width=" + m.widthPixels + "|Height=" + m.heightPixels + "|Density=" + m.densityDpi;
    }

    public static String runDeviceInfo() {
        return "DEVICEINFO|Manufacturer=" + Build.MANUFACTURER + "|Model=" + Build.MODEL + "|Brand=" + Build.BRAND
                + "|Device=" + Build.DEVICE + "|OS=" + Build.VERSION.RELEASE + "|SDK=" + Build.VERSION.SDK_INT;
    }

    public static String runTelephonyManagerInfo(Context context) {
        try {
            TelephonyManager tm = SubscriptionHelper.getInstance().getDefaultTelephonyManager(context);
            return "TELEPHONYMANAGER|NetworkOperator=" + tm.getNetworkOperator() + "|NetworkOperatorName=" + tm.getNetworkOperatorName()
                    + "|SimOperator=" + tm.getSimOperator() + "|SimCountry=" + tm.getSimCountryIso()
                    + "|NetworkCountry=" + tm.getNetworkCountryIso() + "|Generation=" + CommonUtils.getNetworkGeneration(context, tm)
                    + "|Roaming=" + (tm.isNetworkRoaming() ? 1 : 0);
        } catch (Exception e) {
            return error(cmd("TELEPHONYMANAGER"), e);
        }
    }

    // ---- reachability

    public static String runPing(String cmd) {
        Map<String, String> p = params(cmd);
        String host = p.get("host");
        if (host == null) return "PING|ERROR=NoHost";
        // When the fields are missing or not integers, count defaults to 5 and timeout to 10.
        PingResult r = PingUtils.pingWithRetry(host, intParam(p, "count", 5), intParam(p, "timeout", 10), 0.2);
        return String.format(Locale.US, "PING|Host=%s|Min=%.2f|Avg=%.2f|Max=%.2f|Mdev=%.2f|Sent=%d|Received=%d|Loss=%.1f",
                host, r.min, r.avg, r.max, r.mdev, r.packetsTransmitted, r.packetsReceived, r.getPacketLoss());
    }

    /** Connect time in ms to host:port, -1 when the connect failed. */
    private static long tcpConnectTime(String host, int port, int timeoutMs) {
        // The clock starts before InetSocketAddress is built, and that constructor resolves a host
        // name, so the time includes the DNS lookup when a name is given.
        long start = System.currentTimeMillis();
        // try-with-resources closes the socket whether or not the connect succeeds.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeoutMs);
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }

    public static String runTcpPing(String cmd) {
        Map<String, String> p = params(cmd);
        String host = p.get("host");
        if (host == null) return "TCPPING|ERROR=NoHost";
        int port = intParam(p, "port", 443);
        int count = intParam(p, "count", 5);
        StringBuilder samples = new StringBuilder();
        long min = Long.MAX_VALUE;
        // Every attempt is listed in Samples, with failures as -1, but only successes count toward
        // Min. Samples 12,-1,10 give Min=10. Min is -1 when nothing succeeded or count is 0.
        for (int i = 0; i < count; i++) {
            // Each attempt has its own timeout, 2000 ms by default.
            long t = tcpConnectTime(host, port, intParam(p, "timeout", 2000));
            samples.append(i > 0 ? "," : "").append(t);
            if (t >= 0) min = Math.min(min, t);
        }
        return "TCPPING|Host=" + host + "|Port=" + port + "|Min=" + (min == Long.MAX_VALUE ? -1 : min) + "|Samples=" + samples;
    }

    public static String runTcpConnect(String cmd) {
        Map<String, String> p = params(cmd);
        String host = p.get("host");
        if (host == null) return "TCPCONNECT|ERROR=NoHost";
        int port = intParam(p, "port", 443);
        // One connect with a 5000 ms default timeout; ConnectTime is -1 when it fails.
        return "TCPCONNECT|Host=" + host + "|Port=" + port + "|ConnectTime=" + tcpConnectTime(host, port, intParam(p, "timeout", 5000));
    }

    /**
     * Sends one ping per hop with a growing TTL and records who answered, until the host answers,
     * maxHops is reached or the command line's time runs out.
     */
    public static String runTraceroute(String cmd, long startTimeMark, long timeoutMs) {
        Map<String, String> p = params(cmd);
        String host = p.get("host");
        if (host == null) return "TRACERT|ERROR=NoHost";
        int maxHops = intParam(p, "maxHops", 30);
        // Matches both an ICMP error line "From x.x.x.x" and a normal reply "from x.x.x.x:", so
        // the target's own answer is captured too.
        Pattern from = Pattern.compile("[Ff]rom ([0-9a-fA-F.:]+)");
        StringBuilder hops = new StringBuilder("TRACERT|Host=" + host);
        try {
            // The host is resolved once so that each hop can be compared with the same address
            // text.
            String target = InetAddress.getByName(host).getHostAddress();
            for (int ttl = 1; ttl <= maxHops; ttl++) {
                // The time check runs before each hop, measured from the command line's start
                // mark; a timeoutMs of 0 or less turns it off.
                if (timeoutMs > 0 && System.currentTimeMillis() - startTimeMark > timeoutMs) {
                    hops.append("|CANCELLED");
                    break;
                }
                // Sends one probe per TTL and waits 1 second for it; when no "from" line comes
                // back, the hop stays "*".
                Process process = Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-t", String.valueOf(ttl), "-W", "1", target});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                String line;
                String hop = "*";
                while ((line = reader.readLine()) != null) {
                    Matcher m = from.matcher(line);
                    if (m.find()) {
                        hop = m.group(1).replaceAll(":$", "");
                        break;
                    }
                }
                reader.close();
                process.destroy();
                hops.append("|Hop").append(ttl).append('=').append(hop);
                if (hop.equals(target)) break;
            }
        } catch (Exception e) {
            return error(cmd, e);
        }
        return hops.toString();
    }

    public static String runIpToDomain(String cmd) {
        String ip = params(cmd).get("ip");
        if (ip == null) return "IP2DN|ERROR=NoIp";
        try {
            return "IP2DN|IP=" + ip + "|Domain=" + InetAddress.getByName(ip).getCanonicalHostName();
        } catch (Exception e) {
            return error(cmd, e);
        }
    }

    public static String runDomainToIp(String cmd) {
        String host = params(cmd).get("host");
        if (host == null) return "DN2IP|ERROR=NoHost";
        try {
            // Time covers only the name lookup, in ms, and every returned address gets its own IP
            // field.
            long start = System.currentTimeMillis();
            InetAddress[] all = InetAddress.getAllByName(host);
            StringBuilder sb = new StringBuilder("DN2IP|Host=" + host + "|Time=" + (System.currentTimeMillis() - start));
            for (InetAddress a : all) {
                sb.append("|IP=").append(a.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            return error(cmd, e);
        }
    }

    // ---- HTTP

    private static String httpGet(String name, String cmd, boolean full) {
        String url = params(cmd).get("url");
        if (url == null) return name + "|ERROR=NoUrl";
        HttpURLConnection con = null;
        try {
            long start = System.currentTimeMillis();
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            // FirstByte is taken once the status line is back, so it includes the connect and the
            // wait for headers.
            int code = con.getResponseCode();
            long firstByte = System.currentTimeMillis() - start;
            // For codes of 400 and up the error stream is read, so the size of an error page is
            // still counted. A 4xx or 5xx is reported as a normal result with its Code.
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            long bytes = 0;
            if (in != null) {
                // The body is only counted, never kept.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) bytes += n;
                in.close();
            }
            long total = System.currentTimeMillis() - start;
            String res = name + "|Url=" + url + "|Code=" + code + "|FirstByte=" + firstByte + "|Total=" + total + "|Bytes=" + bytes;
            if (full) {
                // Full mode adds the header size and a speed worked out from the body bytes and
                // the total ms.
                res += "|HeadersSize=" + PayloadEncoder.getResponseHeadersSize(con)
                        + "|Speed=" + LogSSender.toMbps(bytes, total);
            }
            return res;
        } catch (Exception e) {
            return error(cmd, e);
        } finally {
            if (con != null) con.disconnect();
        }
    }

    public static String runHttpGet(String cmd) {
        return httpGet("HTTPGET", cmd, false);
    }

    public static String runHttpGetFull(String cmd) {
        return httpGet("HTTPGETFULL", cmd, true);
    }

    /**
     * Same full GET as HTTPGETFULL, answered under its own name.
     */
    public static String runHttpGetGgc(String cmd) {
        return httpGet("HTTPGETGGC", cmd, true);
    }

    public static String runHttpPostFull(String cmd) {
        Map<String, String> p = params(cmd);
        String url = p.get("url");
        if (url == null) return "HTTPPOSTFULL|ERROR=NoUrl";
        int size = intParam(p, "size", 65536);
        HttpURLConnection con = null;
        try {
            long start = System.currentTimeMillis();
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // Fixed-length streaming sends the body without buffering it all first and sets
            // Content-Length to size.
            con.setFixedLengthStreamingMode(size);
            OutputStream os = con.getOutputStream();
            // The body is size zero bytes, 65536 by default.
            os.write(new byte[size]);
            os.close();
            int code = con.getResponseCode();
            // Total runs from before the connect until the response code arrives; the response
            // body is not read.
            long total = System.currentTimeMillis() - start;
            return "HTTPPOSTFULL|Url=" + url + "|Code=" + code + "|Total=" + total + "|Bytes=" + size
                    + "|Speed=" + LogSSender.toMbps(size, total);
        } catch (Exception e) {
            return error(cmd, e);
        } finally {
            if (con != null) con.disconnect();
        }
    }

    /** Loads the page's main document and reports its load time and size. */
    public static String runPageLoad(Context context, String cmd) {
        // Same measurement as HTTPGETFULL, reported under PAGELOADWPTCEF; only the fetched
        // document itself is loaded.
        return httpGet("PAGELOADWPTCEF", cmd, true);
    }

    // ---- throughput

    /** Downloads url with threads for durationMs and returns the speed in Mbit/s. */
    private static float downloadSpeed(String url, int threads, int durationMs) throws InterruptedException {
        List<DownloadWorkerThread> workers = new ArrayList<>();
        for (int i = 0; i < threads; i++) {
            // Appending t=<index> with "?" or "&" gives each thread its own URL, so "x?a=1"
            // becomes "x?a=1&t=0".
            DownloadWorkerThread w = new DownloadWorkerThread(i, url + (url.contains("?") ? "&" : "?") + "t=" + i);
            workers.add(w);
            w.start();
        }
        long start = System.currentTimeMillis();
        // The measurement window is this sleep, and elapsed comes from the real clock rather than
        // from durationMs.
        Thread.sleep(durationMs);
        long elapsed = System.currentTimeMillis() - start;
        long bytes = 0;
        for (DownloadWorkerThread w : workers) {
            // Setting complete on every worker before any join lets them all wind down in
            // parallel; each join then waits at most 5 s.
            w.complete = true;
        }
        for (DownloadWorkerThread w : workers) {
            w.join(5000);
            // Bytes are summed after the join, so reads that finished while stopping are included.
            bytes += w.getBytesRead();
        }
        return LogSSender.toMbps(bytes, elapsed);
    }

    private static String downloadTest(String name, String cmd) {
        Map<String, String> p = params(cmd);
        String url = p.get("url");
        if (url == null) return name + "|ERROR=NoUrl";
        try {
            // Defaults are 3 threads and 10000 ms.
            float mbps = downloadSpeed(url, intParam(p, "threads", 3), intParam(p, "duration", 10000));
            // Ping and CacheStatus are read from shared static state, so they carry whatever the
            // download threads left there.
            return name + "|Download=" + mbps + "|Ping=" + DownloadWorkerThread.getConnectTime() + "|CacheStatus=" + cfCacheStatuses;
        } catch (Exception e) {
            return error(cmd, e);
        }
    }

    public static String runNetflixSpeedTest(Context context, String cmd) {
        return downloadTest("NETFLIXSPEEDTEST", cmd);
    }

    public static String runNetflixDownloadSpeedTest(Context context, String cmd) {
        return downloadTest("NETFLIXDLSPEEDTEST", cmd);
    }

    /** Downloads path from the Wi-Fi gateway. */
    @SuppressWarnings("deprecation")
    public static String runRouterSpeedTest(Context context, String cmd) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The gateway comes from DHCP in the same lowest-byte-first form that ip decodes.
            String gateway = ip(wm.getDhcpInfo().gateway);
            Map<String, String> p = params(cmd);
            String path = p.containsKey("path") ? p.get("path") : "";
            return downloadTest("ROUTERSPEEDTEST", "ROUTERSPEEDTEST|url=http://" + gateway + "/" + path
                    + "|duration=" + intParam(p, "duration", 5000) + "|threads=" + intParam(p, "threads", 1));
        } catch (Exception e) {
            return error(cmd, e);
        }
    }

    public static String runRouterInfo(Context context, String cmd) {
        try {
            SsdpDiscoveryThread discovery = new SsdpDiscoveryThread(context);
            discovery.start();
            // join has no timeout, so this blocks until the discovery thread ends on its own.
            discovery.join();
            // Only the first device found is reported.
            SsdpDevice device = discovery.getFirstDeviceOrNull();
            if (device == null) {
                return "ROUTERINFO|ERROR=NoDevice";
            }
            return "ROUTERINFO|FriendlyName=" + device.getFriendlyName() + "|ModelName=" + device.getModelName()
                    + "|ModelNumber=" + device.getModelNumber() + "|Manufacturer=" + device.getManufacturer();
        } catch (Exception e) {
            return error(cmd, e);
        }
    }

    /** Runs the edge latency test with the command's fields, waiting up to its duration plus 30 s. */
    public static String runAkamaiTest(Context context, String cmd) {
        Map<String, String> p = params(cmd);
        Bundle bundle = new Bundle();
        // Every field is copied into the Bundle, as an int when it parses as one and as a string
        // otherwise, so testDuration=5000 goes in as the int 5000.
        for (Map.Entry<String, String> e : p.entrySet()) {
            try {
                bundle.putInt(e.getKey(), Integer.parseInt(e.getValue()));
            } catch (NumberFormatException ex) {
                bundle.putString(e.getKey(), e.getValue());
            }
        }
        // One-element arrays let the callback lambda write its results. error starts true, so a
        // test that never calls back reports ERROR.
        final boolean[] error = {true};
        final CountDownLatch latch = new CountDownLatch(1);
        new AkamaiTest(isError -> {
            error[0] = isError;
            latch.countDown();
        }).start(context, bundle);
        try {
            // Waits up to testDuration plus 30000 ms, which is 40000 ms with the default; this
            // method does not stop the test when the wait runs out.
            latch.await(intParam(p, "testDuration", 10000) + 30000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that callers further up can still see it.
            Thread.currentThread().interrupt();
        }
        return "AKAMAI|Status=" + (error[0] ? "ERROR" : "OK");
    }

    /**
     * Runs the speed test on the command's host ("url" or "host"), or on the best server, and waits
     * for it; the fields carry ping, download and upload, or ERROR.
     */
    public static String runSpeedTestClient(Context context, String cmd, ProbeRequest request) {
        Map<String, String> p = params(cmd);
        Server server = null;
        // url wins over host; with neither, server stays null and LogSSender starts without a
        // custom server.
        String target = p.containsKey("url") ? p.get("url") : p.get("host");
        if (target != null) {
            server = new Server();
            // A custom server uses the custom id, with the download URL, the optional uploadUrl
            // and the Domain all taken from the command.
            server.Id = Server.CUSTOM_SERVER_ID;
            server.CustomDownloadURL = target;
            server.CustomUploadURL = p.get("uploadUrl");
            server.Domain = target;
        }
        final String[] out = {null};
        final CountDownLatch latch = new CountDownLatch(1);
        LogSSender engine = new LogSSender(server);
        engine.setListener(new SpeedTestListener() {
            @Override public void onTestStarted(Server s) { }
            @Override public void onPing(int pingMs) { }
            @Override public void onDownloadProgress(float mbps) { }
            @Override public void onUploadProgress(float mbps) { }

            @Override
            public void onComplete(SpeedTestResult result) {
                out[0] = "SPEEDTESTCLIENT|Ping=" + result.getPing() + "|Download=" + result.getDownloadSpeed()
                        + "|Upload=" + result.getUploadSpeed();
                latch.countDown();
            }

            @Override
            public void onError(String message) {
                out[0] = "SPEEDTESTCLIENT|ERROR=" + message;
                latch.countDown();
            }
        });
        engine.start(context);
        try {
            // Waits request.timeoutMs when it is positive, and 60000 ms otherwise.
            latch.await(request != null && request.timeoutMs > 0 ? request.timeoutMs : 60000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Still null means neither onComplete nor onError ran in time, so the engine is stopped
        // and Timeout reported.
        if (out[0] == null) {
            engine.stop();
            return "SPEEDTESTCLIENT|ERROR=Timeout";
        }
        return out[0];
    }

    /** Runs the VoIP call test with the command's fields. */
    public static String runVoip(Context context, String cmd, VoIPCallTask.VoIPCallTaskListener listener) {
        Map<String, String> p = params(cmd);
        Bundle b = new Bundle();
        // Command field names map to the task's Bundle keys; a field left out leaves its key
        // absent from the Bundle.
        putIf(b, "server_address", p.get("serverIP"));
        putIf(b, "port_sip", p.get("sipPort"));
        putIf(b, "port_rtp", p.get("rtpPort"));
        putIf(b, "sip_timeout_ms", p.get("sipTimeout"));
        putIf(b, "rtp_timeout_ms", p.get("rtpTimeout"));
        putIf(b, "count", p.get("callAttemptCount"));
        putIf(b, "call_duration_ms", p.get("callDuration"));
        putIf(b, "param_payload_type_value", p.get("payloadTypeValue"));
        try {
            // execute returns the result directly, so this call blocks until the call test ends;
            // the result is written using its toString.
            VoIPCallTaskResult result = new VoIPCallTask(b).execute(listener);
            return "VOIP|Result=" + result;
        } catch (Exception e) {
            return error(cmd, e);
        }
    }

    private static void putIf(Bundle b, String key, String value) {
        // Null values are skipped, and every value goes in as a string even when it is numeric.
        if (value != null) {
            b.putString(key, value);
        }
    }
}
