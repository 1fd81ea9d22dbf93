/*
 * Collects the steps that copy VAST data into an Ad. isUsable filters pod sequences, applyCreative
 * and applyExtension copy click-through and tracking URLs, and the companion methods score sizes
 * against the screen from AdSettings to choose images. No state is kept beyond the context and
 * settings given at construction.
 */
package com.tappx.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared steps of building an Ad from VAST parts: sequence check, tracking URLs and choosing
 * companions by orientation and size.
 */
public class BaseParser {
    /**
     * Tracking events copied from each Linear creative; events outside this list are never copied.
     */
    private static final String[] EVENTS = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "close"};

    protected final Context context;
    protected final AdSettings settings;

    public BaseParser(Context context, AdSettings settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Stand-alone ads and the first ad of a pod are used; later ads of a pod are not.
     */
    public final boolean isUsable(String sequence) {
        // No sequence means a stand-alone ad. A trimmed number below 2 passes, so 1, " 1 ", 0 and
        // -1 are used and 2 is not; text that is not a number is rejected.
        if (sequence == null) {
            return true;
        }
        try {
            return Integer.parseInt(sequence.trim()) < 2;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public final void applyCreative(AdExtension creative, Ad ad) {
        // Click-through is set only here; applyExtension copies the tracking URLs alone.
        ad.setClickThrough(creative.getClickThrough());
        applyExtension(creative, ad);
    }

    /**
     * Adds the tracking event URLs of a Linear creative.
     */
    public final void applyExtension(AdExtension creative, Ad ad) {
        for (String event : EVENTS) {
            ad.addEventUrls(event, creative.getTrackingUrls(event));
        }
    }

    public final void fillFromInLine(InLine inLine, Ad ad) {
        ad.addImpressionUrls(inLine.getImpressions());
    }

    public final void applyDefinition(AdDefinition def, Ad ad) {
        ad.addImpressionUrls(def.getImpressions());
    }

    /**
     * Lower is better: how far the size is from the screen in aspect ratio and in area.
     */
    public final double scoreSize(Integer width, Integer height) {
        // Screen sizes below 1 are raised to 1 so the ratios below never divide by zero. Width and
        // height must be non-null, because they are unboxed.
        double screenWidth = Math.max(settings.getScreenWidth(), 1);
        double screenHeight = Math.max(settings.getScreenHeight(), 1);
        // Absolute log ratios make a size twice too large score the same as one half too large.
        // Example on a 1080x1920 screen with 320x480: aspect ln(0.6667/0.5625)=0.170, times 40 is
        // 6.8; area ln(153600/2073600)=-2.603, absolute value times 30 is 78.1; the score is about
        // 84.9. An exact 1080x1920 scores 0.
        double aspect = Math.abs(Math.log((width / (double) height) / (screenWidth / screenHeight)));
        double area = Math.abs(Math.log((width * (double) height) / (screenWidth * screenHeight)));
        return aspect * 40 + area * 30;
    }

    /**
     * The valid companion of the orientation with the best size score, taken out of the list.
     * Landscape companions are wider than high, portrait ones are not.
     */
    public final Tracker pickForOrientation(List creatives, Orientation orientation, boolean remove) {
        // bestFor skips invalid companions and those of the wrong shape; null means none fits.
        Creative best = bestFor(creatives, orientation);
        if (best == null) {
            return null;
        }
        // With remove true, the chosen companion leaves the caller's list, so a later pick from
        // the same list cannot return it again.
        if (remove) {
            creatives.remove(best);
        }
        // The tracker carries the media file and click-through, plus the companion's click
        // tracking URL and id.
        Tracker tracker = new Tracker(toMediaFile(best), best.getClickThrough());
        tracker.addUrl(best.getUrl());
        tracker.setTag(best.getTag());
        return tracker;
    }

    public final MediaFile pickOrientation(List creatives, Orientation orientation) {
        Creative best = bestFor(creatives, orientation);
        // Makes the same choice as pickForOrientation but returns only the media file, and the
        // list is never changed.
        return best != null ? toMediaFile(best) : null;
    }

    /**
     * The first valid companion, used as the ad's image.
     */
    public final Tracker selectImage(List creatives) {
        // List order decides: the first valid companion wins, with no size scoring or orientation
        // check.
        for (Object item : creatives) {
            Creative creative = (Creative) item;
            if (creative.isValid()) {
                Tracker tracker = new Tracker(toMediaFile(creative), creative.getClickThrough());
                tracker.addUrl(creative.getUrl());
                tracker.setTag(creative.getTag());
                return tracker;
            }
        }
        return null;
    }

    /**
     * Click tracking URLs of the given companions, each sent once.
     */
    public final List createErrorTrackers(List creatives) {
        List entries = new ArrayList();
        for (Object item : creatives) {
            String url = ((Creative) item).getUrl();
            // Companions without click tracking are skipped; invalid ones are not, unlike in the
            // pickers.
            if (url != null) {
                entries.add(new TrackingEntry(url));
            }
        }
        return entries;
    }

    private Creative bestFor(List creatives, Orientation orientation) {
        Creative best = null;
        // Starting at infinity lets the first fitting companion win; strict less-than keeps the
        // earlier of two equal scores.
        double bestScore = Double.POSITIVE_INFINITY;
        for (Object item : creatives) {
            Creative creative = (Creative) item;
            if (!creative.isValid()) {
                continue;
            }
            // Unboxing is safe here because isValid confirmed both sizes are non-null.
            int width = creative.getWidth();
            int height = creative.getHeight();
            // A square counts as portrait, not landscape.
            boolean landscape = width > height;
            // Any other orientation value, null included, rejects nothing.
            if ((orientation == Orientation.LANDSCAPE && !landscape) || (orientation == Orientation.PORTRAIT && landscape)) {
                continue;
            }
            double score = scoreSize(width, height);
            if (score < bestScore) {
                best = creative;
                bestScore = score;
            }
        }
        return best;
    }

    private static MediaFile toMediaFile(Creative creative) {
        return new MediaFile(creative.getResource(), creative.getWidth(), creative.getHeight());
    }
}
