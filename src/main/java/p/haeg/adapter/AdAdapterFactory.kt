/*
 * Implementations return null, not throw, for params they do not cover.
 */
package p.haeg.adapter

/**
 * Makes the engine's handler for one ad from its params; null when this factory has none for it.
 */
interface AdAdapterFactory {
    fun createAdapter(adNetworkParams: AdNetworkParams): MediatedAd?
}
