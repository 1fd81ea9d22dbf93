/*
 * Lists the kinds of failure in ad loading and response parsing, each with a fixed integer code
 * counting up from zero.
 */
package com.calsavex.ads.exceptions;

public enum DioErrorCode {
    ErrorMisc(0),
    ErrorNoDataSectionInResponse(1),
    ErrorNoPlacementsSectionInResponse(2),
    ErrorUnknownPlacementType(3),
    ErrorLoadingProviderMoreThanOnce(4),

    ErrorNoFill(5),
    ErrorNoAds(6),
    ErrorNoAd(7),
    ErrorAdUnavailable(8),
    ErrorParsing(9);

    public final int code;

    DioErrorCode (int code){
        this.code = code;
    }
}
