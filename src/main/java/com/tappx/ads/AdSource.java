package com.tappx.ads;

/**
 * Where an ad request is sent.
 */
public interface AdSource {
}
