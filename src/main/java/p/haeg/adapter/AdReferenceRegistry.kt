/*
 * Registers ads per format under identity-based keys and answers their verdicts. A reference keeps
 * a stored result, but once a lifecycle is attached, that lifecycle's result is used instead.
 * Removing an entry releases its lifecycle.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.ConcurrentHashMap

/**
 * One registered ad: its key, its format and the verdict it has so far, which the adapter
 * verifying it gives once there is one.
 */
class AdReference(val key: String, val adFormat: AdFormat) {
    @Volatile
    var adResult: AdResult = AdResult(AdStateResult.UNKNOWN)

    @Volatile
    var lifecycle: AdLifecycle? = null

    fun result(): AdResult = lifecycle?.adResultStatus ?: adResult
}

/**
 * The ads the engine was handed, per format and key. An ad object is found under the key of its
 * identity; a banner view under that of the view.
 */
class AdReferenceRegistry<T : AdReference> {
    private val references = ConcurrentHashMap<AdFormat, ConcurrentHashMap<String, AdReference>>()

    private fun formatMap(adFormat: AdFormat) = references.getOrPut(adFormat) { ConcurrentHashMap() }

    fun addAd(adKey: String, adFormat: AdFormat, lifecycle: AdLifecycle? = null) {
        // Adding the same key again keeps its existing reference and stored result.
        val reference = formatMap(adFormat).getOrPut(adKey) { AdReference(adKey, adFormat) }
        // A new load of the same ad replaces the adapter of the last one.
        if (lifecycle != null) {
            // The old lifecycle is released before the new one is stored.
            reference.lifecycle?.releaseResources()
            reference.lifecycle = lifecycle
        }
    }

    fun getAdResultByKey(adKey: String, adFormat: AdFormat): AdResult =
        references[adFormat]?.get(adKey)?.result() ?: AdResult(AdStateResult.UNKNOWN)

    fun getAdResult(ad: Any, adFormat: AdFormat): AdResult = getAdResultByKey(keyOf(ad), adFormat)

    fun removeAd(adFormat: AdFormat, ad: Any) {
        // A String is taken as the key itself; banner views and ad objects go through keyOf.
        val key = if (ad is String) ad else keyOf(ad)
        references[adFormat]?.remove(key)?.lifecycle?.releaseResources()
    }

    fun removeBannerViews(views: List<ViewGroup>) {
        views.forEach { removeAd(AdFormat.BANNER, it) }
    }

    fun clear() {
        // Unlike removeAd, clear and removeAll do not release attached lifecycles.
        references.clear()
    }

    fun removeAll() {
        references.values.forEach { it.clear() }
    }

    companion object {
        /** The key an ad object is registered under. */
        @JvmStatic
        fun keyOf(ad: Any): String = ad.javaClass.name + "@" + System.identityHashCode(ad)
    }
}
