/*
 * Produces a token from a product ID and the current time in seconds. Each of two passes
 * Base64-encodes the input and prefixes three random alphanumeric characters. Example:
 * "p1:<seconds>" is encoded and prefixed, then that whole string is encoded and prefixed again.
 */
package com.tappx.ads;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class TokenGenerator {
    /**
     * Each level encodes and prefixes the value, then recurses on the result with times-1; a times
     * value of 1 or less does a single pass. An empty value, or an encoding that fails, stays
     * empty, so no prefix is added and later passes keep it empty.
     */
    private String encodeTimes(String value, int times) {
        String encoded = "";

        if(!"".equals(value)) {
            encoded = base64Encode(value);
            if(!"".equals(encoded)) {
                encoded = (randomString(3) + encoded);
            }
        }

        if( times > 1 ) {
            return encodeTimes(encoded, times-1);
        }
        else {
            return encoded;
        }
    }

    public static String base64Encode(String str) {
        String encoded = "";
        try {
            // Base64.DEFAULT wraps long output and ends it with a newline, so tokens contain
            // newline characters.
            encoded = Base64.encodeToString(str.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    public static String randomString(int n) {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder result = new StringBuilder();
        for(int i = 0; i < n; ++i)
            result.append(alphabet.charAt((int)(Math.random() * alphabet.length())));
        return result.toString();
    }


    public String createToken(String productId) {
        // The time is in seconds since the epoch, not milliseconds.
        return encodeTimes(productId + ":" + (System.currentTimeMillis() / 1000), 2);
    }
}
