/*
 * Extends the dynamic poller settings with the package names of the player views an ad may use.
 */
package com.appharbr.sdk.configuration.model.adnetworks.player

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails

/**
 * A remote config entry for finding an ad's video player: the package names of player views and
 * how to poll for them.
 */
open class RefPlayerConfigBase : RefDynamicPollerConfigAdNetworksDetails() {
    /**
     * Null when the config lists none.
     */
    var playerViewPackageKeys: Array<String>? = null
}
