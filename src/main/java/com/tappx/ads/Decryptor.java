/*
 * Pass-through for string values: decrypt returns its argument unchanged.
 */
package com.tappx.ads;

/**
 * Entry point for the SDK's hidden strings. The strings stay hidden: no decoding is done here,
 * the value is handed back as given.
 */
public class Decryptor {
    public static String decrypt(String value) {
        return value;
    }
}
