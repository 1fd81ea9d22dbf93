/*
 * Caches an ad view, a mediated ad and ad data, and builds each one lazily through the abstract
 * factory methods. The first read of weakRef runs createAdObject. If that result is non-null, it
 * becomes the params' adView before being weakly wrapped.
 */
package p.haeg.adapter

import java.lang.ref.WeakReference

abstract class AdObjectHolder {
    private var adObject: MediatedAd? = null
    private var adData: AdDataPair? = null

    val weakRef: WeakReference<Any?> by lazy {
        createAdObject()?.let { getAdNetworkParams().setAdView(it) }
        WeakReference(getAdNetworkParams().adView)
    }

    abstract fun getAdNetworkParams(): AdNetworkParams
    protected abstract fun createMediatedAd(): MediatedAd?
    protected abstract fun createAdData(): AdDataPair?
    protected abstract fun createAdObject(): Any?

    fun getMediatedAd(): MediatedAd? {
        if (adObject == null) {
            // Forces the lazy weakRef first, so the params' adView is already replaced when
            // createMediatedAd reads it.
            getOrCreateAdView()
            adObject = createMediatedAd()
        }

        return adObject
    }

    fun getOrCreateAdView(): Any {
        // Never returns null: a fresh placeholder Any comes back once the view is collected or
        // release has cleared the reference.
        return weakRef.get() ?: Any()
    }

    fun getAdData(): AdDataPair? {
        if (adData == null) {
            getOrCreateAdView()
            adData = createAdData()
        }

        return adData
    }

    fun release() {
        weakRef.clear()
        getMediatedAd()?.releaseResources()
        setMediatedAd(null)
        setAdData(null)
    }

    fun setMediatedAd(mediatedAd: MediatedAd?) {
        this.adObject = mediatedAd
    }

    fun setAdData(adData: AdDataPair?) {
        this.adData = adData
    }
}
