package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of an AppLovin banner, shown in place. */
class AppLovinBannerAdapter(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.APPLOVIN, AdFormat.BANNER)
