/*
 * Takes an object of unknown type and, when it is an AdView, builds GAM mediator data from it,
 * then fills in the credentials and the bidding winner from its response info. It then creates the
 * verification adapter from an ad session and tells it the ad has loaded. initAd, loadAd and
 * getAdView do nothing, because the view reaches handle already loaded.
 */
package p.haeg.adapter

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdView

/**
 * Verifies the GAM banner view a Prebid banner shows when GAM wins, the way AdMobBannerAd
 * verifies a loaded banner.
 */
internal class EmbeddedBannerHandler(mediationParams: MediationParams) : BaseAdAdapter<AdView>(mediationParams) {

    fun handle(embeddedBanner: Any) {
        // Any object that is not an AdView is ignored.
        val view = embeddedBanner as? AdView ?: return
        // The mediation adapter class name is used when there is response info, else the GAM name.
        val networkName = view.responseInfo?.mediationAdapterClassName ?: AdSdk.GAM.getName()
        val data = MediatorExtraData(AdSdk.GAM, view, AdFormat.BANNER, view.adUnitId)
        MediationResponseUtils.setMediationCredentials(view.responseInfo, data)
        MediationResponseUtils.parseBiddingWinner(view, data, networkName)
        adRequest = AdNetworkFactory.createAdapterForSdk(createAdSession(view, data, networkName))
        // Stops here when no adapter could be created, so the steps below never see a missing
        // request.
        if (handleNoAdNetwork(adRequest, AdFormat.BANNER)) return
        adapter = adRequest?.getMediatedAd()
        adapter?.onAdLoaded(adRequest?.weakRef?.get())
    }

    override fun getAdView(): Any? = null
    override fun initAd() = Unit
    override fun loadAd() = Unit
}
