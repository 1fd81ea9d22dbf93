/*
 * Carries one ad's identity and settings between the network adapters and the engine. The
 * constructor takes the serving network, the ad object, the format and the unit id; the other
 * fields are filled in by setters after creation. @JvmOverloads gives Java callers a
 * three-argument form with a null unit id, as the Mintegral adapters use.
 */
package p.haeg.adapter

import android.os.Bundle
import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What the engine knows of one mediated ad: the network that served it, the mediator that asked
 * for it, its format and unit id. The ad object is held weakly.
 */
class MediatorExtraData @JvmOverloads constructor(
    var adSdk: AdSdk,
    adObject: Any?,
    val adFormat: AdFormat,
    var adUnitId: String? = null,
) {
    /**
     * adObject turns null once the ad object is collected or release is called.
     */
    private var adObjectRef = WeakReference(adObject)

    /** The mediator the ad came through; the serving network itself until one is set. */
    var mediatorSdk: AdSdk = adSdk
    var adId: String? = null
    var creativeId: String? = null
    var placementId: String? = null
    var mediationUnitId: String? = null
    var extras: Map<String, Any?>? = null
    var container: ViewGroup? = null
    var adFormatConfig: AdFormatConfig? = null
    var buyerNetworkId: String? = null
    var credentials: Bundle? = null
    var metadata: String? = null
    /** Whether the network was named by the caller, so it is taken as is instead of resolved. */
    var isDirect: Boolean = false

    /**
     * Reads through the weak reference each time, so two reads can differ if the object is
     * collected between them.
     */
    val adObject: Any?
        get() = adObjectRef.get()

    fun release() {
        // Only the weak reference is cleared; every other field keeps its value.
        adObjectRef.clear()
    }

    /** One extra's value as text; null when there are no extras or no such key. */
    fun getExtraData(key: String): String? = extras?.get(key)?.toString()

    /** The size config set for the ad, else a plain one of the given format. */
    fun getAdFormatConfig(adFormat: AdFormat): AdFormatConfig = adFormatConfig ?: AdFormatConfig(adFormat)
}
