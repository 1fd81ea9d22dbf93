/*
 * Records one web page test: the URL, the viewport size, the settings used and optional timing,
 * timing deltas, throughput and error. It converts to and from JSON through a lazily built Gson
 * serializer, and Default stands for a test with nothing analysed.
 */
package com.zalrobex.weplansdk

interface WebAnalysis {
    val url: String
    val width: Int
    val height: Int
    val settings: WebAnalysisSettings
    /**
     * The four result parts are nullable, and Default leaves all of them null, so readers must
     * check each one before use.
     */
    val timing: WebTiming?
    val timingDelta: WebTimingDelta?
    val throughput: WebThroughput?
    val error: WebError?

    fun toJsonString(): String = serializer.serialize(this)

    companion object {
        private val serializer: Serializer<WebAnalysis> by lazy { GsonFactory.serializer(WebAnalysis::class.java) }

        fun fromJson(json: String): WebAnalysis? = serializer.deserialize(json)
    }

    /** Nothing analysed: no url, no size, default settings and no results. */
    object Default : WebAnalysis {
        override val url: String = ""
        override val width: Int = 0
        override val height: Int = 0
        override val settings: WebAnalysisSettings = WebAnalysisSettings.Default
        override val timing: WebTiming? = null
        override val timingDelta: WebTimingDelta? = null
        override val throughput: WebThroughput? = null
        override val error: WebError? = null
    }
}
