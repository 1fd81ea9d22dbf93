package com.appharbr.sdk.engine.adnetworks.inappbidding;

/**
 * The in-app bidding source an ad came through.
 */
public class InAppBidding {
}
