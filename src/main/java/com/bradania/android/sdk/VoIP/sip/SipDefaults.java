/*
 * Static SIP helpers: a default codec number and a random-string generator over a 36-character
 * alphabet.
 */
package com.bradania.android.sdk.VoIP.sip;

import java.util.Random;

/**
 * Defaults of the SIP/RTP call test.
 */
public final class SipDefaults {
    /** RTP payload number of the default codec (G.723). */
    public static final int DEFAULT_PAYLOAD_CODEC = 4;

    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    private SipDefaults() {
    }

    /**
     * A random lower-case alphanumeric string of minLength to maxLength characters.
     */
    public static String randomString(int minLength, int maxLength) {
        // Both bounds are inclusive: 16 and 24 give one of 24 − 16 + 1 = 9 lengths. A maxLength
        // below minLength makes nextInt throw IllegalArgumentException.
        int length = minLength + RANDOM.nextInt(maxLength - minLength + 1);
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return sb.toString();
    }
}
