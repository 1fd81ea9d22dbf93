package com.garlano.coreprovider.ads.networks.pubmatic

import com.pubmatic.sdk.common.OpenWrapSDK
import com.pubmatic.sdk.common.models.POBApplicationInfo
import java.net.URL

object PubmaticInitializer {

  fun init(appStoreURL: String) {
    // Registers the app store URL with the OpenWrap SDK
    val applicationInfo = POBApplicationInfo().apply {
      // URL throws MalformedURLException for a malformed appStoreURL, before setApplicationInfo
      // runs.
      setStoreURL(URL(appStoreURL))
    }
    OpenWrapSDK.setApplicationInfo(applicationInfo)
  }

  fun updateLegacyConsent(allowPersonalized: Boolean) {
    // Legacy consent is not forwarded to OpenWrapSDK.
  }

  fun updateGdprConsent(enforceGdpr: Boolean, tcString: String) {
    OpenWrapSDK.setGDPREnabled(enforceGdpr)
    // The TC string is only passed when GDPR is enforced.
    if (enforceGdpr) OpenWrapSDK.setGDPRConsent(tcString)
  }
}
