/*
 * A checked exception that carries no message and no cause.
 */
package io.display.sdk.exceptions;

/**
 * An ad's view could not be built or is not there.
 */
public class AdViewException extends Exception {
    public AdViewException() {
        super();
    }
}
