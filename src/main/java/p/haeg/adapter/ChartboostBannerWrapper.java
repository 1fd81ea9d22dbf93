/*
 * Wraps a Chartboost banner so its web view can be tracked. The constructor keeps a weak reference
 * to the host ad view, loads the Chartboost banner config and initializes the ad with a
 * FileUrlEnricher. When setAdObject runs, it passes the given object, or the stored host view if
 * none is given, to trackDisplay. trackDisplay asks the listener holder to extract the banner web
 * view and attach it to the blocking helper. bannerConfig and adAdapter must both be set before
 * tracking, because trackDisplay dereferences them.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.Collections;

import kotlin.Unit;

public class ChartboostBannerWrapper extends AdWrapperBase {

    /**
     * Held weakly so the wrapper does not keep the banner view alive; get() can return null once
     * the view is collected.
     */
    public final WeakReference<Object> hostRef;
    public ChartboostBannerConfig bannerConfig;

    public ChartboostBannerWrapper(@NonNull AdNetworkParams networkParams) {
        super(networkParams, createFeatureChain(networkParams), false, false);
        hostRef = new WeakReference<>(networkParams.getAdView());
        initConfig();
        initAd(networkParams.getAdView(), networkParams.getMediatorExtraData(), null, new FileUrlEnricher());
    }

    public static AdFeatureChain createFeatureChain(AdNetworkParams networkParams) {
        return new AdFeatureChain(new FeaturesParams(
                networkParams.getEventBus(),
                networkParams.getScope(),
                AdSdk.CHARTBOOST,
                Collections.emptyList(),
                AdFormat.BANNER,
                networkParams.getMediatorExtraData().getMediatorSdk(),
                networkParams.getMediatorExtraData().getAdUnitId(),
                null)
        );
    }

    public final void initConfig() {
        bannerConfig = (ChartboostBannerConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.BANNER);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // After clearing, setAdObject(null) passes a null host to trackDisplay.
        if (hostRef != null) {
            hostRef.clear();
        }
    }

    @Override
    public void stopTracking() {
        // Stopping only re-reads bannerConfig from AdapterManager, so a later bind or trackDisplay
        // uses the current config.
        initConfig();
    }

    @Override
    public void onAdDataBound(Object ad, @NonNull MediatorExtraData extraData) {
        // The adapter is built with the current bannerConfig. trackDisplay reads its mediation
        // SDK, so data must be bound before tracking.
        adAdapter = new ChartboostBannerAdWrapper(ad, extraData, bannerConfig);
    }

    @Override
    public void setAdObject(Object contextRef) {
        super.setAdObject(contextRef);
        final Object hostView = (contextRef == null) ? hostRef.get() : contextRef;
        trackDisplay(hostView);
    }

    public final void trackDisplay(Object hostView) {
        // The metadata for the web view search is chosen by the adapter's mediation SDK together
        // with the BANNER format.
        getListenerHolder().extract(new ExtractorParams(getNetworkParams().getScope(), AdCidType.CHARTBOOST_BANNER_WEBVIEW,
                hostView,
                bannerConfig.getMdConfig().getActualMd(adAdapter.getMediationSdk(), AdFormat.BANNER),
                webView -> {
                    blockingHelper.attachWebView(webView);
                    return Unit.INSTANCE;
                },
                ChartboostBannerWrapper.class,
                "onAdDisplayed",
                null));
    }

    @Override
    public void onAdLoaded(Object ad) {
        super.onAdLoaded(ad);
    }
}
