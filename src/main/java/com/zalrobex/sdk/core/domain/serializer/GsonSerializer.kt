/*
 * Serializes and parses one class with Gson, using only fields marked @Expose and a custom adapter
 * for the class when SerializerProvider supplies one. The Gson instance is built on first use and
 * reused by all four methods.
 */
package com.zalrobex.sdk.core.domain.serializer

import com.zalrobex.utils.logger.Logger
import com.zalrobex.weplansdk.Serializer
import com.zalrobex.weplansdk.SerializerProvider
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

class GsonSerializer<T>(private val clazz: Class<T>): Serializer<T> {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single Gson.
     */
    private val gsonLazy = lazy {
        GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .run {
                // With no adapter the builder is returned unchanged; a hierarchy adapter also
                // applies to subclasses of clazz.
                val hierarchyAdapter = SerializerProvider.getSerializer(clazz) ?: return@run this
                registerTypeHierarchyAdapter(clazz, hierarchyAdapter)
            }.create()
    }

    override fun deserialize(value: String): T {
        return gson.fromJson(value, clazz)
    }

    /**
     * Unlike deserialize, parse failures here are logged and yield an empty list instead of
     * propagating.
     */
    override fun deserializeList(value: String, t: TypeToken<MutableList<T>>): MutableList<T> {
        return try {
            gson.fromJson(value, t.type)
        } catch (e: Exception) {
            Logger.Log.error(e, "Error deserializing ${object : TypeToken<List<T>>() {}.type}")
            mutableListOf()
        }
    }

    private val gson: Gson get() {
        return gsonLazy.value
    }

    override fun serialize(src: T): String {
        return gson.toJson(src, clazz)
    }

    override fun serializeList(src: List<T>, t: TypeToken<MutableList<T>>): String {
        return gson.toJson(src, t.type)
    }

}
