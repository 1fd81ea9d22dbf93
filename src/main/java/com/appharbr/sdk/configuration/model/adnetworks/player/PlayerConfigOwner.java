package com.appharbr.sdk.configuration.model.adnetworks.player;

/**
 * Who a player config belongs to: the ad itself or Prebid.
 */
public enum PlayerConfigOwner {
    AD,
    PREBID
}
