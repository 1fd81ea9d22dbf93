package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** Handler of a Yandex banner that is not an MRAID creative, shown in place. */
class YandexFallbackAdapter(adNetworkParams: AdNetworkParams) :
    NetworkAdHandler(adNetworkParams, AdSdk.YANDEX, AdFormat.BANNER)
