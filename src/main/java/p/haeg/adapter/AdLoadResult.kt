package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of a Mintegral interstitial (plain or video) ad, for which no wrapper exists. */
class AdLoadResult(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.MINTEGRAL, AdFormat.INTERSTITIAL)
