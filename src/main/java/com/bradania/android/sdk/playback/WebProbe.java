/*
 * Loads a page in an off-screen WebView and reports its load timings, errors, visited URLs and
 * resolved domains through a ResultCallback. start reads its options from an Intent and builds the
 * WebView on the main thread. ProbeWebViewClient then records errors, resources and page URLs.
 * When a started page finishes, the client injects a Navigation Timing script. The script's output
 * returns through ProbeJsBridge.SetResult, which assembles the Bundle. Separately,
 * startSpeedSampling samples the app's traffic counters into paired lists until stopSpeedSampling
 * is called, and computeAverageSpeed turns those samples into a rate.
 */
package com.bradania.android.sdk.playback;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradania.android.sdk.Public.EDebug;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class WebProbe {
    /**
     * Static, so it is shared by every WebProbe: stopSpeedSampling on any instance ends all
     * running sampler loops.
     */
    private static boolean speedTestRunning = false;
    private Context context;
    private Intent intent;
    private int frameLoadTimeout;
    private long startTime = 0;
    /**
     * Overwritten by every client callback, so it holds the time of the most recent WebView
     * activity.
     */
    private long lastLoadTime = 0;
    private String userAgent = "";

    /**
     * Appends suffix to the probe's url field and returns the new value. The client uses it to
     * grow a record of <URL>-prefixed page URLs, which onPageFinished searches.
     */
    public static String appendUrl(WebProbe webProbe, Object suffix) {
        StringBuilder append = new StringBuilder().append(webProbe.url);
        webProbe.url = append.append(suffix).toString();
        return append.toString();
    }

    private WebView webView;

    public static boolean isCollectDomains(WebProbe webProbe) {
        return webProbe.collectDomains;
    }

    public static String setUserAgent(WebProbe webProbe, String userAgent) {
        webProbe.userAgent = userAgent;
        return userAgent;
    }

    private boolean collectBrowserErrors = false;
    private String url = null;

    public static String getUrl(WebProbe webProbe) {
        return webProbe.url;
    }

    private boolean collectDomains = false;


    public static WebView setWebView(WebProbe webProbe, WebView webView) {
        webProbe.webView = webView;
        return webView;
    }

    public static boolean isSpeedTestRunning() {
        return speedTestRunning;
    }

    public static long setLastLoadTime(WebProbe webProbe, long lastLoadTime) {
        webProbe.lastLoadTime = lastLoadTime;
        return lastLoadTime;
    }

    private ResultCallback callback;

    public WebProbe(ResultCallback callback) {
        this.callback = callback;
    }

    private boolean collectUrls = false;

    public interface ResultCallback {
        void onResult(Bundle bundle);
    }

    public static WebView getWebView(WebProbe webProbe) {
        return webProbe.webView;
    }

    public static boolean isCollectBrowserErrors(WebProbe webProbe) {
        return webProbe.collectBrowserErrors;
    }

    public static boolean isCollectUrls(WebProbe webProbe) {
        return webProbe.collectUrls;
    }

    public static List getTimeDeltas(WebProbe webProbe) {
        return webProbe.timeDeltas;
    }

    public static ResultCallback getCallback(WebProbe webProbe) {
        return webProbe.callback;
    }

    private HashSet<String> domains = new HashSet<>();

    public static HashSet getDomains(WebProbe webProbe) {
        return webProbe.domains;
    }

    public static List getUrls(WebProbe webProbe) {
        return webProbe.urls;
    }

    public static List getErrors(WebProbe webProbe) {
        return webProbe.errors;
    }

    public static long getStartTime(WebProbe webProbe) {
        return webProbe.startTime;
    }

    /**
     * Expects an Intent with a url extra; the other extras fall back to the defaults shown. Only
     * domains, urls and errors are cleared here, so byteCounts and timeDeltas keep samples from
     * earlier runs.
     */
    public void start(Context con, Intent intent) {
        context = con;
        this.intent = intent;
        url = intent.getStringExtra("url");
        final boolean cache = intent.getBooleanExtra("cache", false);
        final boolean ignoreCertificateErrors = intent.getBooleanExtra("ignoreCertificateErrors", true);
        collectBrowserErrors = intent.getBooleanExtra("browserErrors", true);
        collectDomains = intent.getBooleanExtra("getDomains", false);
        collectUrls = intent.getBooleanExtra("getURLs", false);
        final int width = intent.getIntExtra("width", 720);
        final int height = intent.getIntExtra("height", 1280);
        frameLoadTimeout = intent.getIntExtra("afterFrameLoadTimeout", 0);
        final String userAgent = intent.getStringExtra("userAgent");

        domains.clear();
        urls.clear();
        errors.clear();

        // The WebView is created and driven on the main thread, so setup is posted to the main
        // looper and start returns before loading begins.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // a separate WebView data directory per process
                    String directorySuffix = "sp_";
                    // setDataDirectorySuffix works only before any WebView exists in the process,
                    // so it runs first. The suffix is this process's name, or sp_ when no running
                    // process matches the pid. A failure is logged and setup continues.
                    List<ActivityManager.RunningAppProcessInfo> processInfos  = ((ActivityManager)con.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo pi : processInfos) {
                        if (pi.pid == android.os.Process.myPid()) {
                            directorySuffix = pi.processName;
                        }
                    }
                    EDebug.l("! ProbeWebView::directorySuffix -> " + directorySuffix);
                    try {
                        WebView.setDataDirectorySuffix(directorySuffix);
                    } catch (Exception ex) { EDebug.l(ex); }
                }
                webView = new WebView(con);
                webView.clearCache(cache);
                webView.setDrawingCacheEnabled(true);
                // Measuring and laying out at the requested size gives the detached WebView real
                // dimensions to render at.
                webView.measure(width, height);
                webView.layout(0, 0, width, height);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(new ProbeJsBridge(), "SPEEDCHECKEROBJECT");
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                // The default agent string is captured before any override, so the reported
                // userAgent is always the WebView default rather than the extra.
                setUserAgent(WebProbe.this, webView.getSettings().getUserAgentString());
                if (userAgent != null) {
                    webView.getSettings().setUserAgentString(userAgent);
                }
                webView.setWebViewClient(new ProbeWebViewClient(ignoreCertificateErrors));


                // Taken just before loadUrl; SetResult measures fullyLoaded from this moment.
                setStartTime(WebProbe.this, System.currentTimeMillis());
                webView.loadUrl(url);
            }
        });
    }

    public void destroy() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This dereferences webView, so it needs a prior start whose posted setup has
                // already run.
                webView.destroy();
                webView = null;
            }
        });
    }

    public static List getByteCounts(WebProbe webProbe) {
        return webProbe.byteCounts;
    }

    public static long setStartTime(WebProbe webProbe, long startTime) {
        webProbe.startTime = startTime;
        return startTime;
    }

    private List<Long> byteCounts = new ArrayList<>();
    /**
     * Averages the fastest limit samples in Mbit/s. Pairs with zero bytes or zero duration are
     * skipped, and the rest are sorted fastest first. Example: 250000 bytes/1000 ms, 125000/1000
     * and 0/1000 with limit 2 give speeds 2.0 and 1.0, averaging 1.5. Returns null when nothing
     * qualifies or limit is not positive.
     */
    public Float computeAverageSpeed(int limit) {
        try {
            float totalSpeed = 0;
            ArrayList<Float> speeds = new ArrayList<>();
            for (int i = 0; i < byteCounts.size(); i++) {
                Long totalBytes = byteCounts.get(i);
                // The sampler appends each time delta before its byte count, so the index taken
                // from byteCounts has a matching delta.
                Long duration = timeDeltas.get(i);
                if (totalBytes != 0 && duration != 0) {
                    // bytes per millisecond to Mbit/s
                    float speed = totalBytes * 8F / duration / 1000;
                    speeds.add(speed);
                }
            }
            Collections.sort(speeds, Collections.reverseOrder());
            int calcCount = 0;
            for (int i = 0; i < speeds.size() && i < limit; i++) {
                totalSpeed = totalSpeed + speeds.get(i);
                calcCount++;
                EDebug.l(calcCount + " - " + speeds.get(i));
            }
            // With no qualifying samples this is a float division by zero giving NaN, which the
            // next check replaces with null.
            float averageSpeed =  totalSpeed / (float)calcCount;
            EDebug.l("SpeedAvg:" + averageSpeed);
            if (totalSpeed == 0 || calcCount == 0) return null;
            return averageSpeed;
        }
        catch (Exception ex) { EDebug.l(ex); }
        return null;
    }

    /**
     * Each loop reads the app uid's combined receive and transmit counters, sleeps interval
     * milliseconds, and appends the elapsed time and the counter difference. The flag is checked
     * only between samples, so the last sample finishes up to one interval after
     * stopSpeedSampling.
     */
    public void startSpeedSampling(final int interval) {
        speedTestRunning = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EDebug.l("WebView SpeedTest thread started!");
                try {
                    int uid = android.os.Process.myUid();
                    while(isSpeedTestRunning()) {
                        long bytes1 = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                        long millis1 = System.currentTimeMillis();
                        try {
                           Thread.sleep(interval);
                        } catch (InterruptedException e) {
                            // An interruption only cuts the sleep short; the sample is still
                            // recorded with its shorter measured duration, and the loop goes on.
                            e.printStackTrace();
                        }
                        long bytes2 = TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                        getTimeDeltas(WebProbe.this).add(System.currentTimeMillis() - millis1);
                        getByteCounts(WebProbe.this).add(bytes2 - bytes1);
                    }
                } catch (Throwable e){
                    EDebug.l(e);
                }
                EDebug.l("WebView SpeedTest thread finished! Array size -> " + getByteCounts(WebProbe.this).size());
            }
        });
        thread.start();
    }

    public void stopSpeedSampling() {
        speedTestRunning = false;
    }

    public static String getUserAgent(WebProbe webProbe) {
        return webProbe.userAgent;
    }


    private List<Long> timeDeltas = new ArrayList<>();
    private List<String> errors = new ArrayList<>();
    private List<String> urls = new ArrayList<>();


    public void executeScript(final String script) {
        // webView is checked on the caller's thread, so a call made before start's posted setup
        // has run is logged and dropped.
        if (script != null && !script.isEmpty() && webView != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + script);
                    EDebug.l("ProbeWebView:: executeScript %s", script);
                }
            });
        } else {
            EDebug.l("@ ProbeWebView::executeScript: script == null || script.isEmpty() || webView == null");
        }
    }

    /**
     * Every callback stamps lastLoadTime before anything else; errors, resource URLs and hosts
     * land in the probe's lists for SetResult.
     */
    public final class ProbeWebViewClient extends WebViewClient {
        private boolean ignoreCertificateErrors;

        public ProbeWebViewClient(boolean ignoreCertificateErrors) {
            this.ignoreCertificateErrors = ignoreCertificateErrors;
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // Stored as request URL # error description; SetResult joins the entries with ^.
            errors.add(webResourceRequest.getUrl().toString() + "#" + webResourceError.getDescription());
        }

        @Override // android.webkit.WebViewClient
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            return super.shouldInterceptRequest(webView, url);
        }

        @Override // android.webkit.WebViewClient
        public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            return super.shouldInterceptRequest(webView, webResourceRequest);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        @Override // android.webkit.WebViewClient
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            EDebug.l("ProbeWebView::doUpdateVisitedHistory:" + url);
            appendUrl(WebProbe.this, "<URL>" + url);
            super.doUpdateVisitedHistory(webView, url, isReload);
        }

        @Override // android.webkit.WebViewClient
        public void onLoadResource(WebView webView, String url) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            super.onLoadResource(webView, url);
            EDebug.l("ProbeWebView::onLoadResource:" + url);
            urls.add(url);
            // Hosts go into a set, so a host serving many resources is resolved only once in
            // resolveDomains.
            domains.add(Uri.parse(url).getHost());
        }

        @Override // android.webkit.WebViewClient
        public void onPageFinished(WebView webView, String url) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            super.onPageFinished(webView, url);
            EDebug.l("ProbeWebView::onPageFinished:" + url);
            // The url field holds the start URL followed by every <URL>-prefixed started or
            // visited URL. This substring test therefore matches any finished page whose URL
            // appears in that record.
            if (WebProbe.this.url.contains(url)) {
                // collects Navigation Timing values and reports them through SetResult
                String timingScript = "(function() {"
                        + "if (!('performance' in window) || !('timing' in window.performance) || !('navigation' in window.performance)) return '|ERROR:Performance API is not supported';"
                        + "var result = '';"
                        + "var timing = window.performance.timing;"
                        + "try{ var PNT = performance.getEntriesByType('navigation')[0].toJSON(); result += '|PNT=[PNT_START]' + JSON.stringify(PNT) + '[PNT_END]'; }catch{}"
                        + "if ((timing.domainLookupEnd-timing.domainLookupStart>5)) result += '|dnsLookup='+(timing.domainLookupEnd-timing.domainLookupStart);"
                        + "if ((timing.connectStart != 0) && (timing.connectEnd != 0)) result += '|initialConnection='+(timing.connectEnd-timing.connectStart);"
                        + "if ((timing.secureConnectionStart != 0) && (timing.connectEnd != 0)) result += '|sslNegotiation='+(timing.connectEnd-timing.secureConnectionStart);"
                        + "if (timing.responseStart != 0) result += '|TTFB='+(timing.responseStart-timing.navigationStart);"
                        + "if ((timing.responseStart != 0) && (timing.responseEnd != 0)) result += '|contentDownload='+(timing.responseEnd-timing.responseStart);"
                        + "if (timing.domContentLoadedEventStart != 0) result += '|domContentLoadedStart='+(timing.domContentLoadedEventStart-timing.navigationStart);"
                        + "if (timing.domContentLoadedEventEnd != 0) result += '|domContentLoadedEnd='+(timing.domContentLoadedEventEnd-timing.navigationStart);"
                        + "if (timing.loadEventStart != 0) result += '|loadEventStart='+(timing.loadEventStart-timing.navigationStart);"
                        + "if (timing.loadEventEnd != 0) result += '|loadEventEnd='+(timing.loadEventEnd-timing.navigationStart);"
                        + "if (timing.domComplete != 0) result += '|documentComplete='+(timing.domComplete-timing.navigationStart);"
                        + "if ((timing.domContentLoadedEventEnd != 0) || (timing.loadEventEnd != 0)) window.SPEEDCHECKEROBJECT.SetResult(result);"
                        + "return result;"
                        + "})();void(0);";
                // Each segment is |name=milliseconds, mostly measured from navigationStart, and
                // dnsLookup appears only above 5 ms. The script calls back only once
                // domContentLoadedEventEnd or loadEventEnd is set, so a finish before those events
                // produces no result.
                webView.loadUrl("javascript:" + timingScript);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            super.onPageStarted(view, url, favicon);
            appendUrl(WebProbe.this, "<URL>" + url);
            EDebug.l("ProbeWebView::onPageStarted:" + url);
        }

        @Override // android.webkit.WebViewClient
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            setLastLoadTime(WebProbe.this, System.currentTimeMillis());
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            // HTTP errors are stored as request URL # status code.
            errors.add(webResourceRequest.getUrl().toString() + "#" + webResourceResponse.getStatusCode());
        }
    }

    /**
     * Registered for page JavaScript in start; the timing script calls SetResult, which does not
     * run on the main thread.
     */
    public final class ProbeJsBridge {
        public ProbeJsBridge() {
        }

        @JavascriptInterface
        public void SetResult(String timings) {
            EDebug.l("SetResult:begin: %s", timings);
            // fullyLoaded is the time from startTime to this call; for example, startTime 1000 and
            // now 4500 append |fullyLoaded=3500.
            String result = timings + "|fullyLoaded=" + (System.currentTimeMillis() - startTime);
            // Each optional part is empty when its option is off. Errors also stay empty when none
            // were recorded. Errors are joined with ^ and URLs with the section sign.
            String errorsPart = isCollectBrowserErrors(WebProbe.this) && getErrors(WebProbe.this).size() > 0
                    ? "|errors=" + TextUtils.join("^", getErrors(WebProbe.this)) : "";
            String domainsPart = isCollectDomains(WebProbe.this) ? "|domains=" + resolveDomains(getDomains(WebProbe.this)) : "";
            String urlsPart = isCollectUrls(WebProbe.this) ? "|urls=" + TextUtils.join("\u00a7", getUrls(WebProbe.this)) : "";
            EDebug.l("SetResult:end: %s", result);
            sendResult(result, errorsPart, domainsPart, urlsPart);
        }

        /**
         * Packs the five strings into a Bundle and passes it to the callback; with no callback
         * set, the result is dropped.
         */
        public void sendResult(String result, String errors, String domains, String urls) {
            Bundle bundle = new Bundle();
            try {
                bundle.putString("result", result);
                bundle.putString("userAgent", getUserAgent(WebProbe.this));
                bundle.putString("errors", errors);
                bundle.putString("domains", domains);
                bundle.putString("urls", urls);
            } catch (Exception e) {
                EDebug.l(e, "sendBroadcast");
            }
            if (getCallback(WebProbe.this) != null) {
                getCallback(WebProbe.this).onResult(bundle);
            }
        }

        /**
         * Builds host:addr1,addr2 entries joined by #. For example, h1 with addresses A and B plus
         * h2 with C give h1:A,B#h2:C, in set iteration order. A host whose lookup fails is added
         * as #host with no colon, even when it comes first. Each lookup blocks until resolution
         * finishes.
         */
        public String resolveDomains(HashSet<String> domains) {
            String joinedWithDomain;
            String result = "";
            try {
                String joined = result;
                for (String domain : domains) {
                    try {
                        String addresses = "";
                        InetAddress[] allByName = InetAddress.getAllByName(domain);
                        for (int i = 0; i < allByName.length; i++) {
                            addresses = addresses + allByName[i].getHostAddress();
                            if (i < allByName.length - 1) {
                                addresses = addresses + ",";
                            }
                        }
                        if (!joined.isEmpty()) {
                            joined = joined + "#";
                        }
                        joinedWithDomain = joined + domain + ":" + addresses;
                    } catch (Exception e) {
                        joinedWithDomain = joined + "#" + domain;
                    }
                    joined = joinedWithDomain;
                    result = joined;
                }
            } catch (Exception e) {
                EDebug.l(e, "GetDomainsIPs");
            }
            return result;
        }
    }
}
