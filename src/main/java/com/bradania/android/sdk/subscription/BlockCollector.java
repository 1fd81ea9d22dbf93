/*
 * PassiveDataCollector calls these in order: start, then stop, then hasValidResult and
 * fillJsonResult for valid blocks, then reset. It uses getName as the block's key in the stored
 * JSON.
 */
package com.bradania.android.sdk.subscription;

import android.location.Location;

import com.bradania.android.sdk.base.PhoneState;

import org.json.JSONObject;

/**
 * A passive measurement module: started at a location for the current phone states, it collects
 * until stopped and writes its block into the result JSON.
 */
public interface BlockCollector {
    String getName();

    void start(Location location, PhoneState... phoneStates);

    void stop();

    void reset();

    boolean hasValidResult();

    void fillJsonResult(JSONObject json, boolean includeLocation, boolean includeTimestamps);

    Object getResult(int type);

    Location getLocation();
}
