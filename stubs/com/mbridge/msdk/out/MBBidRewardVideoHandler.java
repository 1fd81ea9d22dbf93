// Stand-in for the Mintegral SDK's bid rewarded video handler (not served here): only the type the
// engine looks for inside a mediated ad.
package com.mbridge.msdk.out;

/**
 * Empty here; the real handler loads bidded rewarded videos.
 */
public class MBBidRewardVideoHandler {
}
