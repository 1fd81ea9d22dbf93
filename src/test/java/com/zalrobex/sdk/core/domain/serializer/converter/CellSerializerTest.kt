package com.zalrobex.sdk.core.domain.serializer.converter

import com.zalrobex.weplansdk.CellSource
import com.zalrobex.weplansdk.GsmCellIdentity
import com.zalrobex.weplansdk.GsonFactory
import com.zalrobex.weplansdk.LteCellIdentity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CellSerializerTest {

    private val gson = GsonFactory.create(listOf(GsmCellIdentity::class.java, LteCellIdentity::class.java))

    @Test
    fun lteIdentityRoundTripKeepsBandsAndOperator() {
        val json = """{"source":1,"ci":123456,"mcc":214,"mnc":7,"pci":301,"tac":2801,"earfcn":1850,
            "bandwidth":20000,"bands":[3,20],"operatorNameShort":"Op"}"""
        val identity = gson.fromJson(json, LteCellIdentity::class.java)
        val back = gson.fromJson(gson.toJson(identity, LteCellIdentity::class.java), LteCellIdentity::class.java)

        assertEquals(CellSource.CellInfo, back.source)
        assertEquals(123456, back.ci)
        assertEquals(listOf(3, 20), back.bands)
        assertEquals("Op", back.operatorNameShort)
        assertNull(back.operatorNameLong)
    }

    @Test
    fun gsmIdentityWithUnknownCidLeavesOutLocationFields() {
        val json = """{"source":2,"mcc":214,"mnc":1,"lac":100,"arfcn":50,"bsic":3}"""
        val identity = gson.fromJson(json, GsmCellIdentity::class.java)
        val written = gson.toJsonTree(identity, GsmCellIdentity::class.java).asJsonObject

        assertEquals(Int.MAX_VALUE, identity.cid)
        assertEquals(false, written.has("lac"))
        assertEquals(false, written.has("arfcn"))
        assertEquals(214, written["mcc"].asInt)
    }
}
