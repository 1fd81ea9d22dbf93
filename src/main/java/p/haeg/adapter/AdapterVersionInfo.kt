/*
 * Holds, without change, the ad SDK an adapter serves, the adapter's version, the integrated
 * AppHarbr version and the supported AppHarbr version range.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk

class AdapterVersionInfo(
    adSdk: AdSdk,
    adapterVersion: String,
    integratedAppHarbrVersion: String,
    appHarbrVersionRange: String
) {
    val sdk: AdSdk = adSdk
    val adapterVersion: String = adapterVersion
    val integratedAppHarbrVersion: String = integratedAppHarbrVersion
    val appHarbrVersionRange: String = appHarbrVersionRange
}
