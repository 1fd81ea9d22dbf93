// Stand-in for the Mintegral SDK's ad unit ids (not served here): only passed on to listeners.
package com.mbridge.msdk.out;

/**
 * Empty here; the real ids carry the placement and unit ids.
 */
public class MBridgeIds {
}
