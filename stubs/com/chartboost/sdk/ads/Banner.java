// Stand-in for the Chartboost SDK's banner (not served here): the engine only looks for objects of
// this type inside an ad.
package com.chartboost.sdk.ads;

public class Banner implements Ad {
}
