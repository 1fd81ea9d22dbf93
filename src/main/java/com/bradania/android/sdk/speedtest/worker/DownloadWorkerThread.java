/*
 * Downloads one URL repeatedly on its own thread so a caller can sample bytesRead while it runs.
 * run opens a GET connection and reads in 4096-byte blocks, adding to bytesRead. When the stream
 * ends or fails before complete is set, it starts again on a new retry URL. The loop ends when
 * complete is set, either from another thread or by the early-break option, or when an exception
 * reaches the outer catch. connectTime is static, so it holds the value from whichever thread
 * connected last.
 */
package com.bradania.android.sdk.speedtest.worker;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.playback.NetworkIdentity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class DownloadWorkerThread extends Thread {

    /**
     * Last CF-Cache-Status header seen by this worker. Non-empty values are also appended, each
     * followed by ';', to the shared NetworkIdentity.cfCacheStatuses string.
     */
    public String cfCacheStatus = "";
    /**
     * Public and checked after every block, so another thread can set it to true to stop the
     * download after the next read.
     */
    public Boolean complete;
    /**
     * When true, the read loop sets complete once at least 4096 bytes are in, which ends the
     * worker.
     */
    private boolean earlyBreakEnabled = false;
    /**
     * Shared by all instances. It holds the time from opening the URL to obtaining the input
     * stream and is overwritten on each connect.
     */
    private static Long connectTime = 0L;
    /**
     * A running count across all retries; it is not reset when a new URL is tried.
     */
    private long bytesRead;
    private boolean finished = false;
    private String url;
    private int threadId;

    public static Long getConnectTime() {
        return connectTime;
    }

    public boolean isFinished() {
        return finished;
    }

    public long getBytesRead() {
        return bytesRead;
    }

    private void setBytesRead(final long offset) {
        bytesRead = offset;
    }

    public DownloadWorkerThread(int threadId, String url) {
        bytesRead = 0;
        this.threadId = threadId;
        this.url = url;
        this.complete = false;
    }

    /**
     * Cuts off everything from the last "&retry=" and appends a fresh random UUID, so each retry
     * hits a distinct URL. For example, ...?a=1&retry=X becomes ...?a=1&retry=<new UUID>. Because
     * the suffix starts with '&', the URL should already carry a query string.
     */
    private static String addRetryParam(String url) {

        if (url.contains("&retry=")) url = url.substring(0, url.lastIndexOf("&retry="));
        url += "&retry=" + UUID.randomUUID().toString();
        return url;
    }


    public void run() {
        try {
            while (true) {
            EDebug.l("run:Start:%d:%s", threadId, url);
            final long startTimestamp = System.currentTimeMillis();
            URL mUrl = new URL(url);
            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(mUrl.openConnection());

            con.setDoInput(true);
            con.setDoOutput(false);
            con.setConnectTimeout(60000);
            con.setReadTimeout(60000);
            con.setRequestMethod("GET");
            // Turning caching off and sending Connection: close make each pass a fresh transfer
            // rather than a cached body or reused socket.
            con.setDefaultUseCaches(false);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "close");

            try {
                // Reading a header sends the request. When the header is present, its value is
                // added to the shared status list.
                cfCacheStatus = con.getHeaderField("CF-Cache-Status");
                if (cfCacheStatus != null && !cfCacheStatus.isEmpty()) {
                    NetworkIdentity.cfCacheStatuses += cfCacheStatus + ";";
                }

            } catch (Exception error) {
                EDebug.l(error);
            }

            try {

                InputStream in = con.getInputStream();

                // Measured from before the URL was opened, so it includes connection setup and the
                // header read above.
                connectTime = System.currentTimeMillis() - startTimestamp;
                EDebug.l("Connected:%d:%s", threadId, url);

                byte[] data = new byte[4096];
                int readLen;
                final long socketCheckpointTimestamp = System.currentTimeMillis();
                while ((readLen = in.read(data)) != -1) {
                    setBytesRead(getBytesRead() + readLen);
                    // With early break on, the first read that brings the total to 4096 bytes or
                    // more ends the loop.
                    if (earlyBreakEnabled && bytesRead >= 4096) {
                        complete = true;
                    }
                    if (complete) {
                        EDebug.l(
                            "run:Break:%d:%s|%d",
                            threadId, 
                            url,
                            System.currentTimeMillis() - socketCheckpointTimestamp
                        );
                        break;
                    }
                }

                in.close();

            } catch  (Exception ex) {

                EDebug.l(ex, "run:%d", threadId);

            } finally {
                con.disconnect();
            }
            // Reaching end of stream or an error without complete set starts the download again on
            // a fresh URL. This repeats until complete is set, looping rather than nesting calls.
            if (!complete) {
                // A thread id of -1 gets no retry. This exception ends the run, and the outer
                // catch logs it.
                if (threadId == -1) {
                    throw new Exception("RECURSIVE CALL FOR -1 THREAD");
                }
                url = addRetryParam(url);
                EDebug.l("!!! run RECURSIVE CALL %d|%s", threadId, url);
                continue;
            }
            break;
            }
        } catch(Exception ex) {
            EDebug.l(ex, "run:%d", threadId);
        }
        EDebug.l("run:Stop:%d:%s", threadId, url);
        EDebug.l("DownloadWorkerThread STOP -> " + Thread.currentThread().getName() + " " + android.os.Process.myTid());
        // Set on every exit path, including exceptions, so a polling caller can tell the thread
        // has stopped.
        finished = true;
    }
}
