/*
 * Passes "native" and the JSON to AdNetworkConfigHolder, and extends its parseConfig with an "obj"
 * section. parseObj reads that section from the base's config field and falls back to a default
 * instance.
 */
package p.haeg.adapter;

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails;

import org.json.JSONObject;

public final class InMobiNativeSource extends AdNetworkConfigHolder {

    public RefGenericConfigAdNetworksDetails objConfig;

    public InMobiNativeSource(JSONObject initialJson) {
        super(initialJson, "native");
    }

    @Override
    public void parseConfig() {
        super.parseConfig();
        parseObj();
    }

    public final RefGenericConfigAdNetworksDetails getObjConfig() {
        return objConfig;
    }

    public final void parseObj() {
        JSONObject initJson = config.optJSONObject("obj");
        // Null when "obj" is missing or is not an object. The next line turns that null into a
        // default, so getObjConfig does not return null once parsing has run.
        RefGenericConfigAdNetworksDetails parsed = (initJson != null) ? gson.fromJson(
                initJson.toString(),
                RefGenericConfigAdNetworksDetails.class
        ) : null;
        if (parsed == null) objConfig = new RefGenericConfigAdNetworksDetails();
        else objConfig = parsed;
    }
}
