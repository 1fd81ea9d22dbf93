/*
 * Names the two owners of a player config and the key each one is stored under in the remote
 * config.
 */
package com.appharbr.sdk.configuration.model.adnetworks.player;

/**
 * Who a player config belongs to: the ad itself or Prebid.
 */
public enum PlayerConfigOwner {
    AD("ad"),
    PREBID("prebid");

    /**
     * Fixed at construction, so each constant always reports the same key.
     */
    private final String configName;

    PlayerConfigOwner(String configName) {
        this.configName = configName;
    }

    /** The owner's key in the remote player config. */
    public String getConfigName() {
        return configName;
    }
}
