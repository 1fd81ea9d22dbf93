/*
 * Pairs the app's importance with the SDK's importance, and converts to and from JSON through one
 * Gson-made serializer. Unknown is the shared instance for which isEmpty is true.
 */
package com.zalrobex.weplansdk

interface ProcessStatusInfo {
    val appImportance: Importance
    val sdkImportance: Importance

    /** True when neither importance is known. */
    fun isEmpty(): Boolean = appImportance == Importance.UNKNOWN && sdkImportance == Importance.UNKNOWN

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        // Built once on first use, then shared by toJsonString and deserialize.
        private val serializer: Serializer<ProcessStatusInfo> by lazy { GsonFactory.serializer(ProcessStatusInfo::class.java) }

        /** Neither importance known. */
        val Unknown: ProcessStatusInfo = object : ProcessStatusInfo {
            override val appImportance: Importance = Importance.UNKNOWN
            override val sdkImportance: Importance = Importance.UNKNOWN
        }

        fun deserialize(json: String): ProcessStatusInfo? = serializer.deserialize(json)
    }
}
