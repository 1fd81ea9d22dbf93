package app.ads.nativead

import Tb.j_2
import Tb.o_2
import adviews.NativeViewInflater
import android.content.Context
import nativeads.NativeAdsFactory
import ads.AdCallback
import ue.a_2

internal class NativeAdsWrapper(private val nativeAdsFactory: NativeAdsFactory, private val paidEventListener: AdCallback) {

    // Tries each ad network in order and emits the first native ad that loads
    fun loadNativeAd(context: Context, debug: Boolean?, viewInflater: NativeViewInflater): j_2<NativeAdLoader.RootViewHolder> {
        // The network ids are tried strictly in the order the factory returns them; the result
        // ends up empty if no network produces an ad.
        return o_2.D(nativeAdsFactory.networkIds())
                .h { networkId ->
                    try {
                        // A loader that finishes without an ad, fails, or throws turns into an
                        // empty source, so the chain continues with the next network id.
                        nativeAdsFactory.loaderFor(networkId).createNativeAd(context, debug, viewInflater, paidEventListener).A().I(o_2.s())
                    } catch (e: Exception) {
                        a_2.a.s("NativeWrapper").p("Error while loading native from " + networkId)
                        o_2.s()
                    }
                }.u()
    }
}
