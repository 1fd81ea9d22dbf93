// Stand-in for Mintegral's AdMob custom rewarded video adapter (not served here): only the type
// the engine looks for inside a mediated ad.
package com.mbrg.adapter.custom.rewardbetaadapter;

public class AdmobNewRewardVideoAdapter {
}
