/*
 * Runs one upload stream of a throughput test on its own thread, with progress reported over a
 * WebSocket instead of being counted locally. Each attempt makes a fresh client ID, resets the
 * counter and opens a WebSocket whose onOpen sends that ID. It then prepares a fixed-length POST
 * carrying the same ID in the sc-client-id header. After setReady(true), it writes random
 * alphanumeric blocks until finishUpload is called, while each text message's totalBytesLoaded
 * replaces bytesLoaded. Finally it reads the response code, closes the socket and sets stopped,
 * which also happens after a caught failure.
 */
package com.bradania.android.sdk.speedtest.worker;

import okio.ByteString;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class WebSocketUploadThread extends Thread implements UploadWorker {

    /**
     * Generated blocks are ASCII only, so 4096 characters become 4096 bytes, matching the length
     * passed to os.write.
     */
    public static int bufferSize = 4096;
    private static SecureRandom random = new SecureRandom();
    private boolean stopped = false;
    private String host;
    private int threadId;
    private long bytesLoaded = 0L;
    /**
     * Set through finishUpload by another thread and checked after each block, so at least one
     * block is written once sending starts.
     */
    private Boolean uploadFinished;
    private boolean ready = false;
    private boolean started = false;
    private byte[] payload = randomString(bufferSize).getBytes();
    /**
     * Replaced with a new UUID at the start of every attempt, including a retry; the connection
     * message and the upload header both read it.
     */
    private String clientId;
    /**
     * Assigned by connectWebSocket and read by the listener's onOpen; it is closed on retry and
     * again after the attempt ends.
     */
    private WebSocket webSocket;

    @Override
    public void finishUpload() {
        uploadFinished = true;
    }

    @Override
    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * nextInt(62) picks indexes 0 to 61 of the 62 letters and digits; a size of 0 gives an empty
     * string.
     */
    private static String randomString(int sizeOfRandomString) {
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
        return sb.toString();
    }

    /**
     * Only the text from the last "&retry=" onward is replaced: "x.net&retry=old" becomes
     * "x.net&retry=" plus a new UUID, and "x.net" gains "&retry=" plus a UUID.
     */
    private static String appendRetryToken(String host) {
        String corrHost = host;
        if (corrHost.contains("&retry=")) {
            corrHost = corrHost.substring(0, corrHost.lastIndexOf("&retry="));
        }
        corrHost += "&retry=";
        corrHost += UUID.randomUUID().toString();
        return corrHost;
    }

    /**
     * Synchronized with setBytesLoaded because the listener writes the value while another thread
     * reads progress.
     */
    @Override
    public synchronized long getBytesLoaded() {
        return this.bytesLoaded;
    }

    private synchronized void setBytesLoaded(long bytesLoaded) {
        this.bytesLoaded = bytesLoaded;
    }

    public WebSocketUploadThread(int threadId, String host) {
        this.threadId = threadId;
        this.host = host.replace("https://", "");
        this.uploadFinished = false;
    }

    /**
     * These static accessors let the anonymous listener read this worker's fields through
     * WebSocketUploadThread.this.
     */
    public static int getThreadId(WebSocketUploadThread ref){
        return ref.threadId;
    }

    public static String getClientId(WebSocketUploadThread ref){
        return ref.clientId;
    }

    public static WebSocket getWebSocket(WebSocketUploadThread ref){
        return ref.webSocket;
    }

    public static void updateBytesLoaded(WebSocketUploadThread ref, long bytesLoaded){
        ref.setBytesLoaded(bytesLoaded);
    }

    private void uploadUsingWebSocket() {
        try {
            // A fresh ID and a zeroed counter per attempt keep totals from a previous attempt from
            // being reported under the new one.
            clientId = UUID.randomUUID().toString();
            resetBytesLoaded();

            connectWebSocket();
            // newWebSocket returns before the handshake finishes. This one-second pause gives
            // onOpen time to send the connection message before the upload is prepared, but
            // nothing waits for it explicitly.
            Thread.sleep(1000);

            String url = "https://" + host + "/server-http/upload-ws?a=" + System.currentTimeMillis();
            EDebug.l("UploadWorkerThread::startTest() -> " + url + " | " + Thread.currentThread().getName() + " " + android.os.Process.myTid());

            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            // Fixed-length streaming sends the body as it is written instead of buffering it;
            // 1048576000 equals 32768 * 32000, the same length the SSE worker declares.
            conn.setFixedLengthStreamingMode(1048576000);
            conn.setRequestProperty("sc-client-id", clientId);

            // isStarted turns true before the ready gate and before getOutputStream opens the
            // network connection.
            setStarted(true);

            // Wait until the upload is allowed to begin
            while (!ready) {
                EDebug.l("#" + threadId + " Waiting for a command...");

                try {
                    // Polls every 10 ms; an interrupt is only logged, so only setReady(true) ends
                    // the wait.
                    Thread.sleep(10);
                } catch (Exception e) {
                    EDebug.l(e);
                }
            }

            OutputStream os = conn.getOutputStream();
            EDebug.l("Connected:%d:%s", threadId, host);
            // One random block per attempt is resent unchanged; each pass writes and flushes 4096
            // bytes.
            byte[] bytes = randomString(bufferSize).getBytes();
            long startTest = System.currentTimeMillis();

            do {
                os.write(bytes, 0, bufferSize);
                os.flush();
            } while (!uploadFinished);

            long endTest = System.currentTimeMillis() - startTest;
            EDebug.l("run:Break:%d:%s|%d", threadId, host, endTest);

            // Retry path: threadId -1 throws instead. Other workers take a new retry token in
            // host, close both connections with status 1000 (normal closure) and rerun the whole
            // attempt, returning early so only the innermost call reaches the shutdown below.
            if (!uploadFinished) {
                if (threadId == -1) {
                    throw new Exception("RECURSIVE CALL FOR -1 THREAD");
                }
                host = appendRetryToken(host);
                EDebug.l("!!! run RECURSIVE CALL %d|%s", threadId, host);
                conn.disconnect();
                webSocket.close(1000, null);
                uploadUsingWebSocket();
                return;
            }

            // Reads the server's response to complete the request
            conn.getResponseCode();
        } catch (Exception e) {
            // Any failure, from the socket setup to the write loop or the response read, falls
            // through to the shutdown below.
            EDebug.l(e);
        }
        EDebug.l("run:Stop:%d:%s", threadId, host);
        EDebug.l("UploadWorkerThread STOP -> " + Thread.currentThread().getName() + " " + android.os.Process.myTid());
        // The null check covers a failure thrown before connectWebSocket assigned the socket.
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        // Set after success and after any caught failure alike.
        stopped = true;
    }

    /**
     * Runs at the start of each attempt, before the new socket that feeds this counter exists.
     */
    public void resetBytesLoaded(){
        bytesLoaded = 0L;
    }

    public void connectWebSocket() {
        // Same scheme-less host, but over wss and under /server-ws/ instead of the upload path.
        Request ws_request = new Request.Builder()
                .url("wss://" + host + "/server-ws/").build();

        WebSocketListener ws_listener = new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);
                try {
                    // Expects text such as {"totalBytesLoaded": 40960}. Each value overwrites the
                    // counter rather than adding to it; text that cannot be parsed, or lacks the
                    // key, is logged and ignored.
                    int totalBytesLoaded = new JSONObject(text).getInt("totalBytesLoaded");
                    WebSocketUploadThread.updateBytesLoaded(WebSocketUploadThread.this, (long) totalBytesLoaded);
                } catch (Exception e) {
                    EDebug.l("@ WS::onMessage(String): " + text);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                super.onMessage(webSocket, bytes);
                // Binary frames carry no progress here and are only logged.
                EDebug.l("WS::onMessage(ByteString): " + bytes.toString());
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);
                EDebug.l("WS::onClosed(): " + code + " | " + reason);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
                EDebug.l("WS::onClosing(): " + code + " | " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);
                EDebug.l("WS::onFailure(): " + t.getMessage() + " | " + response);
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);
                EDebug.l("WS[" + getThreadId(WebSocketUploadThread.this) + "]::onOpen(): " + response);

                // Builds {"type": "connection", "clientID": "<id>"} by concatenation. send only
                // queues it and reports false if the socket cannot take it.
                String msg = "{" +
                        "    \"type\": \"connection\"," +
                        "    \"clientID\": \"" + getClientId(WebSocketUploadThread.this) + "\"" +
                        "}";

                boolean msgIsSent = getWebSocket(WebSocketUploadThread.this).send(msg);

                EDebug.l("WS[" + getThreadId(WebSocketUploadThread.this) + "] is sent: " + msgIsSent);
            }
        };

        // A new client per socket. Shutting down its dispatcher executor after newWebSocket
        // returns stops it accepting further async calls and lets its threads end once their work
        // is done.
        OkHttpClient client = new OkHttpClient();
        webSocket = client.newWebSocket(ws_request, ws_listener);
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void run() {
        // All work, including retries, runs synchronously on this thread.
        uploadUsingWebSocket();
    }
}
