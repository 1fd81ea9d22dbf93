/*
 * Gson model of the debug section; both fields stay null when their keys are absent, and
 * getDebugCommands returns the parsed list itself.
 */
package com.bradania.android.sdk.config.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for debug settings: an id string and a list of targeted debug commands.
 */
public class Debug {
    /**
     * The JSON key is sendUniqueID, spelled differently from the field.
     */
    @SerializedName("sendUniqueID")
    @Expose
    private String sendUniqueId;

    @SerializedName("debugCommands")
    @Expose
    private List<DebugCommand> debugCommands;

    public List<DebugCommand> getDebugCommands() {
        return debugCommands;
    }

    public String getSendUniqueId() {
        return sendUniqueId;
    }
}
