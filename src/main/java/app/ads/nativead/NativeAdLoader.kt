/*
 * Defines the contract for a network-specific native ad loader, which builds an ad view and emits
 * its root view group at most once.
 */
package app.ads.nativead

import io.reactivex.Maybe
import adviews.NativeViewInflater
import android.content.Context
import android.view.ViewGroup
import ads.AdCallback

abstract class NativeAdLoader {
    abstract fun createNativeAd(context: Context, debug: Boolean?, viewInflater: NativeViewInflater, paidEventListener: AdCallback): Maybe<RootViewHolder>

    class RootViewHolder(val nativeRootView: ViewGroup)
}
