/*
 * Checked exception that carries only a message describing why a server answer could not be read.
 */
package com.tappx.ads;

/**
 * A server answer that could not be read.
 */
public class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
