/*
 * Writes the stored unique, customer and tag ids into the given record, then lets CommonUtils add
 * the client name.
 */
package com.bradania.android.sdk.diagnostics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the app's identity fields to a result record before it is sent.
 */
public final class LogDataAppender {

    private LogDataAppender() {
    }

    /**
     * Keys already in json are overwritten. getUniqueId creates and persists an id on its first
     * call, so this may write to preferences.
     */
    public static void append(Context context, JSONObject json) throws JSONException {
        SettingsStore store = SettingsStore.getInstance(context);
        json.put("UniqueID", store.getUniqueId());
        json.put("CustomerID", store.getCustomerId());
        json.put("CustomerTag", store.getCustomerTag());
        CommonUtils.addClientName(context, json);
    }
}
