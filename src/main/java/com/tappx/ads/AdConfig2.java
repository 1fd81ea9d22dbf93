/*
 * Mutable holder for one ad's data (markup, URL, banner and video rules, native ad, end card),
 * each set and read through plain accessors that store references without checks. It is
 * Serializable, so writing it out succeeds only if every referenced object is serializable too.
 */
package com.tappx.ads;

import java.io.Serializable;

/**
 * Class holding ad metadata.
 */
public class AdConfig2 implements Serializable {

    private PrimaryRule bannerConfig;
    private String adMarkup = null;
    private String adUrl = null;
    /**
     * Native ad data uses the BannerConfig type, kept apart from bannerConfig, which holds a
     * PrimaryRule.
     */
    private BannerConfig nativeAd = null;
    private EndCard endCard = null;
    private SecondaryRule videoConfig;

    public String getAdMarkup() {
        return adMarkup;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setAdMarkup(String adMarkup) {
        this.adMarkup = adMarkup;
    }


    public PrimaryRule getBannerConfig() {
        return bannerConfig;
    }


    public void setVideoConfig(SecondaryRule videoConfig) {
        this.videoConfig = videoConfig;
    }

    public void setBannerConfig(PrimaryRule bannerConfig) {
        this.bannerConfig = bannerConfig;
    }

    public void setNativeAd(BannerConfig nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setEndCard(EndCard endCard) {
        this.endCard = endCard;
    }

    public BannerConfig getNativeAd() {
        return nativeAd;
    }

    public SecondaryRule getVideoConfig() {
        return videoConfig;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
