/*
 * Reads the "native" section of an ad spot config and extracts three settings from it: network
 * details from "data", a media display mode from "nt_obj.md" and a native type from "type". The
 * constructor sets configJson before calling loadConfigs, which runs the parent's loading first
 * and then each reader. When its key is missing, each reader either keeps its current value or
 * falls back to a default.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;

import org.json.JSONObject;

public class AdMobNativeConfig extends AdConfigResolver {

    public RefJsonConfigAdNetworksDetails adNetworkDetails;
    public int mediaDisplayMode = 2;
    public int nativeType = 1;

    public AdMobNativeConfig(@Nullable JSONObject adSpotObj) {
        super(AdCidType.ADMOB_NATIVE_CID, null, null);
        if (adSpotObj != null && adSpotObj.has("native")) {
            configJson = adSpotObj.optJSONObject("native");
        }
        loadConfigs();
    }

    @Override
    public void loadConfigs() {
        super.loadConfigs();
        readAdNetworkDetails();
        readMediaDisplayMode();
        readNativeType();
    }

    public final void readMediaDisplayMode() {
        JSONObject ntObj = configJson != null ? configJson.optJSONObject("nt_obj") : null;
        // A missing nt_obj keeps the current value, while an nt_obj without "md" sets 2.
        if (ntObj != null) {
            mediaDisplayMode = ntObj.optInt("md", 2);
        }
    }

    public final void readAdNetworkDetails() {
        JSONObject data = configJson != null ? configJson.optJSONObject("data") : null;
        // Without a "data" object, details become an empty instance rather than null.
        if (data == null) {
            adNetworkDetails = new RefJsonConfigAdNetworksDetails();
        } else {
            adNetworkDetails =
                    gson.fromJson(
                            data.toString(),
                            RefJsonConfigAdNetworksDetails.class);
        }
    }

    public final void readNativeType() {
        if (configJson != null) {
            nativeType = configJson.optInt("type", 1);
        }
    }
}
