package p.haeg.adapter;

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import java.util.List;

/**
 * Per-network remote config mapped by JSON key; the list fields are never null.
 */
public class AdNetworkRemoteConfig {

    @JsonKey("adapters")
    public final List<String> adapterNames = ListUtils.newList();

    @JsonKey("adpc")
    public RefDynamicPollerConfigAdNetworksDetails adPollerConfig;

    @JsonKey("ad_uuid")
    public RefGenericConfigAdNetworksDetails adUuidConfig;

    @JsonKey("p_uuid")
    public RefGenericConfigAdNetworksDetails pUuidConfig;

    @JsonKey("ad_data")
    public RefJsonConfigAdNetworksDetails adDataConfig;

    @JsonKey("p_data")
    public RefGenericConfigAdNetworksDetails pDataConfig;

    @JsonKey("ad_uuid_regex_list")
    public final List<RefStringConfigAdNetworksDetails> uuidRegexList = ListUtils.newList();

    @JsonKey("wv")
    public RefGenericConfigAdNetworksDetails webViewConfig;

    @JsonKey("a_dialog")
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
