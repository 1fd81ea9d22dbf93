package com.appharbr.sdk.adapter;

/**
 * Told when an integrated mediation adapter's version does not match the engine's.
 */
public interface AdapterMismatchListener {
    void onAdapterMismatch(String adapterName);
}
