// Stand-in for the Mintegral SDK's reward info (not served here): only passed on to listeners.
package com.mbridge.msdk.out;

/**
 * Empty here; the real info says whether and what was rewarded.
 */
public class RewardInfo {
}
