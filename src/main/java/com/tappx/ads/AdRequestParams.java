package com.tappx.ads;

/**
 * What an ad request asks for.
 */
public interface AdRequestParams {
}
