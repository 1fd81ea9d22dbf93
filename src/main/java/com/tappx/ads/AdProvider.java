/*
 * Supplies the InnerAd instances that loaders wrap.
 */
package com.tappx.ads;

/**
 * Creates the full-screen ads that loaders wrap.
 */
public interface AdProvider {
    InnerAd createAd();
}
