/*
 * Converts a SyncNetworkInfo into a Gson JsonObject of operator, SIM, MCC/MNC and coverage fields.
 * It adds a nested preferredNetwork object with a mode and 5G/4G/3G/2G flags. Gson calls
 * serialize, which delegates to toJsonObject. A null source gives an empty object with no nested
 * part.
 */
package com.zalrobex.sdk.core.repository.server.serializer;

import com.zalrobex.weplansdk.NetworkPreference;
import com.zalrobex.weplansdk.SyncNetworkInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class SdkSyncNetworkInfoSerializer implements JsonSerializer<SyncNetworkInfo> {

    public JsonElement toJsonObject(SyncNetworkInfo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonTree = new JsonObject();
        if (src != null) {
            jsonTree.addProperty("nci", src.getNci());
            jsonTree.addProperty("operator", src.getOperator());
            jsonTree.addProperty("operatorName", src.getOperatorName());
            jsonTree.addProperty("simCountryIso", src.getSimCountryIso());
            jsonTree.addProperty("simOperator", src.getSimOperator());
            jsonTree.addProperty("simOperatorName", src.getSimOperatorName());
            jsonTree.addProperty("mcc", src.getMcc());
            jsonTree.addProperty("mnc", src.getMnc());
            jsonTree.addProperty("networkCoverageAccess", src.getNetworkCoverageAccess());
            jsonTree.addProperty("cellCoverageAccess", src.getCellCoverageAccess());

            // Precondition: when src is non-null, getPreferredNetwork must return non-null, since
            // its getters are called on it directly.
            final NetworkPreference preferredNetwork = src.getPreferredNetwork();

            // The nested object comes out like {"mode":…, "has5G":true, "has4G":true,
            // "has3G":false, "has2G":false} inside the parent, under the key preferredNetwork.
            JsonObject preferredNetworkJson = new JsonObject();
            preferredNetworkJson.addProperty("mode", preferredNetwork.getMode());
            preferredNetworkJson.addProperty("has5G",preferredNetwork.has5G());
            preferredNetworkJson.addProperty("has4G",preferredNetwork.has4G());
            preferredNetworkJson.addProperty("has3G",preferredNetwork.has3G());
            preferredNetworkJson.addProperty("has2G",preferredNetwork.has2G());
            // Unlike addProperty, add nests a whole JsonElement under the key.
            jsonTree.add("preferredNetwork",preferredNetworkJson);
        }
        return jsonTree;
    }

    @Override
    public JsonElement serialize(SyncNetworkInfo syncNetworkInfo, Type type, JsonSerializationContext jsonSerializationContext) {
        return toJsonObject(syncNetworkInfo,type,jsonSerializationContext);
    }
}
