/*
 * A checked exception that carries only a message, passed to Exception.
 */
package io.display.sdk.exceptions;

public class DioSdkInternalException extends Exception {
    public DioSdkInternalException(String message) {
        super(message);
    }
}
