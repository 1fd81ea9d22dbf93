/*
 * A callback that receives the detected network type as a string.
 */
package com.bradania.android.sdk.Public;

/**
 * Receives the detected network generation.
 */
public interface INetworkTypeCallback {
    void onComplete(String networkType);
}
