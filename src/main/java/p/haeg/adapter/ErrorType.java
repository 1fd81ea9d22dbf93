/*
 * Categories for error and debug reports, passed to logging calls such as the DEBUG and
 * FILE_CORRUPTED reports in LocalStorage.
 */
package p.haeg.adapter;

public enum ErrorType {
    SDK_CRASH,
    APP_CRASH,
    SDK_EXCEPTION,
    DEBUG,
    PIMP,
    UNSUPPORTED_SDK,
    WEBVIEW_MISSING,
    SDK_ANR,
    APP_ANR,
    LIFECYCLE,
    AD_NETWORK_NOT_SUPPORTED,
    MISSING_AD_LISTENER,
    FILE_CORRUPTED,
    CONFIG_FAILED,
    REQUEST_FAILED,
    MAIN_THREAD;

    /**
     * Returns a new array of all sixteen constants, in declaration order, on each call, so a
     * caller may change it without affecting others.
     */
    public static ErrorType[] allValues() {
        return new ErrorType[]{
                SDK_CRASH, APP_CRASH, SDK_EXCEPTION, DEBUG, PIMP, UNSUPPORTED_SDK,
                WEBVIEW_MISSING, SDK_ANR, APP_ANR, LIFECYCLE, AD_NETWORK_NOT_SUPPORTED,
                MISSING_AD_LISTENER, FILE_CORRUPTED, CONFIG_FAILED, REQUEST_FAILED,
                MAIN_THREAD
        };
    }

}
