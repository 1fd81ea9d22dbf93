/*
 * Keeps the creative id read by the last loadData that passed the class check, for getCreativeId,
 * while getData always answers null.
 */
package p.haeg.adapter

import io.bidmachine.BidMachineAd
import java.lang.ref.WeakReference

/**
 * Reads the creative id of a BidMachine native ad from its auction result.
 */
class NativeExtractor : AdExtractor<Any>() {
    private var creativeId: String = ""

    override fun getData(): Nothing? = null

    override fun loadData(adView: WeakReference<Any>) {
        if (!ClassChecker.isClassAvailable("io.bidmachine.BidMachineAd")) return
        // A cleared reference, an object of another type or a missing auction result all give an
        // empty id.
        creativeId = (adView.get() as? BidMachineAd<*, *, *, *, *, *>)?.auctionResult?.creativeId ?: ""
    }

    override fun getCreativeId(): String = creativeId
}
