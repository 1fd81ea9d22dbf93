/*
 * Immutable failure reason holding one ErrorType: network, server or parse.
 */
package com.tappx.ads;

/**
 * Why a request failed.
 */
public class ErrorInfo {
    private final ErrorType type;

    public enum ErrorType {
        NETWORK_ERROR,
        SERVER_ERROR,
        PARSE_ERROR
    }

    public ErrorInfo(ErrorType type) {
        this.type = type;
    }

    public ErrorType getType() {
        return type;
    }
}
