// Stand-in for Google Mobile Ads' reward item (not served here): only passed on to listeners.
package com.google.android.gms.ads.rewarded;

/**
 * Has no getAmount or getType here, unlike Google Mobile Ads.
 */
public interface RewardItem {
}
