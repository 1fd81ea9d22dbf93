// Stand-in for the Yandex Mobile Ads SDK (not served here): why a load failed.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final int code;
    private final String adUnitId;

    public AdRequestError(int code, String adUnitId) {
        this.code = code;
        this.adUnitId = adUnitId;
    }

    public int getCode() {
        return code;
    }

    public String getAdUnitId() {
        return adUnitId;
    }
}
