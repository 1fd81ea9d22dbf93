// Stand-in for the Moloco SDK (not served here): a full-screen ad; nothing ever loads one.
package com.moloco.sdk.publisher;

/**
 * Declares nothing; the real Moloco ad has load and show calls.
 */
public interface FullscreenAd {
}
