/*
 * Loads one native ad by asking each network in the factory's order for an ad and keeping the
 * first one that arrives. A network is skipped when its adapter throws while building the request
 * or when its ad stream errors.
 */
package app.ads.nativead

import io.reactivex.Maybe
import io.reactivex.Observable
import adviews.NativeViewInflater
import android.content.Context
import app.network.factory.NativeAdsFactory
import ads.AdCallback
import timber.log.Timber

internal class NativeAdsWrapper(private val nativeAdsFactory: NativeAdsFactory, private val paidEventListener: AdCallback) {

    // Tries each ad network in order and emits the first native ad that loads
    fun loadNativeAd(context: Context, debug: Boolean?, viewInflater: NativeViewInflater): Maybe<NativeAdLoader.RootViewHolder> {
        return Observable.fromIterable(nativeAdsFactory.networksOrder)
                .concatMap { networkId ->
                    try {
                        nativeAdsFactory.createAdapter(networkId).createNativeAd(context, debug, viewInflater, paidEventListener).toObservable().onErrorResumeNext(Observable.empty())
                    } catch (e: Exception) {
                        Timber.tag("NativeWrapper").e("Error while loading native from " + networkId)
                        Observable.empty()
                    }
                }.firstElement()
    }
}
