/*
 * Runs one upload stream of a throughput test on its own thread, with progress reported by the
 * server rather than counted locally. It requests a server-sent-event subscription keyed by a
 * random client ID and prepares a fixed-length POST that carries the same ID in the sc-client-id
 * header. Once setReady(true) is called, it writes random alphanumeric blocks until another thread
 * calls finishUpload. Each SSE message's totalBytesLoaded value replaces bytesLoaded, which
 * callers read through getBytesLoaded. isStopped turns true when the upload ends or fails.
 */
package com.bradania.android.sdk.speedtest.worker;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.here.oksse.OkSse;
import com.here.oksse.ServerSentEvent;
import com.bradania.android.sdk.Public.EDebug;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

public class SseUploadThread extends Thread implements UploadWorker {

    /**
     * Generated blocks contain only ASCII characters, so this many characters become exactly this
     * many bytes, which matches the length passed to os.write.
     */
    public static int bufferSize = 4096;
    private static SecureRandom random = new SecureRandom();
    /**
     * Only sizes the fixed-length body: 32768 * 32000 = 1,048,576,000 bytes, which still fits in
     * an int.
     */
    private static int maxBufferSize = 32768;
    public static String randomPayload = randomString(bufferSize);
    private boolean stopped = false;
    private String host;
    private int threadId;
    private long bytesLoaded = 0L;
    /**
     * Set by finishUpload from another thread and checked after every block, so at least one block
     * goes out once sending starts.
     */
    private Boolean uploadFinished;
    /**
     * Gate for the write loop: the connection can be prepared early, but nothing is sent until
     * setReady(true) is called.
     */
    private boolean ready = false;
    private boolean started = false;
    /**
     * Generated once per instance and sent both as the clientID query parameter of the
     * subscription and as the sc-client-id upload header, so both requests carry the same
     * identifier.
     */
    private String clientId = UUID.randomUUID().toString();
    private ServerSentEvent eventSource;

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
     * nextInt(62) picks indexes 0 to 61 of the 62 letters and digits; a size of 0 yields an empty
     * string.
     */
    private static String randomString(int sizeOfRandomString) {
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++)
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
        return sb.toString();
    }

    /**
     * Replaces the last retry token instead of stacking tokens: "x.net&retry=old" becomes
     * "x.net&retry=" plus a new UUID, and "x.net" simply gains "&retry=" plus a UUID.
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
     * Synchronized with setBytesLoaded because the value is written from the SSE listener and read
     * by whichever thread polls progress.
     */
    @Override
    public synchronized long getBytesLoaded() {
        return this.bytesLoaded;
    }

    private synchronized void setBytesLoaded(long bytesLoaded) {
        this.bytesLoaded = bytesLoaded;
    }

    public SseUploadThread(int threadId, String host) {
        this.threadId = threadId;
        this.host = host.replace("https://", "");
        this.uploadFinished = false;
    }

    private void connectSse() {
        String url = "https://" + host + "/server-http/connect?clientID=" + clientId;
        Request request = new Request.Builder()
                .url(url)
                .build();

        eventSource = new OkSse().newServerSentEvent(request, new ServerSentEvent.Listener() {
            @Override
            public void onClosed(ServerSentEvent eventSource) {
                EDebug.l("SSE: onClosed(): " + eventSource);
            }

            @Override
            public void onComment(ServerSentEvent eventSource, String comment) {
                EDebug.l("SSE: onComment(): comment -> " + comment);
            }

            @Override
            public void onMessage(ServerSentEvent eventSource, String id, String type, String data) {
                try {
                    // Expects JSON such as {"totalBytesLoaded": 40960}. The value overwrites the
                    // counter, so 40960 followed by 81920 reads as 81920, not their sum.
                    // Unparsable messages, or messages without the key, are only logged.
                    int totalBytesLoaded = new JSONObject(data).getInt("totalBytesLoaded");
                    SseUploadThread.updateBytesLoaded(SseUploadThread.this, (long) totalBytesLoaded);
                } catch (Exception e) {
                    EDebug.l("@ SSE: onMessage(): id -> " + id + " | event -> " + type +  " | msg -> " + data);
                }
            }

            @Override
            public void onOpen(ServerSentEvent eventSource, Response response) {
                EDebug.l("SSE: onOpen(): " + response.toString());
            }

            @Override
            public boolean onRetryError(ServerSentEvent eventSource, Throwable throwable, Response response) {
                EDebug.l("SSE: onRetryError(): response -> " + response);
                return false;
            }

            @Override
            public Request onPreRetry(ServerSentEvent eventSource, Request originalRequest) {
                EDebug.l("SSE: onPreRetry(): " + eventSource);
                return null;
            }

            @Override
            public boolean onRetryTime(ServerSentEvent eventSource, long milliseconds) {
                EDebug.l("SSE: onRetryTime(): milliseconds -> " + milliseconds);
                return false;
            }
        });
    }

    private void closeSse() {
        if(eventSource != null) {
            eventSource.close();
        }
    }

    /**
     * Static entry point the listener uses to reach the private synchronized setter.
     */
    public static void updateBytesLoaded(SseUploadThread ref, long bytesLoaded){
        ref.setBytesLoaded(bytesLoaded);
    }

    private void uploadUsingChunks() {
        try {
            // The subscription is requested before the upload connection is even configured.
            connectSse();

            String url = "https://" + host + "/server-http/upload-sse?a=" + System.currentTimeMillis();
            EDebug.l("UploadWorkerThread::startTestUsingChunks() -> "+url+" | "+Thread.currentThread().getName() + " "  + android.os.Process.myTid());

            HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            // Fixed-length streaming makes HttpURLConnection send the body as it is written
            // instead of buffering it to compute a length.
            conn.setFixedLengthStreamingMode(maxBufferSize * 32000);
            conn.setRequestProperty("sc-client-id", clientId);

            // Marks the worker as prepared; openConnection has not yet connected at this point.
            setStarted(true);

            // Wait until the upload is allowed to begin
            while (!ready){
                EDebug.l("#" + threadId + " Waiting for a command...");
                try{
                    // Polls every 10 ms; an interrupt is only logged, so setReady(true) is the
                    // only way out of the wait.
                    Thread.sleep(10);
                }catch (Exception e){
                    EDebug.l(e);
                }
            }

            // The network connection and request headers go out here, after the ready gate.
            OutputStream os = conn.getOutputStream();

            EDebug.l("Connected:%d:%s",threadId,host);
            // One random block per attempt is resent unchanged; with bufferSize 4096, each pass
            // writes and flushes 4096 bytes.
            byte[] bytes = randomString(bufferSize).getBytes();
            long startTest = System.currentTimeMillis();
            do {
                os.write(bytes, 0, bufferSize);
                os.flush();
            } while (!uploadFinished);

            long endTest = System.currentTimeMillis() - startTest;
            closeSse();
            EDebug.l("run:Break:%d:%s|%d",threadId ,host, endTest);
            // Retry path: threadId -1 throws instead of retrying. Any other worker puts a new
            // retry token in host, drops this connection and reruns the whole upload, returning
            // early so that only the innermost call sets stopped.
            if (!uploadFinished) {
                if (threadId == -1) {
                    throw  new Exception("RECURSIVE CALL FOR -1 THREAD");
                }
                host = appendRetryToken(host);
                EDebug.l("!!! run RECURSIVE CALL %d|%s", threadId, host);
                conn.disconnect();
                uploadUsingChunks();
                return;
            }
        }catch (Exception e){
            // Any failure, such as a broken upload stream, ends the attempt and falls through to
            // mark the worker stopped.
            EDebug.l(e);
        }
         EDebug.l("run:Stop:%d:%s",threadId, host);
         EDebug.l("UploadWorkerThread STOP -> "+ Thread.currentThread().getName() + " "  + android.os.Process.myTid());
         // Reached after both a finished upload and a caught exception, so isStopped cannot tell
         // the two apart.
         stopped = true;
    }

    @Override
    public void run() {
        uploadUsingChunks();
    }
}
