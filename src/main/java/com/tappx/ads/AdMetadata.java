/*
 * Holds descriptive data for one ad creative: several media and link URLs, display texts, a year,
 * a duration, a skippable flag and a mode. Setters store values as given, except year and
 * duration, which pass a range check that turns any out-of-range number into -1, the same value
 * those fields start with.
 */
package com.tappx.ads;

public class AdMetadata {
    private String clickUrl;

    private String privacyUrl;
    private String iconUrl;
    private String videoUrl;
    private String imageUrl;
    private String endCardUrl;

    private String advertiser;
    private String title;
    private String caption;
    private String buttonText;

    /**
     * -1 marks an unknown year or duration; the setters also fall back to it for out-of-range
     * input, so a caller reading -1 cannot tell a value that was never set from one that was
     * rejected.
     */
    private int year = -1;
    private int duration = -1;
    private boolean skippable;
    /**
     * Defaults to REAL until setMode is called; setMode stores whatever it is given, null
     * included.
     */
    private Mode mode = Mode.REAL;
    
    private String landingUrl;

    public String getClickUrl() {
        return clickUrl;
    }

    public int getDuration() {
        return duration;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCaption() {
        return caption;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Mode getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setEndCardUrl(String endCardUrl) {
        this.endCardUrl = endCardUrl;
    }

    public String getEndCardUrl() {
        return endCardUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts 1900 through 2100 inclusive; for example 1950 is kept, while 1899 or 2101 becomes
     * -1.
     */
    public void setYear(int year) {
        this.year = clamp(year, 1900, 2100, -1);
    }

    /**
     * Accepts 0 through 120 inclusive; 120 is kept, while 121 or -5 becomes -1.
     */
    public void setDuration(int duration) {
        this.duration = clamp(duration, 0, 120, -1);
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Out-of-range input is not pulled to the nearest bound but replaced by the fallback, so
     * clamp(150, 0, 120, -1) returns -1, not 120; both bounds are inclusive.
     */
    private int clamp(int value, int min, int max, int minusOne) {
        if (value < min || value > max) {
            return minusOne;
        }
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public int getYear() {
        return year;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public enum Mode {
        REAL,
        BACKGROUND
    }
}
