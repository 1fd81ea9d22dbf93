package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of a Facebook (Audience Network) interstitial, shown in the Audience Network activity. */
class FacebookAdHolder(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.FACEBOOK, AdFormat.INTERSTITIAL, listOf("com.facebook.ads.AudienceNetworkActivity"))
