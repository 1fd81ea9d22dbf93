/*
 * Shows one interstitial ad from a network and ties verification to the moment it is displayed.
 * The constructor loads the network's interstitial config before initAd runs. onAdDataBound builds
 * adAdapter with a creative-id extractor driven by that config. setAdObject shows the ad on the
 * current activity and searches the ad object by reflection for an AdColonyInterstitial. It then
 * starts a poller that runs findWebView and passes the outcome to handleDisplay. onAdLoaded marks
 * the ad as not verified with reason AD_VALIDATED_ON_DISPLAY, because the real check happens once
 * the WebView is found.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyInterstitial;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

public class AdEventSession extends AdWrapperBase {

    /**
     * Filled by loadAdColonyConfig and read by onAdDataBound, setAdObject, handleDisplay and
     * findWebView. The cast throws ClassCastException if the registry holds another config type
     * for this SDK and format.
     */
    public AdColonyInterstitialConfig interstitialConfig;

    public AdEventSession(@NonNull AdNetworkParams params) {
        // The config is loaded before initAd because onAdDataBound and setAdObject both read
        // interstitialConfig.
        super(params, buildSpec(params), false);
        loadAdColonyConfig();
        initAd(params.getAdView(), params.getMediatorExtraData(), null, null);
    }

    /**
     * Static so it can be evaluated inside the super(...) call, before the instance exists. The
     * singleton list names the interstitial activity class this spec is tied to.
     */
    public static AdFeatureChain buildSpec(AdNetworkParams params) {
        return new AdFeatureChain(new FeaturesParams(params.getEventBus(), params.getScope(), AdSdk.ADCOLONY, AppUtils.toSingletonList("com.adcolony.sdk.AdColonyInterstitialActivity"), AdFormat.INTERSTITIAL, params.getMediatorExtraData().getMediatorSdk(), params.getMediatorExtraData().getAdUnitId(), null));
    }

    public final void loadAdColonyConfig() {
        interstitialConfig = (AdColonyInterstitialConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.ADCOLONY, AdFormat.INTERSTITIAL);

    }

    @Override
    public void onAdDataBound(Object adView, MediatorExtraData mediationData) {

        adAdapter = new AdColonyRewardedPresenter(adView, mediationData, new AdCreativeIdExtractor(adFormat, interstitialConfig, AdCidType.ADCOLONY_INTERSTITIAL_CID));


    }

    @Override
    public void setAdObject(Object ad) {
        super.setAdObject(ad);
        Activity currentActivity = ActivityHolder.getCurrentActivity();
        adAdapter.showAd(currentActivity);
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, currentActivity);
        // The object config's max depth bounds how deep the reflective search for the interstitial
        // object may go.
        Integer maxDepth = interstitialConfig.getObjConfig().getMd();
        Object ref = AdObjectFactory.findObject(AdColonyInterstitial.class, ad, maxDepth);
        // With no interstitial object found, no poller starts, so neither the WebView attach nor
        // the missing-WebView report happens.
        if (ref == null) return;
        AdEventSession self = this;
        // Captured before polling starts so handleDisplay can report the wait: a start of 1000 and
        // a finish at 1450 reports 450 ms.
        long displayStartTime = System.currentTimeMillis();
        RefDynamicPollerConfigAdNetworksDetails pConf = interstitialConfig.getDynamicPollerConfig();
        // The int cast drops any fraction of the delay multiplier, so 1.5 becomes 1.
        DynamicPollerParams pollerParams = new DynamicPollerParams(pConf.getTimeoutMS(), pConf.getInitialDelayMS(), (int) pConf.getDelayMultiplayer(), getNetworkParams().getScope(), AdEventSession.class.getSimpleName(), "Adcolony Webview");
        DynamicPoller.DynamicPollerFactory.create(pollerParams, () -> self.findWebView(ref), (webView) -> self.handleDisplay(ref, displayStartTime, (WebView) webView));


    }

    /**
     * Returns Unit so it can serve as the poller's Kotlin callback. A null WebView is reported as
     * missing, together with the WebView search depth and the elapsed milliseconds.
     */
    private Unit handleDisplay(Object ref, long displayStartTime, WebView webview) {
        if (webview == null) {
            getListenerHolder().reportMissingWebView(ref, interstitialConfig.getWebViewConfig().getMd(), AdEventSession.class, "onAdDisplayed", System.currentTimeMillis() - displayStartTime);
        } else {
            blockingHelper.attachWebView(webview);
        }
        return Unit.INSTANCE;
    }

    private WebView findWebView(Object adObject) {
        // Uses the WebView config's depth, which is separate from the object-config depth used to
        // find the interstitial.
        return AdObjectFactory.findObject(AdCidType.ADCOLONY_REWARDED_WEBVIEW, WebView.class, adObject, interstitialConfig.getWebViewConfig().getMd());
    }

    @Override
    public void resume() {
        adAdapter.loadAd();
    }

    @Override
    public void onAdLoaded(Object loadedAd) {
        super.onAdLoaded(loadedAd);
        // A null ad unit id is reported as an empty string through Objects.toString.
        getNetworkParams().getEventsBridge().reportNotVerified(getNetworkParams().getMediatorExtraData().getAdObject(), AdFormat.INTERSTITIAL, AdSdk.ADCOLONY, java.util.Objects.toString(getNetworkParams().getMediatorExtraData().getAdUnitId(), ""), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, getNetworkParams().getVerificationListener(), getNetworkParams().getListener());
    }

}
