/*
 * Measures TCP connect latency on a background thread. start reads the Bundle, loops connectTime
 * until the duration ends, builds one JSON result and passes it to sendResult; if sending fails,
 * it stores the result in the backup table. The exit listener is called last, on that same thread.
 */
package com.bradania.android.sdk.akamai;

import android.content.Context;
import android.os.Bundle;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.net.NetResponse;
import com.bradania.android.sdk.net.OkHttpNetClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Edge latency test: repeated TCP connects to host:port for testDuration ms, sleep ms apart. The
 * connect times go to the log server ("logA"), or into the backup table when sending fails; the
 * exit listener learns whether the test ran.
 */
public class AkamaiTest {

    public interface ExitListener {
        void onExit(boolean isError);
    }

    private final ExitListener exitListener;

    public AkamaiTest(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void start(final Context context, final Bundle params) {
        new Thread(() -> {
            // Cleared only after the result is sent or stored, so a missing host, an interrupt or
            // any other exception reports an error.
            boolean isError = true;
            try {
                String host = params.getString("host");
                int port = params.getInt("port", 443);
                int sleep = params.getInt("sleep", 1000);
                int duration = params.getInt("testDuration", 10000);
                boolean tcpNoDelay = params.getBoolean("tcpNoDelay", true);
                if (host == null) {
                    throw new IllegalArgumentException("host missing");
                }
                JSONArray samples = new JSONArray();
                long end = System.currentTimeMillis() + duration;
                // The clock is checked only before each connect, so the loop can overrun. With
                // 10000 ms, a 1000 ms sleep and 50 ms connects it takes about ten samples, and a
                // hanging connect adds up to 5000 ms.
                while (System.currentTimeMillis() < end) {
                    // A failed connect adds -1, so the samples stay in order and the count still
                    // shows every attempt.
                    samples.put(connectTime(host, port, tcpNoDelay));
                    Thread.sleep(sleep);
                }
                JSONObject result = new JSONObject();
                result.put("Protocol", params.getString("protocol", "tcp"));
                result.put("Host", host);
                result.put("Port", port);
                result.put("City", params.getString("city", ""));
                result.put("ConnectTimes", samples);
                result.put("Timestamp", System.currentTimeMillis());
                // On failure the same text goes into the table with type "logA", the same name as
                // the server path.
                if (!sendResult(context, result.toString())) {
                    BackupData data = new BackupData();
                    data.timestamp = System.currentTimeMillis();
                    data.type = "logA";
                    data.data = result.toString();
                    AppDatabase.getInstance(context).backupDataDao().insert(data);
                }
                isError = false;
            } catch (Exception e) {
                EDebug.l(e);
            }
            // Runs on the worker thread, so a listener that touches the UI has to switch threads
            // itself.
            if (exitListener != null) {
                exitListener.onExit(isError);
            }
        }).start();
    }

    /** Connect time in ms, or -1 when the connect failed. */
    private static long connectTime(String host, int port, boolean tcpNoDelay) {
        // Timing starts before the socket is created, so setup time is included; a connect slower
        // than 5000 ms counts as failed.
        long start = System.currentTimeMillis();
        try (Socket socket = new Socket()) {
            socket.setTcpNoDelay(tcpNoDelay);
            socket.connect(new InetSocketAddress(host, port), 5000);
            return System.currentTimeMillis() - start;
        } catch (Exception e) {
            return -1;
        }
    }

    /** Sends one result; true when the log server took it. */
    public boolean sendResult(Context context, String data) {
        String url = ConfigLoader.loadConfig(context).getLogServerUrl() + "/logA";
        NetResponse response = new OkHttpNetClient().post(url, null, data);
        // A null response and any status other than 200 both count as failure.
        return response != null && response.getCode() == 200;
    }
}
