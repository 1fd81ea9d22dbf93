/*
 * Sink for TrackingEvent2 objects bound for the server.
 */
package com.tappx.ads;

/**
 * Sends tracking events to the server.
 */
public interface EventDispatcher {
    void dispatch(TrackingEvent2 event);
}
