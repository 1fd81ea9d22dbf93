/*
 * Checked exception that the ads' render methods declare for internal failures.
 */
package com.calsavex.ads.exceptions;

public class DioSdkInternalException extends Exception {
    public DioSdkInternalException(String message) {
        super(message);
    }
}
