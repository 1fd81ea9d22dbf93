/*
 * Keeps the very reference passed to loadData and reads the ad through it in getData.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/**
 * The data of an ad whose network exposes nothing to read: it holds the loaded ad object weakly,
 * for the mediator [mediatorSdk] it came through.
 */
class ReferenceHolder(val mediatorSdk: AdSdk) : AdExtractor<Any>() {

    private var adRef: WeakReference<Any>? = null

    override fun getData(): Any? = adRef?.get()

    override fun loadData(contextRef: WeakReference<Any>) {
        adRef = contextRef
    }

    override fun clearData() {
        adRef = null
    }

    override fun release() {
        // This is the caller's own reference object, so clearing it also empties it for anyone
        // else holding it.
        adRef?.clear()
        adRef = null
    }
}
