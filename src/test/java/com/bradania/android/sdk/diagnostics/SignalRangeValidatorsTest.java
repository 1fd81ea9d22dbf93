/*
 * Checks the signal range helpers. Each one returns the value, or a converted dBm, when the input
 * lies in the valid range, and null otherwise. No Android class is used, so plain JUnit runs this
 * without Robolectric.
 */
package com.bradania.android.sdk.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bradania.android.sdk.diagnostics.SignalRangeValidators.CellSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.GsmSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.LteSignalRanges;
import com.bradania.android.sdk.diagnostics.SignalRangeValidators.SignalStrengthRanges;

import org.junit.Test;

public class SignalRangeValidatorsTest {

    @Test
    public void boundsAreInclusiveAndOutsideGivesNull() {
        // Both ends of the RSRP range, -140 and -44, are accepted, and one below the low end is
        // not.
        assertEquals(Integer.valueOf(-140), CellSignalRanges.validRsrp(-140));
        assertEquals(Integer.valueOf(-44), CellSignalRanges.validRsrp(-44));
        assertNull(CellSignalRanges.validRsrp(-141));
        assertNull(CellSignalRanges.validRssnr(24));
        assertEquals(Integer.valueOf(40), CellSignalRanges.validPciRssnr(40));
        assertNull(LteSignalRanges.validCqi(16));
        assertNull(GsmSignalRanges.validBitErrorRate(8));
        assertNull(GsmSignalRanges.validTimingAdvance(220));
    }

    @Test
    public void asuConversionsMapTheValidRangeOnly() {
        // RSRP index i maps to i - 141 dBm: 0 gives -141 and 97 gives -44, while 98 lies past the
        // range.
        assertEquals(Integer.valueOf(-141), CellSignalRanges.rsrpIndexToDbm(0));
        assertEquals(Integer.valueOf(-44), CellSignalRanges.rsrpIndexToDbm(97));
        assertNull(CellSignalRanges.rsrpIndexToDbm(98));
        // GSM ASU a maps to 2a - 113 dBm: 0 gives -113 and 31 gives 62 - 113 = -51. The value 99
        // gives null.
        assertEquals(Integer.valueOf(-113), GsmSignalRanges.asuToDbm(0));
        assertEquals(Integer.valueOf(-51), GsmSignalRanges.asuToDbm(31));
        assertNull(GsmSignalRanges.asuToDbm(99));
        // This mapping differs from the GSM one: 50 gives -65.
        assertEquals(Integer.valueOf(-65), SignalStrengthRanges.asuToDbm(50));
    }
}
