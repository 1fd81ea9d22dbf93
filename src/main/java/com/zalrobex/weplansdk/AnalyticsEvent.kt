/*
 * Analytics event model: a named event with a date and a list of typed params, where each param
 * records its ParamType so the kind of its value can be stored beside it.
 */
package com.zalrobex.weplansdk

import com.zalrobex.utils.date.WeplanDate

/** One analytics event: its name, its params and when it happened. */
interface AnalyticsEvent {
    val name: String
    val params: List<EventParam<Any>>
    val date: WeplanDate
}

/** The kind of value an event param holds, under the name it is stored with. */
enum class ParamType(val value: String) {
    StringValue("string"), LongValue("long"), Unknown("unknown");

    companion object {
        /**
         * Unmatched names give Unknown; fromString("long") gives LongValue.
         */
        fun fromString(value: String): ParamType = values().firstOrNull { it.value == value } ?: Unknown
    }
}

/** A named value attached to an analytics event. */
sealed class EventParam<T>(val key: String, val value: T, val type: ParamType) {
    /**
     * Each subclass fixes its ParamType, so the type and the kind of value always agree.
     */
    class StringParam(key: String, value: String) : EventParam<String>(key, value, ParamType.StringValue)
    class LongParam(key: String, value: Long) : EventParam<Long>(key, value, ParamType.LongValue)
}
