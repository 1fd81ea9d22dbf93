/*
 * The states a verdict can have. Their declaration order isn't their severity, which AdResult
 * ranks on its own.
 */
package com.appharbr.sdk.engine;

/**
 * The verdict on an ad.
 */
public enum AdStateResult {
    UNKNOWN,
    VERIFIED,
    BLOCKED,
    REPORTED
}
