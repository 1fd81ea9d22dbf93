/*
 * Holder type whose nested UrlListener receives no-fill and load-finished signals.
 */
package com.tappx.ads;

/**
 * Navigation of ad URLs.
 */
public class UrlNavigator {

    /**
     * Told what a tappx: URL asked for.
     */
    public interface UrlListener {
        void onNoFill();

        void onLoadFinished();
    }
}
