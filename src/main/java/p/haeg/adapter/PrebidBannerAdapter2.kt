/*
 * Intercepts a Prebid BannerView's listener. It captures the app's BannerViewListener by
 * reflection, installs its own listener and forwards the callbacks. On load, it either passes an
 * embedded banner to EmbeddedBannerHandler or builds mediator data and an ad session, then creates
 * the adapter through AdNetworkFactory and reports the load.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

/**
 * Prebid Banner Adapter
 */
internal class PrebidBannerAdapter2(private val mediationParams: MediationParams) : BaseAdAdapter<BannerView>(mediationParams) {
    /**
     * Holds the listener the app set on the view, as found by initAd; it is null if none was
     * found.
     */
    private var externalAdListener: BannerViewListener? = null


    private lateinit var internalAdListener: BannerViewListener

    init {
        // The listener must exist before initAndLoad, since loadAd installs it only once it is
        // initialized.
        internalAdListener = createInternalListener()
        initAndLoad()
    }


    fun createAdParams(
        view: BannerView,
        gamAdUnitId: String?,
        gamAdSize: Any?,): MediatorExtraData {
        return MediatorExtraData(
            adSdk = AdSdk.PREBID,
            adObject = view,
            adFormat = AdFormat.BANNER,
            adUnitId = gamAdUnitId
        )
    }


    fun handleLoadedAd(ad: Any?) {
        AdSdkManager.startInit()
        if (ad == null) return

        // When the handler's embeddedBanner field holds a value, that banner goes to
        // EmbeddedBannerHandler; otherwise the view is set up through prebidAdLoaded. The app's
        // onAdLoaded is forwarded only when the field exists.
        AdObjectFactory.findObject(BannerEventHandler::class.java, ad, 0)?.let { handler ->
            val field = ActivityHolder.findField(handler.javaClass, "embeddedBanner")
            if (field != null) {
                field.isAccessible = true
                field.get(handler)?.let { embeddedBanner ->
                    EmbeddedBannerHandler(mediationParams).handle(embeddedBanner)
                } ?: prebidAdLoaded(ad as BannerView, handler)

                externalAdListener?.onAdLoaded(ad as BannerView)
            }
        }
    }

    fun prebidAdLoaded(adView: BannerView, handler: BannerEventHandler) {
        val mediatorExtraData = createAdParams(
            adView,
            gamAdUnitId = ReflectiveAdInspector.getGamAdUnitId(handler),
            gamAdSize = null
        ).apply {
            // The banner format uses the first configured size, so 320x50 gives width 320 and
            // height 50. first() throws on an empty size list.
            adView.bidResponse.adUnitConfiguration.sizes.let { sizes ->
                adFormatConfig = AdFormatConfig(
                    AdFormat.BANNER, sizes.first().width,
                    sizes.first().height
                )
            }
        }
        val adNetworkParams = createAdSession(adView, mediatorExtraData, "PrebidBannerAdapter")


        // Keeps the holder and its mediated ad, then reports the load with the object the holder
        // references weakly, which may be null.
        val adObjectHolder = AdNetworkFactory.createAdapterForSdk(adNetworkParams)
        adRequest = adObjectHolder
        adapter = adObjectHolder?.getMediatedAd()
        adapter?.onAdLoaded(adRequest?.weakRef?.get())
    }


    override fun initAd() {
        try {
            // Reads the view's field of type BannerViewListener so the internal listener can
            // forward to it. A failure is logged and leaves the field null.
            contextRef.get()?.let { view ->
                externalAdListener = ActivityHolder.getFieldValue(
                    view,
                    ActivityHolder.findFieldByTypeName(view.javaClass, "BannerViewListener")
                ) as? BannerViewListener
            }
        } catch (e: Exception) {
            DebugLog.log(ErrorType.MISSING_AD_LISTENER, "BannerViewListener", "Missing Prebid BannerViewListener")
            ErrorLogger.log(e)
        }
    }


    override fun loadAd() {
        if (this::internalAdListener.isInitialized) {
            // Once this is set, the app's listener receives callbacks only through forwarding.
            contextRef.get()?.setBannerListener(internalAdListener)
        }
    }


    override fun getAdView(): BannerViewListener? {
        return internalAdListener

    }

    fun createInternalListener(): BannerViewListener {
        return object : BannerViewListener {
            override fun onAdClicked(view: BannerView) {
                externalAdListener?.onAdClicked(view)
            }

            override fun onAdClosed(view: BannerView) {
                externalAdListener?.onAdClosed(view)
            }

            override fun onAdDisplayed(view: BannerView) {
                // The adapter receives the displayed view before the app is told.
                adapter?.setAdObject(view)
                externalAdListener?.onAdDisplayed(view)
            }

            override fun onAdFailed(view: BannerView, error: AdException) {
                externalAdListener?.onAdFailed(view, error)
            }

            override fun onAdLoaded(view: BannerView) {
                // State is reset before handling, and the app's onAdLoaded is forwarded from
                // handleLoadedAd, not here.
                resetState()
                handleLoadedAd(view)
            }
        }
    }


}
