/*
 * Converts a SyncDeviceInfo into a flat Gson JsonObject of OS version, root flag, brand,
 * manufacturer, screen size, model, TAC and language. serialize delegates to toJsonObject, and a
 * null source yields an empty object.
 */
package com.zalrobex.sdk.core.repository.server.serializer;

import com.zalrobex.weplansdk.SyncDeviceInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class SdkSyncDeviceInfoSerializer implements JsonSerializer<SyncDeviceInfo> {

    public JsonElement toJsonObject(SyncDeviceInfo src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonTree = new JsonObject();
        if (src != null) {
            // The addProperty overload follows each getter's return type. That decides whether the
            // value is written as a JSON string, number or boolean.
            jsonTree.addProperty("osVersion", src.getOsVersion());
            jsonTree.addProperty("isRooted", src.isRooted());
            jsonTree.addProperty("deviceBrand", src.getDeviceBrand());
            jsonTree.addProperty("deviceManufacturer", src.getDeviceManufacturer());
            // osVersion and deviceOsVersion are separate keys read from separate getters, and both
            // are written.
            jsonTree.addProperty("deviceOsVersion", src.getDeviceOsVersion());
            jsonTree.addProperty("deviceScreenSize", src.getDeviceScreenSize());
            jsonTree.addProperty("deviceModel", src.getDeviceModel());
            jsonTree.addProperty("deviceTac", src.getDeviceTac());
            jsonTree.addProperty("deviceLanguageIso", src.getDeviceLanguageIso());
        }
        return jsonTree;
    }

    @Override
    public JsonElement serialize(SyncDeviceInfo syncDeviceInfo, Type type, JsonSerializationContext jsonSerializationContext) {
        return toJsonObject(syncDeviceInfo,type,jsonSerializationContext);
    }
}
