// Stand-in for the InMobi SDK's native ad (not served here): it never loads an ad.
package com.inmobi.ads;

/**
 * Empty here; the real native ad loads and renders content.
 */
public class InMobiNative {
}
