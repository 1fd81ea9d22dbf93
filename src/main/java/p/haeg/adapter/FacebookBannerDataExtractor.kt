package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of a Facebook (Audience Network) banner, shown in place. */
class FacebookBannerDataExtractor(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.FACEBOOK, AdFormat.BANNER)
