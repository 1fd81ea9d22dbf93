/*
 * Samples WifiManager's reported link speed interval times on its own thread, with pauses that
 * spread the samples over scale seconds. Each valid sample goes to onMeasurement; then the average
 * and maximum go to onComplete, and the samples are queued as a BackupData row. A stop ends the
 * loop without completing or storing, and send later posts a stored row to the log server's /logw
 * endpoint.
 */
package com.bradania.android.sdk.speedtest.worker;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.WifiSpeedTestListener;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.net.NetResponse;
import com.bradania.android.sdk.net.OkHttpNetClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Wi-Fi speed test: takes interval measurements of the Wi-Fi link speed spread over scale
 * seconds, reports each one and the average and maximum, and stores the result ("logW").
 */
public class LogWSender {
    /**
     * Number of samples to take.
     */
    private int interval = 10;
    /**
     * Length of the whole run, in seconds.
     */
    private double scale = 10.0;
    private WifiSpeedTestListener listener;
    private volatile boolean stopped = false;
    private Thread thread;

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setListener(WifiSpeedTestListener listener) {
        this.listener = listener;
    }

    public void start(final Context context) {
        thread = new Thread(() -> run(context), "LogWSender");
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Sends one stored Wi-Fi result; true when the server took it. */
    public static boolean send(Context context, String data) {
        String url = ConfigLoader.loadConfig(context).getLogServerUrl() + "/logw";
        NetResponse response = new OkHttpNetClient().post(url, null, data);
        return response != null && response.getCode() == 200;
    }

    /**
     * Unlike the LogSSender flow, an interrupt from stop ends the run silently instead of
     * reporting an error.
     */
    private void run(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Wi-Fi switched off is reported here. Wi-Fi that is on but not linked is caught
            // later, when no valid sample arrives.
            if (wifiManager == null || !wifiManager.isWifiEnabled()) {
                if (listener != null) listener.onError("Wi-Fi is not connected");
                return;
            }
            // Example: scale 10.0 with interval 10 gives 10 × 1000 / 10 = 1000 ms between samples.
            // With an interval of 0 or less, no samples are taken and onComplete gets 0 and 0.
            long pause = interval > 0 ? (long) (scale * 1000 / interval) : 0;
            JSONArray samples = new JSONArray();
            double sum = 0;
            double max = 0;
            int count = 0;
            for (int i = 0; i < interval && !stopped; i++) {
                WifiInfo info = wifiManager.getConnectionInfo();
                // A null WifiInfo counts as a 0 sample, which is kept, since only negative values
                // are skipped.
                double mbps = info != null ? info.getLinkSpeed() : 0;
                // An unknown link speed is negative and is skipped, but the pause still runs so
                // the timing holds. The index i still advances, so onMeasurement indices can have
                // gaps.
                if (mbps < 0) {
                    Thread.sleep(pause);
                    continue;
                }
                samples.put(mbps);
                sum += mbps;
                max = Math.max(max, mbps);
                count++;
                if (listener != null) listener.onMeasurement(i, mbps);
                Thread.sleep(pause);
            }
            if (stopped) return;
            if (count == 0 && interval > 0) {
                if (listener != null) listener.onError("Wi-Fi is not connected");
                return;
            }
            // Averages only the valid samples, for example 54 and 72 give 63.
            double average = count > 0 ? sum / count : 0;
            if (listener != null) listener.onComplete(average, max);

            JSONObject json = new JSONObject();
            json.put("Samples", samples);
            json.put("Average", average);
            json.put("Max", max);
            BackupData data = new BackupData();
            data.timestamp = System.currentTimeMillis();
            data.type = "logW";
            data.data = json.toString();
            AppDatabase.getInstance(context).backupDataDao().insert(data);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the catch cleared.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            EDebug.l(e);
            if (listener != null) listener.onError(e.getMessage());
        }
    }
}
