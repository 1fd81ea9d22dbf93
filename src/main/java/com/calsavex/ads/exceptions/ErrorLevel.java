/*
 * Severity levels, each mapped to a short string label that is available through both value and
 * getValue.
 */
package com.calsavex.ads.exceptions;

public enum ErrorLevel {
    ErrorLevelWarning("warn"),
    ErrorLevelFatal("fatal"),
    ErrorLevelError("error"),
    ErrorLevelTrackingError("trackingError");

    public final String value;

    ErrorLevel(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }
}
