/*
 * The latency and jitter use SpeedTestPingStats' types, and the run's count and success totals sit
 * next to them.
 */
package com.zalrobex.weplansdk

import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Jitter
import com.zalrobex.weplansdk.SpeedTestPingStats.Ping.Latency

/** Summary of a speed test's ping run. */
interface PingResult {
    val latency: Latency
    val jitter: Jitter
    val count: Int
    val success: Int
}
