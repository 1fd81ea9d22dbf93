package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of an InMobi rewarded ad, for which no wrapper exists. */
class InMobiAdLoader(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.INMOBI, AdFormat.REWARDED)
