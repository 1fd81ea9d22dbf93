package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of a GAM rewarded ad, shown in the Google Mobile Ads activity. */
class GamRewardedAdLoader(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.GAM, AdFormat.REWARDED, listOf("com.google.android.gms.ads.AdActivity"))
