/*
 * Uploads random text by POST on its own thread so a caller can sample bytesUploaded, after a
 * static step has sized each request. probeUploadSize keeps doubling the body while the time since
 * the given start stays under 3 s, then stores the size, rounded down to whole 4096-byte chunks,
 * as the shared content length. chooseContentLength sets that length from a byte count instead.
 * Each worker reads the length, sets started, and waits for setReady(true) before writing, so a
 * controller can release all workers together. Rounds repeat on fresh retry URLs until needsRetry
 * is set.
 */
package com.bradania.android.sdk.speedtest.worker;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.UUID;

public class UploadWorkerThread extends Thread implements UploadWorker {

    private static SecureRandom random = new SecureRandom();
    /**
     * Shared by all workers and accessed through the synchronized static accessors. runUpload
     * reads it once per round.
     */
    private static int uploadContentLength = 32768;
    /**
     * Payload length; probe and upload sizes are counted in multiples of it.
     */
    public static int chunkSize = 4096;
    private static int preTestThresholdMs = 3000;
    /**
     * Built once at class load; random and chunkSize are declared above, so both are set before
     * this runs. The characters are ASCII, so the byte length equals chunkSize, and every write
     * sends these same bytes.
     */
    public static String payload = generateRandomPayload(chunkSize);

    private boolean finished = false;
    private long bytesUploaded = 0;
    /**
     * Boxed and set to false in the constructor. Once true, the upload loop ends after the current
     * round.
     */
    private Boolean needsRetry;
    /**
     * When false, each request uses fixed-length streaming with the current content length.
     */
    private boolean chunked = false;
    /**
     * Start gate: after opening its connection, runUpload polls this every 10 ms and writes only
     * once it is true.
     */
    private boolean ready = false;
    private boolean started = false;
    private String url;
    private int threadId;

    @Override
    public boolean isFinished() {
        return finished;
    }
    public synchronized static void setContentLength(int contentLength) {
        UploadWorkerThread.uploadContentLength = contentLength;
    }
    @Override
    public void requestRetry() { this.needsRetry = true; }
    public void setChunked(boolean chunked) { this.chunked = chunked;}
    public void setStarted(boolean started) { this.started = started; }

    /**
     * Picks each character uniformly with SecureRandom from the 62 digits and letters.
     */
    public static String generateRandomPayload(int length) {
        String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(length);
        for (int i=0;i<length;i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    @Override
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Each call posts about contentLength bytes. While the time since startTimestamp is still
     * under preTestThresholdMs, it calls itself with double the size; for example, fast replies
     * give 32768, 65536, 131072 and so on until 3 s pass. A non-200 response sets the length to 0
     * and returns 0 at once. Other exceptions are only logged, and the doubling still proceeds.
     */
    public static int probeUploadSize(String url, Integer contentLength, long startTimestamp) {
        if (contentLength == null) contentLength = 32768;
        try {
            EDebug.l("UploadWorkerThread::startPreTestUsingContentLength() -> " + url + " | " + Thread.currentThread().getName() + " " + android.os.Process.myTid());

            // Each probe gets a new retry suffix, and the changed url is passed on to the next
            // call.
            url = addRetryParam(url);

            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("POST");
            con.setDefaultUseCaches(false);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");

            OutputStream os = con.getOutputStream();

            // Writes contentLength/chunkSize + 1 chunks, slightly more than contentLength. For
            // example, 32768 gives 9 chunks of 4096, which is 36864 bytes.
            for (int i = 0; i <= contentLength / chunkSize; i++) {
                os.write(payload.getBytes());
            }

            os.flush();
            os.close();

            try {

                int responseCode = con.getResponseCode();
                EDebug.l("UploadWorkerThread::startPreTestUsingContentLength(): getResponseCode -> " + responseCode);
                if (responseCode != 200) {
                    setContentLength(0);
                    return getContentLength();
                }

            }
            catch (Exception ex) {
                EDebug.l(ex);
            }
            finally {
                con.disconnect();
            }
        }
        catch (Exception ex) {
            EDebug.l(ex);
        }

        EDebug.l("UploadWorkerThread::startPreTestUsingContentLength(): STOP -> " + Thread.currentThread().getName() + " " + android.os.Process.myTid() + " | contentLength: " + contentLength);
        // The cap of Integer.MAX_VALUE / 2 before doubling keeps the next size within int range.
        if (System.currentTimeMillis() - startTimestamp < preTestThresholdMs && contentLength <= Integer.MAX_VALUE / 2) {
            return probeUploadSize(url, contentLength * 2, startTimestamp);
        }
        // Rounds down to whole chunks; for example, 70000 becomes 17 chunks, which is 69632.
        setContentLength((contentLength / chunkSize) * chunkSize);
        EDebug.l("UploadWorkerThread::startPreTestUsingContentLength(): finalContentLength: " + getContentLength());
        return getContentLength();
    }

    /**
     * Bands the byte count. For example, 20000 falls below 32000 and selects 65536, while 250000
     * or more selects 2097152. A null totalBytes throws on unboxing.
     */
    public static void chooseContentLength(Integer totalBytes) {
        Integer contentLength = totalBytes < 1000 ? 8192 :
                totalBytes < 4000 ? 16384 :
                totalBytes < 16000 ? 32768 :
                totalBytes < 32000 ? 65536 :
                totalBytes < 50000 ? 131072 :
                totalBytes < 100000 ? 262144 :
                totalBytes < 250000 ? 524288 : 2097152;
        setContentLength(contentLength);
    }

    /**
     * Uses the same retry-suffix rule as the download worker: drop everything from the last
     * "&retry=" and append a new UUID.
     */
    private static String addRetryParam(String url) {
        if (url.contains("&retry="))
            url = url.substring(0, url.lastIndexOf("&retry="));
        url += "&retry=" + UUID.randomUUID().toString();
        return url;
    }

    @Override
    public long getBytesUploaded() {
        return bytesUploaded;
    }

    private void setBytesUploaded(final long offset) {
        bytesUploaded = offset;
    }

    public UploadWorkerThread(int threadId, String url) {
        this.threadId = threadId;
        this.url = url;
        this.needsRetry = false;
    }

    public synchronized static int getContentLength() {
        return uploadContentLength;
    }

    private void runUpload() {
        try {
            while (true) {
            EDebug.l("UploadWorkerThread::startTestUsingContentLength() -> " + url + " | " + Thread.currentThread().getName() + " " + android.os.Process.myTid());
            // Read once per round, so a change to the shared length takes effect on the next
            // request.
            int contentLength = getContentLength();

            HttpURLConnection con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            con.setRequestMethod("POST");
            con.setDefaultUseCaches(false);
            con.setUseCaches(false);
            con.setRequestProperty("Connection", "Keep-Alive");
            // Fixed-length mode declares contentLength bytes in advance for the request body.
            if (!this.chunked)
                con.setFixedLengthStreamingMode(contentLength);

            // Marked as started before the wait, so a controller can see every worker parked and
            // then release them with setReady.
            setStarted(true);

            while (!this.ready) {
                EDebug.l("UploadWorkerThread:: #" + threadId + " Waiting for a command...");
                try {
                    Thread.sleep(10);
                } catch ( Exception e) {
                    EDebug.l(e);
                }
            }

            OutputStream os = con.getOutputStream();

            int len = 0;
            // Whole payload blocks are written until len reaches contentLength; for example, 65536
            // takes 16 writes, and 0 takes none.
            int delta = payload.getBytes().length;
            try {
                while (len < contentLength) {
                    os.write(payload.getBytes());
                    len += delta;
                }
                os.flush();
                os.close();

            }
            catch (Exception ex) {
                // A write failure is only logged; the response code is still requested below.
                EDebug.l(ex);
            }

            int responseCode = con.getResponseCode();
            EDebug.l("UploadWorkerThread::startTestUsingContentLength(): getResponseCode -> " + responseCode);
            if (responseCode == 200) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();

                while ((inputLine = in.readLine()) != null) response.append(inputLine);

                in.close();

                // Defaults to the bytes written. If it parses, it is replaced by the number after
                // the first '=' in the response body; for example, a body of x=65536 counts 65536.
                long totalUploaded = len;
                try {
                    String result = response.toString();
                    totalUploaded = Integer.parseInt(result.split("=")[1]);
                }
                catch (Exception e) {
                    EDebug.l("UploadWorkerThread: Unable to parse server result");
                }
                EDebug.l("UploadWorkerThread: Bytes uploaded -> " + totalUploaded);

                setBytesUploaded(getBytesUploaded() + totalUploaded);
            }
            // Only for sizes up to 260 KB (266240 bytes), or in chunked mode, is the connection
            // closed here and a non-200 answer turned into the end of the loop.
            if (getContentLength() <= 260 * 1024 || chunked) {
                if (responseCode != 200) {
                    this.needsRetry = true;
                }
                con.disconnect();
            }
            // Repeats on a fresh URL until needsRetry is set by requestRetry or by a failure. Each
            // round adds to bytesUploaded, looping rather than nesting calls.
            if (!this.needsRetry) {
                // A thread id of -1 stops after one round; this exception is logged by the outer
                // catch.
                if (threadId == -1) {
                    throw new Exception("RECURSIVE CALL FOR -1 THREAD");
                }

                url = addRetryParam(url);
                EDebug.l("UploadWorkerThread:: !!! run RECURSIVE CALL %d|%s", threadId, url);
                con.disconnect();
                continue;
            }
            break;
            }
        }
        catch (Exception ex) {
            EDebug.l(ex);
        }
        EDebug.l("UploadWorkerThread::Stop:%d:%s", threadId, url);
        // Set on every exit, including exceptions, so polling callers can tell the worker is done.
        this.finished = true;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void run() {
        this.runUpload();
    }
}
