/*
 * Checks that setCommonInfo on a syncable entity copies the subscription id, the date and the SIM
 * status. It also checks that the SIM status survives being stored and read back as JSON.
 */
package com.zalrobex.sdk.core.repository.sqlite.sdk.model

import com.zalrobex.utils.date.WeplanDate
import com.zalrobex.weplansdk.Datable
import com.zalrobex.weplansdk.NetworkPreference
import com.zalrobex.weplansdk.SerializationMethod
import com.zalrobex.weplansdk.SimConnectionStatus
import com.zalrobex.weplansdk.SubscriptionType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncableEntityTest {

    /**
     * Minimal subclass whose setCustomData does nothing, so only the common info is under test.
     */
    private class Entity : SyncableEntity<Datable>() {
        override var serializationMethod: SerializationMethod? = null
        override fun setCustomData(syncableInfo: Datable) {}
    }

    @Test
    fun commonInfoKeepsTheLocalDateAndTheSimStatusThroughItsStoredJson() {
        // Overrides five SIM values and delegates the rest, including preferredNetwork, to
        // SimConnectionStatus.Unknown.
        val sim = object : SimConnectionStatus by SimConnectionStatus.Unknown {
            override fun getSubscriptionType() = SubscriptionType.LocalSim
            override fun getSimOperatorName() = "Op"
            override fun getSimOperator() = "21407"
            override fun getNetworkOperatorName() = "Op"
            override fun getNetworkOperator() = "21407"
        }
        val entity = Entity()
        entity.setCommonInfo(3, object : Datable {
            override val date = WeplanDate(5000L, "UTC")
            override val simConnectionStatus = sim
        })

        assertEquals(3, entity.subscriptionId)
        assertEquals(5000L, entity.date.millis)
        // The date keeps its 5000 ms but takes the device's default time zone instead of the UTC
        // it was given.
        assertEquals(java.util.TimeZone.getDefault().id, entity.date.timezone)
        assertEquals("21407", entity.simConnectionStatus.simOperator)
        assertEquals(SubscriptionType.LocalSim, entity.simConnectionStatus.subscriptionType)
        // preferredNetwork was not overridden, so it comes back as Unknown.
        assertEquals(NetworkPreference.Unknown, entity.simConnectionStatus.preferredNetwork)
        // An entity that was never given common info reports the unknown SIM status.
        assertEquals(SimConnectionStatus.Unknown, Entity().simConnectionStatus)
    }
}
