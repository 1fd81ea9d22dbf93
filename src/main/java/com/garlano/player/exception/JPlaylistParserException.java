/*
 * Signals that playlist content could not be parsed, carrying only a message.
 */
package com.garlano.player.exception;

/**
 * A playlist whose content cannot be read as any known playlist format.
 */
public class JPlaylistParserException extends Exception {

    public JPlaylistParserException(String message) {
        super(message);
    }
}
