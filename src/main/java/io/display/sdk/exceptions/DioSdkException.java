/*
 * A checked exception that carries only a message, passed to Exception.
 */
package io.display.sdk.exceptions;

public class DioSdkException extends Exception {
    public DioSdkException(String message) {
        super(message);
    }
}
