/*
 * Two choices: show the ad at once, or hold it until the verdict arrives.
 */
package com.appharbr.sdk.adapter;

/**
 * Whether the publisher waits for the verdict before showing a mediated ad.
 */
public enum VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
