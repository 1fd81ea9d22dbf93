/*
 * Ties one Yandex ad to a format-specific extractor; release runs the base class first, then the
 * mediator data, then the extractor's data.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Wrapper of one loaded Yandex ad: it holds the ad weakly, has the format's extractor read the
 * ad's data once the ad has loaded, and clears both with the ad.
 */
class YandexMediatedAd(
    adObject: Any?,
    val adFormat: AdFormat,
    private val mediatorExtraData: MediatorExtraData,
    private val adExtractor: AdExtractor<*>,
) : BaseAdWrapper(), AdController {

    init {
        adRef = WeakReference(adObject)
    }

    override fun onAdLoaded(adObject: Any?) {
        // The argument isn't read; loading uses the wrapper's own adObject and does nothing when
        // that is null.
        this.adObject?.let { adExtractor.loadData(WeakReference(it)) }
    }

    override fun releaseResources() {
        super.releaseResources()
        mediatorExtraData.release()
        adExtractor.clearData()
    }
}
