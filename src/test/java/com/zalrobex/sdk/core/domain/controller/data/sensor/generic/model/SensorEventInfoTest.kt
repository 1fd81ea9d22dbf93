/*
 * Round-trips a stored list of sensor events through SensorEventInfo, where the key names mark
 * validity. An event written with timestampMillis and elapsedTimeMillis reads as valid, and one
 * written with timestamp and elapsedTime reads as invalid. Serialization writes each event back in
 * its own form.
 */
package com.zalrobex.sdk.core.domain.controller.data.sensor.generic.model

import com.google.gson.JsonParser
import com.zalrobex.weplansdk.SensorType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SensorEventInfoTest {

    private val sensor = """{"fifoMaxEventCount":0,"fifoReservedEventCount":0,"maxDelay":0,"maximumRange":10.0,
        "minDelay":0,"name":"acc","power":0.5,"reportingMode":0,"resolution":0.1,"type":1,
        "typeName":"android.sensor.accelerometer","vendor":"v","version":1}"""

    @Test
    fun eventListRoundTripKeepsValidityInTheKeyNames() {
        val stored = """[{"timestampMillis":1000,"timezone":"UTC","elapsedTimeMillis":5,"accuracy":3,"sensor":$sensor,"values":[1.0,2.5]},
            {"timestamp":2000,"timezone":"UTC","elapsedTime":7,"accuracy":1,"sensor":$sensor,"values":[]}]"""

        // Deserialize, serialize, then deserialize again, so the checks see what survives a full
        // write.
        val events = SensorEventInfo.deserialize(SensorEventInfo.serialize(SensorEventInfo.deserialize(stored)))
        val written = JsonParser.parseString(SensorEventInfo.serialize(events)).asJsonArray

        assertTrue(events[0].isValid)
        assertEquals(1000L, events[0].date.millis)
        // JSON numbers are read back as floats in order; the second event's empty array is also
        // accepted.
        assertEquals(listOf(1.0f, 2.5f), events[0].values)
        // type 1 in the embedded sensor JSON maps to ACCELEROMETER.
        assertEquals(SensorType.ACCELEROMETER, events[0].sensorType.type)
        assertFalse(events[1].isValid)
        // The invalid event's elapsedTime value 7 still reads back as timeMillis.
        assertEquals(7L, events[1].timeMillis)
        // The invalid event is written back with the old key names, not the ...Millis ones.
        assertTrue(written[1].asJsonObject.has("elapsedTime"))
        assertFalse(written[1].asJsonObject.has("timestampMillis"))
    }
}
