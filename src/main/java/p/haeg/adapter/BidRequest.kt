/*
 * Implementers bind a weakly held ad and then return its data; release does nothing unless
 * overridden.
 */
package p.haeg.adapter

import java.lang.ref.WeakReference

/**
 * Reads the bid behind one ad out of its ad object (bindAdView) and hands its data back.
 */
interface BidRequest<T> {
    fun bindAdView(adView: WeakReference<T>)

    fun getData(): Any?

    fun release() {}
}
