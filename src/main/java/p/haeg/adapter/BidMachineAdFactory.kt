/*
 * Finds the BidMachineAd object inside mediator data, and returns null when that class is not on
 * the classpath so the BidMachineAd class is never touched without the library.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import io.bidmachine.BidMachineAd

internal object BidMachineAdFactory {

    fun createAdObject(
        adFormat: AdFormat,
        mediatorData: Any?
    ): Any? {
        return if (ClassChecker.isClassAvailable("io.bidmachine.BidMachineAd")) {

            (AdapterManager.getInstance().getAdapterObject(
                AdSdk.BID_MACHINE,
                adFormat
            ) as? JsonConfigParser).let {
                // A missing config, or one of another type, still runs the search, with a null md.
                AdObjectFactory.findObject(
                    InneractiveValue.BID_MACHINE_AD_OBJECT,
                    BidMachineAd::class.java,
                    mediatorData,
                    it?.objectConfig?.md
                )
            }
        } else {
            null
        }
    }
}
