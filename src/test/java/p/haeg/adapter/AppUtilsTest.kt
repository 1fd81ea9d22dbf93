package p.haeg.adapter

import org.junit.Assert.assertEquals
import org.junit.Test

class AppUtilsTest {

    @Test
    fun standardDeviationDividesBySampleCount() {
        // Mean 5, squared deviations 25 + 25: population standard deviation sqrt(50 / 2) = 5.
        assertEquals(5L, AppUtils.standardDeviation(listOf(0L, 10L)))
    }
}
