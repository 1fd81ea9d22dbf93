package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of an AdMob interstitial, shown in the Google Mobile Ads activity. */
class AdMobInterstitialHandler(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.ADMOB, AdFormat.INTERSTITIAL, listOf("com.google.android.gms.ads.AdActivity"))
