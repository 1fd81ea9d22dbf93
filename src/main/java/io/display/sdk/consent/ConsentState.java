/*
 * Enum of consent states; its only value is UNKNOWN.
 */
package io.display.sdk.consent;

public enum ConsentState {
    UNKNOWN
}
