package com.appharbr.sdk.configuration.model.adnetworks.player;

/**
 * A remote player config entry.
 */
public class RefPlayerConfigBase {
}
