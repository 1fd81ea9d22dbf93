/*
 * Gson-mapped model of one ad network's remote settings. Each field is bound by @SerializedName to
 * a short JSON key and read through a final getter. The two lists start empty, so they stay empty
 * rather than null when the JSON omits their keys. Every other field stays null when its key is
 * absent, so callers of those getters must handle null.
 */
package p.haeg.adapter;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AdNetworkRemoteConfig {

    /**
     * Names read from the "adapters" array; empty when the key is missing.
     */
    @SerializedName("adapters")
    public final List<String> adapterNames = new ArrayList<>();

    /**
     * Poller settings from "adpc"; unlike the other details fields, this one uses the
     * dynamic-poller type.
     */
    @SerializedName("adpc")
    public RefDynamicPollerConfigAdNetworksDetails adPollerConfig;

    @SerializedName("ad_uuid")
    public RefGenericConfigAdNetworksDetails adUuidConfig;

    @SerializedName("p_uuid")
    public RefGenericConfigAdNetworksDetails pUuidConfig;

    @SerializedName("ad_data")
    public RefJsonConfigAdNetworksDetails adDataConfig;

    @SerializedName("p_data")
    public RefGenericConfigAdNetworksDetails pDataConfig;

    /**
     * Entries read from "ad_uuid_regex_list", each as a string config detail; empty when the key
     * is missing.
     */
    @SerializedName("ad_uuid_regex_list")
    public final List<RefStringConfigAdNetworksDetails> uuidRegexList = new ArrayList<>();

    @SerializedName("wv")
    public RefGenericConfigAdNetworksDetails webViewConfig;

    @SerializedName("a_dialog")
    public RefGenericConfigAdNetworksDetails adDialogConfig;

    public final RefDynamicPollerConfigAdNetworksDetails getAdPollerConfig() {
        return adPollerConfig;
    }

    public final RefJsonConfigAdNetworksDetails getAdDataConfig() {
        return adDataConfig;
    }

    public final RefGenericConfigAdNetworksDetails getAdUuidConfig() {
        return adUuidConfig;
    }

    public final List<RefStringConfigAdNetworksDetails> getUuidRegexList() {
        return uuidRegexList;
    }

    public final List<String> getAdapterNames() {
        return adapterNames;
    }

    public final RefGenericConfigAdNetworksDetails getAdDialogConfig() {
        return adDialogConfig;
    }

    public final RefGenericConfigAdNetworksDetails getPDataConfig() {
        return pDataConfig;
    }

    public final RefGenericConfigAdNetworksDetails getPUuidConfig() {
        return pUuidConfig;
    }

    public final RefGenericConfigAdNetworksDetails getWebViewConfig() {
        return webViewConfig;
    }
}
