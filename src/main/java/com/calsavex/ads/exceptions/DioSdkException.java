/*
 * Checked exception thrown for unknown placement ids and request ids.
 */
package com.calsavex.ads.exceptions;

public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
