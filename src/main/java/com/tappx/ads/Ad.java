/*
 * Collects everything resolved for one video ad in a single Serializable object, so the player and
 * trackers can read it from there. The setters are filled while the VAST is parsed. The list
 * getters hand back the stored lists themselves rather than copies, so callers see later changes
 * and can make them. Companion images are kept per orientation and served as end-card or display
 * lists, or as the first image for an orientation. Impressions and event URLs accumulate across
 * calls, so a wrapper and its inline ad can both add theirs.
 */
package com.tappx.ads;

import android.content.res.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video ad resolved from VAST: the media URL, companions per orientation and tracking URLs.
 */
public class Ad implements Serializable {
    private String title;
    private String duration;
    private String mediaUrl;
    private String clickThrough;
    private String metadata;
    private int orientation;
    private Tracker image;
    private MediaFile landscapeMedia;
    private MediaFile portraitMedia;
    /**
     * These lists are raw and are read back as Tracker by getTracker. Their setters replace them
     * outright rather than append.
     */
    private List landscapeImages = new ArrayList();
    private List portraitImages = new ArrayList();
    private List trackingUrls = new ArrayList();
    private List errorTrackers = new ArrayList();
    /**
     * Final and only ever appended to, so URLs from several documents add up.
     */
    private final List<String> impressionUrls = new ArrayList<>();
    /**
     * Maps an event name to its URLs and is filled by addEventUrls.
     */
    private final HashMap<String, List<String>> eventUrls = new HashMap<>();
    private CallbackList verification;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDuration() {
        return duration;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    /**
     * The playable media; empty while no media URL is set.
     */
    public List<String> getMediaFiles() {
        // Builds a fresh list on each call, holding at most the one media URL.
        List<String> files = new ArrayList<>();
        if (mediaUrl != null) {
            files.add(mediaUrl);
        }
        return files;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setImage(Tracker image) {
        this.image = image;
    }

    public Tracker getImage() {
        return image;
    }

    public void setMediaFiles(MediaFile landscape, MediaFile portrait) {
        this.landscapeMedia = landscape;
        this.portraitMedia = portrait;
    }

    public boolean hasOrientationMedia() {
        return landscapeMedia != null || portraitMedia != null;
    }

    public void setLandscapeImages(List images) {
        this.landscapeImages = images;
    }

    public void setPortraitImages(List images) {
        this.portraitImages = images;
    }

    /**
     * Companions shown at the end, the landscape ones.
     */
    public List getEndCardTrackers() {
        return landscapeImages;
    }

    /**
     * Companions shown with the display entries, the portrait ones.
     */
    public List getDisplayTrackers() {
        return portraitImages;
    }

    /**
     * The first companion for a Configuration orientation: 2 landscape, 1 portrait.
     */
    public Tracker getTracker(int orientation) {
        // Any value other than the two constants, such as ORIENTATION_UNDEFINED, matches no list
        // and gives null.
        List images = orientation == Configuration.ORIENTATION_LANDSCAPE ? landscapeImages : orientation == Configuration.ORIENTATION_PORTRAIT ? portraitImages : null;
        // An empty list also gives null. Otherwise the first element is cast, so the lists must
        // hold Tracker objects.
        return images == null || images.isEmpty() ? null : (Tracker) images.get(0);
    }

    public void setTrackingUrls(List trackingUrls) {
        this.trackingUrls = trackingUrls;
    }

    public List getTrackingUrls() {
        return trackingUrls;
    }

    public List getErrorTrackers() {
        return errorTrackers;
    }

    public void setErrorTrackers(List errorTrackers) {
        this.errorTrackers = errorTrackers;
    }

    public void addImpressionUrls(List<String> urls) {
        impressionUrls.addAll(urls);
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public void addEventUrls(String event, List<String> urls) {
        // Creates the event's list on first use. For example, two calls for "start" with one URL
        // each leave a two-URL list under "start".
        List<String> list = eventUrls.get(event);
        if (list == null) {
            list = new ArrayList<>();
            eventUrls.put(event, list);
        }
        list.addAll(urls);
    }

    public Map<String, List<String>> getEventUrls() {
        return eventUrls;
    }

    public void setVerification(CallbackList verification) {
        this.verification = verification;
    }

    public CallbackList getPlaybackQueue() {
        return verification;
    }
}
