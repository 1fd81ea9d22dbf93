/*
 * Receives the engine's start outcome: onSuccess, or onFailure with a reason.
 */
package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.InitializationFailureReason;

/**
 * Told once whether the engine started.
 */
public interface OnAppHarbrInitializationCompleteListener {
    void onSuccess();

    void onFailure(InitializationFailureReason reason);
}
