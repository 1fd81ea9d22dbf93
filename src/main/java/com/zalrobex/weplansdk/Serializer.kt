package com.zalrobex.weplansdk

import com.google.gson.reflect.TypeToken

/** Turns items of type T into JSON text and back. */
interface Serializer<T> {
    fun serialize(src: T): String
    fun deserialize(value: String): T
    fun serializeList(src: List<T>, t: TypeToken<MutableList<T>>): String
    fun deserializeList(value: String, t: TypeToken<MutableList<T>>): MutableList<T>
}
