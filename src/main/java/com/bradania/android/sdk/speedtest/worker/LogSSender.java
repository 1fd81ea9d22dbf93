package com.bradania.android.sdk.speedtest.worker;

import android.content.Context;

import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.Public.SpeedTestListener;
import com.bradania.android.sdk.Public.SpeedTestOptions;
import com.bradania.android.sdk.Public.SpeedTestResult;
import com.bradania.android.sdk.Room.AppDatabase;
import com.bradania.android.sdk.Room.BackupData;
import com.bradania.android.sdk.config.ConfigLoader;
import com.bradania.android.sdk.job.UpnpTrafficCounter;
import com.bradania.android.sdk.net.NetResponse;
import com.bradania.android.sdk.net.OkHttpNetClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed-test engine: on its own thread it picks a server when none is given, runs the
 * download and then the upload phase with worker threads, samples the bytes moved at the sampling
 * interval, reports progress and the final speeds to the listener, and sends the result ("logS").
 */
public class LogSSender {
    /** The UPnP traffic counter of the process, started by the SDK's init. */
    public static UpnpTrafficCounter upnpCounter;

    /** Sampling mode; 3 lets the options' own sampling times apply. */
    public static int idsA = 3;

    private Server server;
    private SpeedTestOptions options = new SpeedTestOptions();
    private SpeedTestListener listener;
    private volatile boolean stopped = false;
    private Thread thread;

    public LogSSender(Server server) {
        this.server = server;
    }

    public void setOptions(SpeedTestOptions options) {
        if (options != null) {
            this.options = options;
        }
    }

    public void setListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    public void start(final Context context) {
        thread = new Thread(() -> run(context), "LogSSender");
        thread.start();
    }

    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** Looks up the best server on a background thread and hands it to the callback. */
    public static void findBestServer(final Context context, final SpeedTestListener.GetBestServer callback) {
        new Thread(() -> callback.onResult(ServerSelector.queryBestServer(context))).start();
    }

    /** Sends one stored speed-test result; true when the server took it. */
    public static boolean send(Context context, String data) {
        String url = ConfigLoader.loadConfig(context).getLogServerUrl() + "/logs";
        NetResponse response = new OkHttpNetClient().post(url, null, data);
        return response != null && response.getCode() == 200;
    }

    /**
     * Speed in Mbit/s of the bytes moved in the given milliseconds; 0 for no time.
     */
    public static float toMbps(long bytes, long millis) {
        if (millis <= 0) {
            return 0f;
        }
        return bytes * 8f / 1000f / millis;
    }

    static String downloadUrl(Server server) {
        if (server.CustomDownloadURL != null && !server.CustomDownloadURL.isEmpty()) {
            return server.CustomDownloadURL;
        }
        return (server.Scheme != null ? server.Scheme : "https") + "://" + server.Domain + "/" + server.DownloadFolderPath;
    }

    static String uploadUrl(Server server) {
        if (server.CustomUploadURL != null && !server.CustomUploadURL.isEmpty()) {
            return server.CustomUploadURL;
        }
        return (server.Scheme != null ? server.Scheme : "https") + "://" + server.Domain + "/" + server.UploadFolderPath;
    }

    private void run(Context context) {
        try {
            if (server == null) {
                server = ServerSelector.queryBestServer(context);
            }
            if (server == null || server.Domain == null && server.CustomDownloadURL == null) {
                if (listener != null) listener.onError("No server available");
                return;
            }
            if (listener != null) listener.onTestStarted(server);

            float download = runDownload(downloadUrl(server));
            int ping = DownloadWorkerThread.getConnectTime().intValue();
            if (listener != null) listener.onPing(ping);
            if (stopped) return;

            float upload = 0f;
            if (server.CustomUploadURL != null || server.UploadFolderPath != null) {
                upload = runUpload(uploadUrl(server), download);
            }
            if (stopped) return;

            SpeedTestResult result = new SpeedTestResult(ping, download, upload, server);
            if (listener != null) listener.onComplete(result);

            if (options.isSendResultsToBradaNia() && context != null) {
                store(context, result);
            }
        } catch (Exception e) {
            EDebug.l(e);
            if (listener != null) listener.onError(e.getMessage());
        }
    }

    /**
     * Runs the download threads for the download time and returns the speed over the whole phase.
     */
    float runDownload(String url) throws InterruptedException {
        List<DownloadWorkerThread> workers = new ArrayList<>();
        for (int i = 0; i < options.getDownloadThreadsCount(); i++) {
            DownloadWorkerThread worker = new DownloadWorkerThread(i, url + (url.contains("?") ? "&" : "?") + "t=" + i);
            workers.add(worker);
            worker.start();
        }
        long start = System.currentTimeMillis();
        long end = start + options.getDownloadTimeMs();
        long bytes = 0;
        while (!stopped && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(options.getDownloadSampleTimeMs());
            } catch (InterruptedException e) {
                break;
            }
            bytes = 0;
            for (DownloadWorkerThread worker : workers) {
                bytes += worker.getBytesRead();
            }
            if (listener != null) listener.onDownloadProgress(toMbps(bytes, System.currentTimeMillis() - start));
        }
        long elapsed = System.currentTimeMillis() - start;
        for (DownloadWorkerThread worker : workers) {
            worker.complete = true;
        }
        for (DownloadWorkerThread worker : workers) {
            worker.join(options.getConnectionTimeoutMs());
        }
        bytes = 0;
        for (DownloadWorkerThread worker : workers) {
            bytes += worker.getBytesRead();
        }
        return toMbps(bytes, elapsed);
    }

    /**
     * Runs the upload threads; the upload size follows the bytes the download moved per 100 ms.
     */
    float runUpload(String url, float downloadMbps) throws InterruptedException {
        List<UploadWorkerThread> workers = new ArrayList<>();
        UploadWorkerThread.chooseContentLength((int) (downloadMbps * 1000f * 1000f / 8f / 10f));
        for (int i = 0; i < options.getUploadThreadsCount(); i++) {
            UploadWorkerThread worker = new UploadWorkerThread(i, url);
            workers.add(worker);
            worker.start();
        }
        for (UploadWorkerThread worker : workers) {
            worker.setReady(true);
        }
        long start = System.currentTimeMillis();
        long end = start + options.getUploadTimeMs();
        long bytes = 0;
        while (!stopped && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(options.getUploadSampleTimeMs());
            } catch (InterruptedException e) {
                // stop() interrupts the sleep; leave the loop so the workers are still ended.
                break;
            }
            bytes = 0;
            boolean allFinished = true;
            for (UploadWorkerThread worker : workers) {
                bytes += worker.getBytesUploaded();
                allFinished &= worker.isFinished();
            }
            if (listener != null) listener.onUploadProgress(toMbps(bytes, System.currentTimeMillis() - start));
            if (allFinished) break;
        }
        // Sets each worker's needsRetry, which ends its repeat chain after the POST under way.
        for (UploadWorkerThread worker : workers) {
            worker.requestRetry();
        }
        return toMbps(bytes, System.currentTimeMillis() - start);
    }

    private void store(Context context, SpeedTestResult result) {
        try {
            JSONObject json = new JSONObject();
            json.put("Ping", result.getPing());
            json.put("Download", result.getDownloadSpeed());
            json.put("Upload", result.getUploadSpeed());
            json.put("ServerId", server.Id);
            json.put("Options", options.getJsonObject());
            BackupData data = new BackupData();
            data.timestamp = System.currentTimeMillis();
            data.type = "logS";
            data.data = json.toString();
            AppDatabase.getInstance(context).backupDataDao().insert(data);
        } catch (Exception e) {
            EDebug.l(e);
        }
    }
}
