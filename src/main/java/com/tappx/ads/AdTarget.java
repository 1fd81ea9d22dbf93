package com.tappx.ads;

/**
 * Whom an ad request targets.
 */
public interface AdTarget {
}
