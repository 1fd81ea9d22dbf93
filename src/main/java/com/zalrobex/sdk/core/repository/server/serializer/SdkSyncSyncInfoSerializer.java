/*
 * Converts a SyncInfo into a flat Gson JsonObject of timestamp, timezone, sync SDK version,
 * connection and service flags, security patch, notification and location settings, work mode and
 * channel importance. serialize delegates to toJsonObject, and a null source gives an empty
 * object.
 */
package com.zalrobex.sdk.core.repository.server.serializer;

import com.zalrobex.weplansdk.SyncInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class SdkSyncSyncInfoSerializer implements JsonSerializer<SyncInfo> {

    public JsonElement toJsonObject(SyncInfo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonTree = new JsonObject();
        if (src != null) {
            jsonTree.addProperty("timestamp", src.getTimestamp());
            jsonTree.addProperty("timezone", src.getTimezone());
            jsonTree.addProperty("syncSdkVersion", src.getSyncSdkVersion());
            jsonTree.addProperty("syncSdkVersionName", src.getSyncSdkVersionName());
            // The wifi and firehose keys drop the "is" prefix of their getters.
            jsonTree.addProperty("wifi", src.isWifi());
            jsonTree.addProperty("firehose", src.isFirehose());
            jsonTree.addProperty("securityPatch", src.getSecurityPatch());
            jsonTree.addProperty("sdkServiceAvailable", src.isSdkServiceAvailable());
            jsonTree.addProperty("sdkNotificationType", src.getSdkNotificationType());
            jsonTree.addProperty("sdkLocationAllowAll", src.isSdkLocationAllowAll());
            // Work mode and channel importance are written through getValue(), so the JSON holds
            // their plain values. Both getters must return non-null when src is non-null.
            jsonTree.addProperty("sdkWorkMode", src.getSdkWorkMode().getValue());
            jsonTree.addProperty("channelImportance", src.getChannelImportance().getValue());
        }
        return jsonTree;
    }

    @Override
    public JsonElement serialize(SyncInfo syncInfo, Type type, JsonSerializationContext jsonSerializationContext) {
        return toJsonObject(syncInfo,type,jsonSerializationContext);
    }
}
