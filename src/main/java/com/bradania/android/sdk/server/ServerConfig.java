/*
 * Root object that Gson fills from JSON, holding a list of TargetInfo entries and a nested
 * ClientInfo object.
 */
package com.bradania.android.sdk.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Holds the client info and the list of test targets.
 */
public class ServerConfig {

    /**
     * With no targets key this stays null, not empty, and getTargets returns the same list
     * reference.
     */
    @SerializedName("targets")
    @Expose
    private List<TargetInfo> targets = null;
    @SerializedName("client")
    @Expose
    private ClientInfo client;

    public List<TargetInfo> getTargets() {
        return targets;
    }

    public ClientInfo getClient() {
        return client;
    }

}
