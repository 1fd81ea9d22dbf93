package p.haeg.adapter

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails

/**
 * The "prebid" part of a network format config, read by Gson.
 */
class RemoteConfig2 : RefGenericConfigAdNetworksDetails() {
    var pUuidConfig: RefGenericConfigAdNetworksDetails? = null
    var pDataConfig: RefGenericConfigAdNetworksDetails? = null
    var webViewConfig: RefGenericConfigAdNetworksDetails? = null
    var adDialogConfig: RefGenericConfigAdNetworksDetails? = null
    var adPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
}
