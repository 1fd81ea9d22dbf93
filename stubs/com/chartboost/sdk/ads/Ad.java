// Stand-in for the Chartboost SDK's ad type com.chartboost.sdk.ads.Ad (not served here): the
// engine only looks for objects of this type inside an ad.
package com.chartboost.sdk.ads;

public interface Ad {
}
