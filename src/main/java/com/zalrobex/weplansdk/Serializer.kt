/*
 * JSON conversion contract for one item type. The list variants need a Gson TypeToken, because a
 * list's element type is erased at runtime.
 */
package com.zalrobex.weplansdk

import com.google.gson.reflect.TypeToken

/** Turns items of type T into JSON text and back. */
interface Serializer<T> {
    fun serialize(src: T): String
    fun deserialize(value: String): T
    fun serializeList(src: List<T>, t: TypeToken<MutableList<T>>): String
    fun deserializeList(value: String, t: TypeToken<MutableList<T>>): MutableList<T>

    /** A list written with the caller's own list token. */
    @Suppress("UNCHECKED_CAST")
    fun serialize(src: List<T>, t: TypeToken<*>): String = serializeList(src, t as TypeToken<MutableList<T>>)

    /** A list read with the caller's own list token. */
    @Suppress("UNCHECKED_CAST")
    fun deserialize(value: String, t: TypeToken<*>): List<T> = deserializeList(value, t as TypeToken<MutableList<T>>)
}
