/*
 * VAST error codes used in tracking; each constant carries its numeric code as a string returned
 * by getCode.
 */
package com.tappx.ads;

/**
 * VAST error codes.
 */
public enum ErrorCode implements TrackingError {
    XML_PARSING_ERROR("100"),
    WRAPPER_TIMEOUT("301"),
    NO_AD_AFTER_WRAPPER("303"),
    UNDEFINED_ERROR("900"),
    INTERNAL_ERROR("900");

    private final String code;

    ErrorCode(String code) {
        this.code = code;
    }

    @Override
    public String getCode() {
        return code;
    }
}
