/*
 * One HTTP exchange per call, bounded by the given timeout.
 */
package com.tappx.ads;

import java.io.IOException;

/**
 * Performs one HTTP exchange.
 */
public interface HttpStack {
    Response performRequest(Request request, int timeoutMs) throws IOException;
}
