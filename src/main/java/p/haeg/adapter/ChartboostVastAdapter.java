/*
 * Verifies Chartboost interstitials whose data is VAST. The constructor builds a feature chain
 * that names the impression activity and has no player muter, reads the interstitial config, and
 * then binds the ad without a view. When the ad shows, the wrapper is shown in an activity and a
 * WebView extraction starts there. Each WebView that extraction finds is attached to the JS
 * wrapper flow.
 */
package p.haeg.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;

/**
 * Adapter for Chartboost interstitials whose data is VAST markup, the interstitial twin of
 * RewardedVastAdapter: the ad's data is the params' AdProvider, and the VAST WebView is looked up in
 * the impression activity once the ad is shown.
 */
public class ChartboostVastAdapter extends AdNetworkAdapterBase {

    public ChartboostInterstitialConfig adConfig;

    public ChartboostVastAdapter(@NonNull AdNetworkParams adParams) {
        super(adParams, new AdFeatureChain(new FeaturesParams(adParams.getEventBus(),
                adParams.getScope(),
                AdSdk.CHARTBOOST,
                AppUtils.toSingletonList("com.chartboost.sdk.view.CBImpressionActivity"),
                AdFormat.INTERSTITIAL,
                adParams.getMediatorExtraData().getMediatorSdk(),
                adParams.getMediatorExtraData().getAdUnitId(),
                null)));
        // Set after super, because Java runs nothing before the superclass constructor;
        // onAdDisplayed reads this config, so it must be set first.
        adConfig = (ChartboostInterstitialConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.CHARTBOOST, AdFormat.INTERSTITIAL);
        initAd(null, adParams.getMediatorExtraData(), null);
    }

    @Override
    public void createAdWrapper(Object adObject, MediatorExtraData extraData) {
        // The params' adData must already be an AdProvider, or the cast fails.
        setAdWrapper(new RewardedPlayerData(adObject, extraData, AdHtmlType.INTERSTITIAL_VAST, (AdProvider) getAdNetworkParams().getAdData()));
    }

    @Override
    public void onAdDisplayed(@Nullable Object adObject) {
        // The user-consumed notice goes out for the mediator's ad object, not for the callback
        // argument.
        notifyUserConsumed(getAdNetworkParams().getMediatorExtraData().getAdObject());
        getEventBus().post(AdEventType.ON_AD_DISPLAYED, adObject);
        Activity activity = adObject instanceof Activity ? (Activity) adObject : ActivityHolder.getCurrentActivity();
        getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
        // Without an activity, the activity event is still posted with null, but nothing is shown
        // or extracted.
        if (activity == null) return;
        getAdWrapper().showAd(activity);
        // The interstitial WebView config's md settings go to the extractor, and each WebView it
        // delivers is attached to the JS wrapper flow.
        getListenerHolder().extract(new ExtractorParams(getAdNetworkParams().getScope(),
                AdCidType.CHARTBOOST_INTERSTITIAL_WEBVIEW,
                activity,
                adConfig.getWebViewConfig().getMd(),
                webView -> { getJsWrapperFlow().attachWebView(webView); return Unit.INSTANCE; },
                ChartboostVastAdapter.class,
                "onAdDisplayed",
                null));
    }
}
