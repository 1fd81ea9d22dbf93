// Stand-in for the Vungle SDK's base ad type com.vungle.ads.BaseAd (not served here): the engine
// only looks for objects of this type inside an ad.
package com.vungle.ads;

public abstract class BaseAd {
}
