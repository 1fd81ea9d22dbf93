/*
 * SDK start result callbacks: onInit on success, or onInitError with an error text.
 */
package io.display.sdk.listeners;

public interface SdkInitListener {
    void onInit();
    void onInitError(String error);
}
