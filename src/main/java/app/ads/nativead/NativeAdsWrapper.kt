package app.ads.nativead

import io.reactivex.Maybe as j_2
import io.reactivex.Observable as o_2
import adviews.NativeViewInflater
import android.content.Context
import app.network.factory.NativeAdsFactory
import ads.AdCallback
import timber.log.Timber as a_2

internal class NativeAdsWrapper(private val nativeAdsFactory: NativeAdsFactory, private val paidEventListener: AdCallback) {

    // Tries each ad network in order and emits the first native ad that loads
    fun loadNativeAd(context: Context, debug: Boolean?, viewInflater: NativeViewInflater): j_2<NativeAdLoader.RootViewHolder> {
        // The network ids are tried strictly in the order the factory returns them; the result
        // ends up empty if no network produces an ad.
        return o_2.fromIterable(nativeAdsFactory.networksOrder)
                .concatMap { networkId ->
                    try {
                        // A loader that finishes without an ad, fails, or throws turns into an
                        // empty source, so the chain continues with the next network id.
                        nativeAdsFactory.createAdapter(networkId).createNativeAd(context, debug, viewInflater, paidEventListener).toObservable().onErrorResumeNext(o_2.empty())
                    } catch (e: Exception) {
                        a_2.tag("NativeWrapper").e("Error while loading native from " + networkId)
                        o_2.empty()
                    }
                }.firstElement()
    }
}
