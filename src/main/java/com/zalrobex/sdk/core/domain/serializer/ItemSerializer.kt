package com.zalrobex.sdk.core.domain.serializer

import com.google.gson.JsonDeserializer
import com.google.gson.JsonSerializer

/** A Gson converter that both writes and reads items of type T. */
interface ItemSerializer<T> : JsonSerializer<T>, JsonDeserializer<T>
