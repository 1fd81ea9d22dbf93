/*
 * Measures how a video URL would play on the current connection by downloading it while simulating
 * a player buffer, and returns the results as a pipe-separated "|Key=value" string. The static
 * entry points parse a config string, may pick a URL from a short rate sample, and then call
 * buildPlaybackReport. That method runs streamAndMeasure on a new thread and polls the instance
 * until it stops or the timeout passes. The worker thread writes the counters and timings, and the
 * calling thread reads them afterwards through the public fields. The running flag is shared, and
 * either side clears it to end the measurement.
 */
package com.bradania.android.sdk.playback;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.bradania.android.sdk.Public.EDebug;
import com.bradania.android.sdk.Public.Server;
import com.bradania.android.sdk.diagnostics.CommonUtils;
import com.bradania.android.sdk.speedtest.worker.ServerSelector;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import retrofit2.Response;

public class PlaybackProbe {

    private String url;
    /**
     * Total bytes downloaded so far by streamAndMeasure, compared against the simulated
     * consumption held in rebufferLimit.
     */
    private long bytesRead = 0;
    /**
     * Seconds of media that must be buffered before playback counts as started or resumed; see
     * rateThreshold.
     */
    private long rateMultiplier = 2;
    private long dataStartMillis = 0;
    /**
     * Buffer size in bytes, equal to rateMultiplier * sourceBitRate * 1000, which is
     * rateMultiplier seconds of media.
     */
    private double rateThreshold = 0;
    /**
     * Media consumption rate in bytes per millisecond, set once the response length is known.
     */
    private double sourceBitRate = 0;
    /**
     * Set while simulated playback consumes the buffer; time is added to rebufferTime only while
     * this is true.
     */
    private boolean rebuffering = false;
    /**
     * Cleared by the worker on failure or by finishMeasurement; the worker's read loop and the
     * polling loop in buildPlaybackReport both stop when it is false.
     */
    private boolean running = true;
    private boolean playerStarted = false;
    private long startMillis = 0;
    /**
     * Bytes the simulated player has consumed so far, equal to rebufferTime * sourceBitRate.
     */
    private double rebufferLimit = 0;

    public double playerStartDataRate = 0;
    public double playerDataRate = 0;
    public int playingFails = 0;
    public int rebufferEvents = 0;
    public String bitRate;
    public String videoHeight;
    public long ttfb = 0;
    public long startTime = 0;
    public long timeBeforeFail = 0;
    public long rebufferTime = 0;
    /**
     * Time of the previous updateRebufferState call, used to add elapsed time to rebufferTime; 0
     * means no tick has happened yet.
     */
    private long lastTickMillis = 0;

    /**
     * Picks one of three URLs from a download rate sample of about two seconds, then runs the full
     * playback measurement on that URL. The server list is fetched only as a check: a null
     * response or an empty body returns "|ERROR=GetServers" and nothing is measured.
     */
    public static String measureWithServers(Context context, String config) throws InterruptedException
    {
        Response<List<Server>> serversResult = ServerSelector.fetchServerList(context);
        if (serversResult == null)
            return "|ERROR=GetServers";
        List<Server> servers = serversResult.body();
        if (servers == null || servers.isEmpty())
            return "|ERROR=GetServers";


        StringBuilder result = new StringBuilder();

        HttpURLConnection urlConnection = null;
        byte[] data = new byte[32768];

        // The config is "key=value" pairs joined by '|'; Pattern.quote is needed because split
        // takes a regex, and a bare '|' would match at every position. Unknown keys are ignored, a
        // repeated key keeps its last value, and a non-numeric timeout throws
        // NumberFormatException.
        String[] params = config.split(Pattern.quote("|"));
        long timeoutMs = 20 * 1000;
        String timeoutUrl = "";
        String lowRateUrl = "";
        String highRateUrl = "";
        for (String param : params)
        {
            if (param.startsWith("normalUrl="))
                timeoutUrl = param.substring(10);
            if (param.startsWith("lowUrl="))
                lowRateUrl = param.substring(7);
            if (param.startsWith("highUrl="))
                highRateUrl = param.substring(8);
            if (param.startsWith("timeout="))
                timeoutMs = Long.parseLong(param.substring(8));
        }
        String testUrl = "";

        double detectedRate = 0;

        try
        {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(timeoutUrl).openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Connection", "close");
            InputStream rawIn = urlConnection.getInputStream();

            // Sample the download rate for about two seconds to pick the stream quality
            long bytesRead = 0;
            long dataStartMillis = System.currentTimeMillis();
            while(true)
            {
                int bytesReadTemp = rawIn.read(data);
                if(bytesReadTemp == -1)
                    break;
                bytesRead += bytesReadTemp;
                long currentTimeMillis = System.currentTimeMillis();
                long timeDiffMillis = currentTimeMillis - dataStartMillis;
                if (timeDiffMillis > 2000)
                {
                    // The rate is in bits per millisecond, which equals kbit/s. Example: 4,000,000
                    // bytes after 2,000 ms gives 32,000,000 / 2,000 = 16,000.
                    detectedRate = bytesRead * 8 / ((double)timeDiffMillis * 1);
                    break;
                }
            }
            rawIn.close();
        } catch (Exception e) {
            result.append("|PlayingStatus=fail");
            EDebug.l(e);
        }
        finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        // A rate of 0 means the request failed or the body ended within two seconds; the result
        // then holds "|PlayingStatus=fail" or is empty.
        if (detectedRate <= 0)
            return result.toString();

        // A rate above 16,384 uses highUrl, one below 8,192 uses lowUrl, and anything else uses
        // normalUrl, so the 16,000 example lands on normalUrl.
        if (detectedRate > 128 * 128)
            testUrl = highRateUrl;
        else if (detectedRate < 128 * 64)
            testUrl = lowRateUrl;
        else
            testUrl = timeoutUrl;

        return buildPlaybackReport(testUrl, timeoutMs);
    }

    /**
     * Runs the same server check as measureWithServers, but measures the single "url=" value from
     * the config with no rate sample.
     */
    public static String measureUrlWithServers(Context context, String config) throws InterruptedException
    {
        Response<List<Server>> serversResult = ServerSelector.fetchServerList(context);
        if (serversResult == null)
            return "|ERROR=GetServers";
        List<Server> servers = serversResult.body();
        if (servers == null || servers.isEmpty())
            return "|ERROR=GetServers";

        String[] params = config.split(Pattern.quote("|"));
        long timeoutMs = 20 * 1000;
        String testUrl = "";
        for (String param : params)
        {
            if (param.startsWith("url="))
                testUrl = param.substring(4);
            if (param.startsWith("timeout="))
                timeoutMs = Long.parseLong(param.substring(8));
        }
        return buildPlaybackReport(testUrl, timeoutMs);
    }

    /**
     * Called after each chunk is read. Before playback starts, it waits until rateThreshold bytes
     * have arrived, then records startTime and playerStartDataRate and sets rebuffering. While
     * rebuffering is set, elapsed time is added to rebufferTime and rebufferLimit becomes the
     * bytes consumed; once consumption reaches bytesRead, the flag clears and rebufferEvents
     * grows. While the flag is clear, it is set again once downloaded bytes exceed consumption by
     * rateThreshold. Example: at 100 bytes/ms, 200,000 bytes must be ahead of consumption.
     */
    private void updateRebufferState()
    {
        if (rebuffering)
        {
            if (lastTickMillis > 0)
                rebufferTime += System.currentTimeMillis() - lastTickMillis;
            rebufferLimit = rebufferTime * sourceBitRate;
            if (rebufferLimit >= bytesRead)
            {
                rebuffering = false;
                rebufferEvents ++;
            }
        }
        else
        {
            if (!playerStarted)
            {
                if (bytesRead >= rateThreshold)
                {
                    startTime = System.currentTimeMillis() - startMillis;
                    playerStartDataRate = bytesRead * 8 / ((System.currentTimeMillis() - dataStartMillis) * 1.0);
                    startRebuffer();
                }
            }
            else
            {
                if ((bytesRead - rebufferLimit) >= rateThreshold)
                    startRebuffer();
            }
        }
        // Updated on every tick, so time spent with rebuffering cleared is never added to
        // rebufferTime.
        lastTickMillis = System.currentTimeMillis();
    }

    /**
     * Runs the probe and formats its fields into the report string. The polling loop blocks for at
     * most about timeoutMs plus one 200 ms sleep.
     */
    public static String buildPlaybackReport(String url, long timeoutMs) throws InterruptedException
    {
        StringBuilder result = new StringBuilder();
        long testStart = System.currentTimeMillis();
        PlaybackProbe probe = new PlaybackProbe(url);
        new Thread(probe::streamAndMeasure).start();
        // Polls every 200 ms and stops early when the worker clears running on failure.
        while (probe.running && System.currentTimeMillis() - testStart < timeoutMs)
        {
            Thread.sleep(200);
        }
        // Stops the worker's read loop at its next chunk, and fills playerDataRate if the worker
        // has not finished.
        probe.finishMeasurement();
        // startTime stays 0 when the buffer threshold was never reached, so only the failure time
        // is reported.
        if (probe.startTime == 0)
            return result
                    .append("|TimeBeforeFail=" + probe.timeBeforeFail)
                    .append("|PlayingStatus=fail")
                    .toString();

        // The better of the startup rate and the overall download rate decides the suggested
        // height.
        double optimumRate = Math.max(probe.playerStartDataRate, probe.playerDataRate);

        // Timeout minus startup time minus accumulated rebufferTime; the result can be negative,
        // which the failure branch checks.
        long rebufferTimeLeft = timeoutMs - probe.startTime - probe.rebufferTime;

        result
                .append("|OptPlayerHeight=" + resolutionForBitrate(optimumRate))
                .append("|ttfb=" + probe.ttfb)
                    .append("|PlayingBitRate="+ (probe.bitRate == null ? "" : CommonUtils.formatDecimal2(Double.parseDouble(probe.bitRate) / 1000)))
                    .append("|VideoHeight="+probe.videoHeight)
                    .append("|PlayerStartDataRate="+ CommonUtils.formatDecimal2(probe.playerStartDataRate))
                    .append("|PlayerDataRate="+CommonUtils.formatDecimal2(probe.playerDataRate))
                    .append("|StartTime="+probe.startTime)
                    .append("|PlayingFails="+probe.playingFails)
                    .append("|BytesRead="+probe.bytesRead);
            // An exception during the download after playback has started lands here, and at least
            // one rebuffer event is reported.
            if (probe.playingFails > 0)
            {
                result
                    .append("|TimeBeforeFail="+probe.timeBeforeFail)
                    .append("|FailsAtRebuffer=1")
                    .append("|PlayingStatus=fail");

                    if (probe.rebufferEvents == 0)
                        result.append("|rebufferEvents=1");
                    else
                        result.append("|rebufferEvents="+probe.rebufferEvents);

                    if (rebufferTimeLeft >= 0) {
                        result.append("|rebufferTime=" + rebufferTimeLeft);
                        if (probe.rebufferTime > 0)
                            result.append("|rebufferRate=" + CommonUtils.formatDecimal2(rebufferTimeLeft / (double) probe.rebufferTime));
                    }
            }
            else
            {
                if (probe.rebufferEvents == 0) {
                    result.append("|rebufferTime=0");
                    result.append("|PlayingTime=" + (timeoutMs - probe.startTime));
                }
                else {
                    // With rebuffer events, PlayingTime carries the accumulated rebufferTime and
                    // rebufferTime carries the remainder from rebufferTimeLeft.
                    result.append("|PlayingTime=" + probe.rebufferTime);
                    result.append("|rebufferTime=" + rebufferTimeLeft);
                }

                result.append("|rebufferEvents="+probe.rebufferEvents)
                        .append("|FailsAtRebuffer=0");
                if (probe.rebufferEvents > 0 && probe.rebufferTime > 0)
                    result.append("|rebufferRate="+CommonUtils.formatDecimal2(rebufferTimeLeft/(double)probe.rebufferTime));
                else
                    result.append("|rebufferRate=0");

                result.append("|PlayingStatus=success");
            }

        return result.toString();
    }

    /**
     * Maps a rate in kbit/s (bits per ms, as computed above) to a video height, with each bound
     * exclusive. Example: 6,000 exceeds 5,120 but not 8,192, which gives 720; a rate of 256 or
     * less gives 0.
     */
    public static Integer resolutionForBitrate(double bitrate)
    {
        if (bitrate > 35840)
            return 2160;
        else if (bitrate > 16384)
            return 1440;
        else if (bitrate > 128 * 64)
            return 1080;
        else if (bitrate > 128 * 40)
            return 720;
        else if (bitrate > 128 * 20)
            return 480;
        else if (bitrate > 1020)
            return 360;
        else if (bitrate > 256)
            return 144;
        else
            return 0;
    }

    /**
     * Worker body, run on its own thread by buildPlaybackReport. It reads the duration, bitrate
     * and height from the media metadata, then downloads the URL in 32 KB chunks and calls
     * updateRebufferState after each one. Any exception during the download is recorded as a
     * playing failure.
     */
    public void streamAndMeasure()
    {
        HttpURLConnection urlConnection = null;

        byte[] data = new byte[32768];

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(url, new HashMap<>());

        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        bitRate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        try {
            retriever.release();
        } catch (Exception ignore) {}

        // Set after metadata extraction, so ttfb, startTime and timeBeforeFail exclude that time.
        startMillis = System.currentTimeMillis();

        try
        {
            urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            urlConnection.setConnectTimeout(8000);
            urlConnection.setReadTimeout(8000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDefaultUseCaches(false);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Connection", "close");
            InputStream rawIn = urlConnection.getInputStream();
            // Bytes per millisecond of media: content length over duration in ms; an unknown
            // length falls back to the metadata bitrate (bits/s divided by 8000).
            int contentLength = urlConnection.getContentLength();
            sourceBitRate = contentLength > 0 ? contentLength / (duration * 1.0) : Double.parseDouble(bitRate) / 8000;
            // Example: 10,000,000 bytes over 100,000 ms is 100 bytes/ms, so rateThreshold is 2 *
            // 100 * 1000 = 200,000 bytes.
            rateThreshold = rateMultiplier * sourceBitRate * 1000;
            // Measured once getInputStream returns, so it covers the connection and the response
            // headers.
            ttfb = System.currentTimeMillis() - startMillis;
            dataStartMillis = System.currentTimeMillis();
            while(true)
            {
                int bytesReadTemp = rawIn.read(data);
                // running is checked only after each read, so a stop takes effect once the current
                // read returns.
                if(bytesReadTemp == -1 || !running)
                    break;
                bytesRead += bytesReadTemp;
                updateRebufferState();
            }
            long dataEndMillis = System.currentTimeMillis();
            // Bits per millisecond over the whole download, set only when the loop exits normally.
            playerDataRate = bytesRead * 8 / ((dataEndMillis - dataStartMillis) * 1.0);
            rawIn.close();
        } catch (Exception e) {
            // Clearing running lets the polling loop in buildPlaybackReport return without waiting
            // for the timeout.
            timeBeforeFail = System.currentTimeMillis() - startMillis;
            running = false;
            ++playingFails;
            EDebug.l(e);
        }
        finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    public PlaybackProbe(String url)
    {
        this.url = url;
    }

    /**
     * Marks playback as begun and starts consuming the buffer; used both for the first start and
     * for each resume.
     */
    private void startRebuffer()
    {
        playerStarted = true;
        rebuffering = true;
    }

    /**
     * Called from the polling thread after the wait ends.
     */
    private void finishMeasurement()
    {
        // playerDataRate is still 0 when the worker has not finished normally, so the rate so far
        // is computed here.
        if (playerDataRate == 0)
            playerDataRate = bytesRead * 8 / ((System.currentTimeMillis() - dataStartMillis) * 1.0);
        running = false;
    }
}
