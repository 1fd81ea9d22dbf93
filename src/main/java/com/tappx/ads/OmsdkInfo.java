/*
 * Holder type with no fields; its nested Provider lets callers refresh measurement state before
 * they build a request.
 */
package com.tappx.ads;

/**
 * State of the measurement SDK that goes with each request.
 */
public class OmsdkInfo {

    public interface Provider {
        /**
         * Brings the measurement state up to date before a request is built.
         */
        void refresh();
    }
}
