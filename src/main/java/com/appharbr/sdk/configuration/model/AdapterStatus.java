/*
 * Two states: a finished check, or a version mismatch found.
 */
package com.appharbr.sdk.configuration.model;

/**
 * The state of a mediation adapter check.
 */
public enum AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
