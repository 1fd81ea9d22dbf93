/*
 * Creates Gson instances and typed serializers for the SDK. create(classes) asks
 * SerializerProvider for a converter for each class and skips any class that has none. An empty
 * list therefore gives a plain Gson.
 */
package com.zalrobex.weplansdk

import com.zalrobex.sdk.core.domain.serializer.GsonSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * Builds Gson instances that carry the SDK converters registered in [SerializerProvider] for the
 * given classes (and their subtypes).
 */
object GsonFactory {

    fun create(classes: List<Class<*>> = emptyList()): Gson = GsonBuilder().apply {
        classes.forEach { clazz ->
            SerializerProvider.getSerializer(clazz)?.let { registerTypeHierarchyAdapter(clazz, it) }
        }
    }.create()

    fun create(block: GsonBuilder.() -> Unit): Gson = GsonBuilder().apply(block).create()

    fun <T> serializer(clazz: Class<T>): Serializer<T> = GsonSerializer(clazz)

    /**
     * Same as serializer, with the class taken from the type argument.
     */
    inline fun <reified T> getSerializer(): Serializer<T> = GsonSerializer(T::class.java)
}
