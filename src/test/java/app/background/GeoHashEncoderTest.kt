/*
 * Checks GeoHashEncoder.INSTANCE.encode against a known geohash and a midpoint case. It also
 * checks that encodeOrNull returns null for a latitude above 90 or a longitude below -180.
 */
package app.background

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class GeoHashEncoderTest {

    @Test
    fun encodesCoordinatesAsGeohash() {
        assertEquals("u4pruydqqvj", GeoHashEncoder.INSTANCE.encode(57.64911, 10.40744, 11))
        // Values on a midpoint go to the lower half.
        assertEquals("7zzz", GeoHashEncoder.INSTANCE.encode(0.0, 0.0, 4))
    }

    @Test
    fun outOfRangeCoordinatesGiveNull() {
        assertNull(GeoHashEncoder.INSTANCE.encodeOrNull(91.0, 0.0, 8))
        assertNull(GeoHashEncoder.INSTANCE.encodeOrNull(0.0, -180.5, 8))
    }
}
