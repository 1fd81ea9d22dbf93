/*
 * Converts a SyncClientInfo into a flat Gson JsonObject of SDK version, client and user ids,
 * temporary id, user account and sub id, with their timestamps. Gson calls serialize, which passes
 * straight to toJsonObject. A null source gives an empty object, not JSON null.
 */
package com.zalrobex.sdk.core.repository.server.serializer;

import com.zalrobex.weplansdk.SyncClientInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class SdkSyncClientInfoSerializer implements JsonSerializer<SyncClientInfo> {

    public JsonElement toJsonObject(SyncClientInfo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonTree = new JsonObject();
        if (src != null) {
            // addProperty stores a null getter value as JsonNull, so the key still appears in the
            // output.
            jsonTree.addProperty("sdkVersion", src.getSdkVersion());
            jsonTree.addProperty("sdkVersionName", src.getSdkVersionName());
            // The key rawClientId differs from the getter name. The keys, not the getter names,
            // define the JSON, so renaming a key changes the output.
            jsonTree.addProperty("rawClientId", src.getClientId());
            jsonTree.addProperty("appUserId", src.getAppUserId());
            jsonTree.addProperty("tempId", src.getTempId());
            jsonTree.addProperty("tempIdTimestamp", src.getTempIdTimestamp());
            jsonTree.addProperty("userAccount", src.getUserAccount());
            jsonTree.addProperty("userAccountCreationTimestamp", src.getUserAccountCreationTimestamp());
            jsonTree.addProperty("subId", src.getSubId());
            jsonTree.addProperty("subIdCreationTimestamp", src.getSubIdCreationTimestamp());
        }
        return jsonTree;
    }

    @Override
    public JsonElement serialize(SyncClientInfo syncClientInfo, Type type, JsonSerializationContext jsonSerializationContext) {
        return toJsonObject(syncClientInfo,type,jsonSerializationContext);
    }
}
