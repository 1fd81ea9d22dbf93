/*
 * Converts the result of one speed test stream to and from JSON. A result holds a profile name,
 * optional stats and error, serving cells at start and end, a DNS lookup time and server info.
 * Serialize writes the nullable members only when set, and it writes both secondary cell lists
 * unconditionally. Deserialize wraps the object in JsonStreamResult, which parses every member at
 * construction and fills gaps with defaults. Nested values go through one lazily created Gson, and
 * the cell lists use the generic type held in cellType.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.sdk.core.domain.controller.data.cell.model.Cell
import com.zalrobex.sdk.core.domain.serializer.ItemSerializer
import com.zalrobex.weplansdk.CellData
import com.zalrobex.weplansdk.CellIdentity
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.StreamError
import com.zalrobex.weplansdk.StreamResult
import com.zalrobex.weplansdk.StreamStats
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

internal class SpeedTestStreamResultSerializer : ItemSerializer<StreamResult> {

    override fun serialize(src: StreamResult?, type: Type?, context: JsonSerializationContext?): JsonElement? {
        return src?.run {
            JsonObject().apply {
                addProperty("profileName", profileName)

                // Null stats, error and primary cells leave their keys out, and the reader maps a
                // missing key back to null.
                stats?.let {
                    add("stats", gson.toJsonTree(it, StreamStats::class.java))
                }

                error?.let {
                    add("error", gson.toJsonTree(it, StreamError::class.java))
                }

                primaryCellStart?.let {
                    add("primaryCellStart", gson.toJsonTree(it, Cell::class.java))
                }

                // Written even when empty, as a JSON array, using cellType so that Gson sees the
                // element type.
                add("secondaryCellListStart", gson.toJsonTree(secondaryCellListStart, cellType))

                primaryCellEnd?.let {
                    add("primaryCellEnd", gson.toJsonTree(it, Cell::class.java))
                }

                add("secondaryCellListEnd", gson.toJsonTree(secondaryCellListEnd, cellType))

                addProperty("dnsLookupTimeMillis", dnsLookupTimeMillis)
                addProperty("serverInfo", serverInfo)

            }
        }
    }

    override fun deserialize(json: JsonElement?, type: Type?, context: JsonDeserializationContext?): StreamResult? {
        return json?.run {
            JsonStreamResult(json as JsonObject)
        }
    }

    class JsonStreamResult(json: JsonObject): StreamResult {
        /**
         * A missing profile name reads as Unknown.
         */
        override val profileName: String = json["profileName"]?.asString ?: "Unknown"

        override val stats: StreamStats? = json["stats"]?.asJsonObject?.let {
            gson.fromJson(it, StreamStats::class.java)
        }

        override val error: StreamError? = json["error"]?.asJsonObject?.let {
            gson.fromJson(it, StreamError::class.java)
        }

        /**
         * Gson returns null for a null element, so an absent key gives a null cell. The cast
         * restores the generic type that is lost by reading with the raw Cell class.
         */
        override val primaryCellStart: Cell<CellIdentity, CellData>? = gson.fromJson(
            json["primaryCellStart"]?.asJsonObject,
            Cell::class.java
        ) as Cell<CellIdentity, CellData>?

        override val secondaryCellListStart: List<Cell<CellIdentity, CellData>> = json["secondaryCellListStart"]?.asJsonArray?.let {
            // Read with cellType, because a raw List class would lose the Cell element type; an
            // absent array gives an empty list.
            gson.fromJson<List<Cell<CellIdentity, CellData>>>(it, cellType)
        } ?: emptyList()

        override val primaryCellEnd: Cell<CellIdentity, CellData>? = gson.fromJson(
            json["primaryCellEnd"]?.asJsonObject,
            Cell::class.java
        ) as Cell<CellIdentity, CellData>?

        override val secondaryCellListEnd: List<Cell<CellIdentity, CellData>> = json["secondaryCellListEnd"]?.asJsonArray?.let {
            gson.fromJson<List<Cell<CellIdentity, CellData>>>(it, cellType)
        } ?: emptyList()
        /**
         * An absent lookup time reads as -1, so it differs from a measured 0 ms; absent server
         * info reads as an empty string.
         */
        override val dnsLookupTimeMillis: Long = json["dnsLookupTimeMillis"]?.asLong ?: -1L
        override val serverInfo: String = json["serverInfo"]?.asString ?: ""
    }

    companion object {
        /**
         * TypeToken captures the full generic list type at runtime, which a class literal cannot
         * express.
         */
        private val cellType: Type = object : TypeToken<List<Cell<CellIdentity, CellData>>>() {}.type

        private val gson: Gson by lazy {
            GsonFactory.create(
                listOf(
                    Cell::class.java,
                    StreamStats::class.java,
                    StreamError::class.java,
                )
            )
        }
    }
}
