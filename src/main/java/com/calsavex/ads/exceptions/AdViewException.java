/*
 * Checked exception an ad throws when it cannot provide its view.
 */
package com.calsavex.ads.exceptions;

/**
 * An ad's view could not be built or is not there.
 */
public class AdViewException extends Exception {
    public AdViewException(String message) {
        super(message);
    }
}
