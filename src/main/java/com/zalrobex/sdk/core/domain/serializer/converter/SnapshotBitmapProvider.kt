/*
 * Supplies a Bitmap on each call by passing the string under the "Snapshot" key to the parent
 * decoder; a missing or non-string value gives null.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import android.graphics.Bitmap
import com.google.gson.JsonObject

internal class SnapshotBitmapProvider(
    private val jsonObject: JsonObject,
    private val parent: ExtendedWebAnalysisSerializer.SnapshotDecoder
) : () -> Bitmap? {
    override fun invoke(): Bitmap? {
        return jsonObject.get("Snapshot")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString?.let(parent::decode)
    }
}
