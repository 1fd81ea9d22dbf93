/*
 * Each load reads screen metrics from the caller's context and runs fetch, parse and creative
 * selection on BackgroundExecutor. It then posts the single result to the main looper.
 */
package com.tappx.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the video of a rewarded ad: fetches the item's VAST document off the main thread, picks
 * the first inline creative with playable media, and reports the Ad (or null) on the main thread.
 */
public class RewardedVideoLoader {
    /**
     * Application context, so keeping the loader never keeps an Activity alive.
     */
    private final Context context;
    /**
     * Exposed only through usesInternalBrowser; load and resolve never read it.
     */
    private final boolean useInternalBrowser;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface RewardedVideoEvents {
        void onAdLoaded(Ad ad);
    }

    public RewardedVideoLoader(Context context, boolean useInternalBrowser) {
        this.context = context.getApplicationContext();
        this.useInternalBrowser = useInternalBrowser;
    }

    public boolean usesInternalBrowser() {
        return useInternalBrowser;
    }

    public void load(final AdConfig config, final RewardedVideoEvents events, Context context) {
        // The screen size is read on the calling thread from the passed context, not from the
        // stored application context.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The selector is built before the background hop, so it keeps the pixel dimensions
        // measured at call time.
        final VideoCreativeSelector selector = new VideoCreativeSelector(context,
                new AdSettings(metrics.widthPixels, metrics.heightPixels));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Ad ad = resolve(config, selector);
                // The post happens even when ad is null, so onAdLoaded fires once per load and
                // null means that no usable creative was found.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        events.onAdLoaded(ad);
                    }
                });
            }
        });
    }

    /**
     * Any failure in fetching or parsing is logged and turns into null, the same result as a
     * document with no usable Ad.
     */
    private Ad resolve(AdConfig config, VideoCreativeSelector selector) {
        try {
            XmlParser parser = new XmlParser();
            parser.parse(fetch(config.getVastUrl()));
            // Ads are tried in document order and the first one the selector turns into an Ad with
            // at least one media file wins. For example, with three entries where the first has no
            // media, the second is returned and the third is never examined.
            for (Object entry : parser.getAds()) {
                List errorUrls = new ArrayList();
                Ad ad = selector.createCreativeFromResponse(errorUrls, (AdEntry) entry);
                if (ad != null && !ad.getMediaFiles().isEmpty()) {
                    return ad;
                }
            }
        } catch (Exception e) {
            Logger.log("VAST load failed", e);
        }
        return null;
    }

    /**
     * Blocking read of the whole body as UTF-8; the stream is closed before the connection is
     * disconnected, and both run even when reading throws.
     */
    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = HttpClient.openConnection(url);
        try {
            InputStream in = connection.getInputStream();
            try {
                return StreamReader.read(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
