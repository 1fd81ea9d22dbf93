package com.zalrobex.weplansdk

interface WebAnalysis {
    val url: String
    val width: Int
    val height: Int
    val settings: WebAnalysisSettings
    val timing: WebTiming?
    val timingDelta: WebTimingDelta?
    val throughput: WebThroughput?
    val error: WebError?
}
