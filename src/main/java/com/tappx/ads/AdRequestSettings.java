/*
 * Holds the options for one ad request: an ad unit ID fixed at construction, plus mutable playback
 * flags (mute, autoplay, fullscreen), minimum and maximum duration, retry count, timeout and an
 * optional preloaded AdConfig2. Each field keeps its Java default (false, 0 or null) until its
 * setter is called. No setter checks its input, so minDuration may exceed maxDuration and counts
 * may be negative.
 */
package com.tappx.ads;

public class AdRequestSettings extends BaseAdRequest {
    /**
     * Final, so a settings object always refers to the ad unit it was created with.
     */
    private final String adUnitId;
    private boolean mute;
    private boolean autoPlay;
    private int maxDuration;
    private int minDuration;
    private boolean fullscreen;
    private int retries;
    private int timeout;
    private AdConfig2 adData;

    public AdRequestSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /* Getters */

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isMute() {
        return mute;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public int getMinDuration() {
        return minDuration;
    }

    public AdConfig2 getAdData() {
        return adData;
    }

    public int getRetries() {
        return retries;
    }

    /* Setters */

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setAdData(AdConfig2 adData) {
        this.adData = adData;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }
}
