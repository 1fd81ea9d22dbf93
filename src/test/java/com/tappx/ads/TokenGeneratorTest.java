/*
 * Checks that TokenGenerator.createToken wraps "product:seconds" in two rounds, each being three
 * leading characters followed by Base64. Undoing both rounds must give back the product and a Unix
 * time in seconds taken during the call.
 */
package com.tappx.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenGeneratorTest {

    /**
     * Drops the first three characters, then Base64-decodes the rest.
     */
    private static String unwrap(String round) {
        return new String(Base64.decode(round.substring(3), Base64.DEFAULT));
    }

    @Test
    public void tokenIsProductAndSecondsInTwoSaltedRounds() {
        long before = System.currentTimeMillis() / 1000;
        String token = new TokenGenerator().createToken("p1");
        long after = System.currentTimeMillis() / 1000;

        String[] parts = unwrap(unwrap(token)).split(":");
        assertEquals("p1", parts[0]);
        long seconds = Long.parseLong(parts[1]);
        // before and after bound the token's time, both truncated to whole seconds the same way.
        assertTrue(seconds >= before && seconds <= after);
    }
}
