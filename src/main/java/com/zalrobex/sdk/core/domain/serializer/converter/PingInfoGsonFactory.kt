/*
 * Supplies, as a callable function value, the Gson that GsonFactory.create builds for the
 * SpeedTestPingStats packet, latency, jitter and record types. The type list is rebuilt on every
 * invoke.
 */
package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.SpeedTestPingStats
import com.google.gson.Gson

internal class PingInfoGsonFactory : () -> Gson {

    override fun invoke(): Gson {

        return GsonFactory.create(
            listOf(
                SpeedTestPingStats.Ping.Packet::class.java,
                SpeedTestPingStats.Ping.Latency::class.java,
                SpeedTestPingStats.Ping.Jitter::class.java,
                SpeedTestPingStats.Record::class.java
            )
        )
    }


}
