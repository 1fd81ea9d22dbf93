/*
 * Collects the parameters for requesting a generated VAST tag. Host URL and key are fixed at
 * construction; everything else starts at a default or at null or false until set. The three
 * nested enums each carry the string sent for their constant, read through getServerValue.
 */
package com.tappx.sdk.android.vastgenerator;

/**
 * What the app asks of a generated VAST tag: host, key, video size and format, and privacy
 * signals. Setters return the request so calls can be chained.
 */
public class TappxVastGeneratorRequest {
    /**
     * Final and set only by the constructor, together with tappxKey.
     */
    private final String hostUrl;
    private final String tappxKey;
    /**
     * Defaults are preroll position, MP4 format and VPAID 2 support.
     */
    private VideoPosition videoPosition = VideoPosition.PREROLL;
    private VideoFormat videoFormat = VideoFormat.MP4;
    private VpaidVersion vpaidVersionSupport = VpaidVersion.VPAID_2;
    /**
     * Boxed integers so that null can mean no size or duration bound was given; a primitive would
     * force a zero.
     */
    private Integer width;
    private Integer height;
    private Integer minVideoDuration;
    private Integer maxVideoDuration;
    private String minVastVersion;
    private String appCategory;
    private boolean vpaidSupported;
    private boolean useTestAds;
    private boolean autoplaySound;
    private String usPrivacyString;
    private boolean gdprApplies;
    private String gdprConsentString;
    private boolean coppaApplies;
    private boolean omsdkSupported;
    private String omsdkPartner;
    private String omsdkVersion;

    public enum VideoPosition {
        /**
         * Each constant maps to its lowercase name, for example MIDROLL gives "midroll".
         */
        PREROLL("preroll"), MIDROLL("midroll"), POSTROLL("postroll");

        private final String serverValue;

        VideoPosition(String serverValue) {
            this.serverValue = serverValue;
        }

        public String getServerValue() {
            return serverValue;
        }
    }

    public enum VideoFormat {
        /**
         * WEBM gives "webm" and MP4 gives "mp4".
         */
        MP4("mp4"), WEBM("webm");

        private final String serverValue;

        VideoFormat(String serverValue) {
            this.serverValue = serverValue;
        }

        public String getServerValue() {
            return serverValue;
        }
    }

    public enum VpaidVersion {
        /**
         * Only the version number is sent, so VPAID_1 gives "1".
         */
        VPAID_1("1"), VPAID_2("2");

        private final String serverValue;

        VpaidVersion(String serverValue) {
            this.serverValue = serverValue;
        }

        public String getServerValue() {
            return serverValue;
        }
    }

    /**
     * No checks are made here; both values are stored as given.
     */
    public TappxVastGeneratorRequest(String hostUrl, String tappxKey) {
        this.hostUrl = hostUrl;
        this.tappxKey = tappxKey;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public String getTappxKey() {
        return tappxKey;
    }

    public VideoPosition getVideoPosition() {
        return videoPosition;
    }

    public TappxVastGeneratorRequest setVideoPosition(VideoPosition videoPosition) {
        // The value is stored as given, null included.
        this.videoPosition = videoPosition;
        return this;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public TappxVastGeneratorRequest setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
        return this;
    }

    public VpaidVersion getVpaidVersionSupport() {
        return vpaidVersionSupport;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    /**
     * Width and height are always replaced together; passing null for one clears it while the
     * other is still stored.
     */
    public TappxVastGeneratorRequest setSize(Integer width, Integer height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Integer getMinVideoDuration() {
        return minVideoDuration;
    }

    public Integer getMaxVideoDuration() {
        return maxVideoDuration;
    }

    /**
     * Both bounds are stored as given, with null leaving that bound unset; for example (15, null)
     * keeps 15 as the minimum and no maximum.
     */
    public TappxVastGeneratorRequest setVideoDuration(Integer min, Integer max) {
        this.minVideoDuration = min;
        this.maxVideoDuration = max;
        return this;
    }

    public String getMinVastVersion() {
        return minVastVersion;
    }

    public String getAppCategory() {
        return appCategory;
    }

    public boolean isVpaidSupported() {
        return vpaidSupported;
    }

    public TappxVastGeneratorRequest setVpaidSupported(boolean vpaidSupported) {
        this.vpaidSupported = vpaidSupported;
        return this;
    }

    public boolean isUseTestAds() {
        return useTestAds;
    }

    public TappxVastGeneratorRequest setUseTestAds(boolean useTestAds) {
        this.useTestAds = useTestAds;
        return this;
    }

    public boolean isAutoplaySound() {
        return autoplaySound;
    }

    public String getUsPrivacyString() {
        return usPrivacyString;
    }

    public boolean gdprApplies() {
        return gdprApplies;
    }

    public String getGdprConsentString() {
        return gdprConsentString;
    }

    /**
     * The flag and the consent string are set in one call so they cannot be updated apart; a null
     * consent string is stored as null.
     */
    public TappxVastGeneratorRequest setGdpr(boolean applies, String consentString) {
        this.gdprApplies = applies;
        this.gdprConsentString = consentString;
        return this;
    }

    public boolean coppaApplies() {
        return coppaApplies;
    }

    public boolean isOmsdkSupported() {
        return omsdkSupported;
    }

    public String getOmsdkPartner() {
        return omsdkPartner;
    }

    public String getOmsdkVersion() {
        return omsdkVersion;
    }
}
