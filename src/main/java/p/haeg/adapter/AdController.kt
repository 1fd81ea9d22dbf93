/*
 * Gives each network's ad wrapper defaults for the AdWrapper2 contract, so a wrapper overrides
 * only what it can read from its ad and inherits neutral answers for the rest.
 */
package p.haeg.adapter

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.listeners.AHListener

/**
 * The ad wrapper of one network's ad as the engine holds it beside the ad's data (see [AdDataPair]):
 * each network's wrapper implements it. It is the [AdWrapper2] contract; a wrapper overrides what it
 * knows of its ad, the rest answers "nothing known" (loading, showing and releasing come from
 * [BaseAdWrapper]).
 */
interface AdController : AdWrapper2 {
    override fun loadAd() {}
    /**
     * By default every context is compatible and the ad counts as ready, so nothing is held back
     * on these checks.
     */
    override fun isCompatible(context: AdContext?): Boolean = true
    override fun getAdInfo(): AdDataHolder<*>? = null
    override fun getAdUnitName(): String? = null
    override fun getCreativeId(): String? = null
    /**
     * The default unit id is empty rather than null.
     */
    override fun getAdUnitId(): String = ""
    override fun getSdk(): AdSdk = AdSdk.NONE
    /**
     * The default listener ignores all four arguments, so callbacks made through it have no
     * effect.
     */
    override fun getAdListener(): AHListener<*> = AHListener<Any> { _, _, _, _ -> }
    override fun getMediationSdk(): AdSdk = AdSdk.NONE
    override fun getNetworkPlacement(): String? = null
    override fun getPlacement(): String? = null
    override fun getAdType(): AdType = AdType.UNKNOWN
    override fun getContainer(): ViewGroup? = null
    override fun isReady(): Boolean = true
    override fun stopAd() {}
    override fun formatPayload(payload: Any?): String = ""
    fun getAdTypeKey(): AdHtmlType? = null
    fun getPlacementId(): String? = null
    fun getAdTag(): String? = null
    fun getFormat(): AdFormatConfig? = null
}
