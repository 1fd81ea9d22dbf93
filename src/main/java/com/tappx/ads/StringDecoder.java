/*
 * Identity function: decode returns its argument unchanged, including null.
 */
package com.tappx.ads;

/**
 * Entry point for the SDK's hidden request parameter names. The names stay hidden: no decoding is
 * done here, the value is handed back as given.
 */
public class StringDecoder {
    public static String decode(String value) {
        return value;
    }
}
