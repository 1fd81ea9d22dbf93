/*
 * Tracks a Vungle rewarded ad for mediation. The constructor sets up a feature chain keyed to the
 * Vungle ad activity, loads the rewarded adapter config and initializes the ad. On load the ad is
 * reported as not verified, with validation deferred to display. When the ad object is set, the
 * code resolves the showing activity, posts it on the event bus, shows the ad and hands the
 * activity's web view to the blocking helper. If the view is not there yet, it polls for it with
 * the config's timings.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import kotlin.Unit;
import kotlinx.coroutines.Dispatchers;

public class VungleRewardedAd extends AdWrapperBase {

    public VungleRewardedConfig adapterConfig;

    public VungleRewardedAd(@NonNull AdNetworkParams adNetworkData) {
        super(adNetworkData, new AdFeatureChain(new FeaturesParams(adNetworkData.getEventBus(),
                adNetworkData.getScope(), AdSdk.VUNGLE, AppUtils.toSingletonList("com.vungle.ads.internal.ui.VungleActivity"),
                AdFormat.REWARDED, adNetworkData.getMediatorExtraData().getMediatorSdk(),
                adNetworkData.getMediatorExtraData().getMediationUnitId(), null)), false);
        // The config is loaded before initAd so it is in place once setup starts.
        loadAdapter();
        initAd(adNetworkData.getAdView(), adNetworkData.getMediatorExtraData(), null, null);
    }

    @Override
    public void stopTracking() {
        // Reloads the adapter config when tracking stops so display uses the current poller settings.
        loadAdapter();
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.WAIT_FOR_DIAGNOSING;
    }

    @Override
    public void onAdDataBound(Object adObject, MediatorExtraData mediatorExtraData) {
        adAdapter = new VungleAdWrapper(adObject, mediatorExtraData, AdFormat.REWARDED,
                (VungleAdPayload) getNetworkParams().getAdData());
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        super.onAdLoaded(adObject);
        // Reported as not verified with AD_VALIDATED_ON_DISPLAY, because the check happens in
        // setAdObject when the ad shows.
        getNetworkParams().getEventsBridge().reportNotVerified(
                getNetworkParams().getMediatorExtraData().getAdObject(), AdFormat.REWARDED,
                AdSdk.VUNGLE, getNetworkParams().getMediatorExtraData().getMediationUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getNetworkParams().getVerificationListener(),
                getNetworkParams().getListener()
        );
    }

    @Override
    public void setAdObject(Object adObject) {
        super.setAdObject(adObject);
        // Without the Vungle activity class there is nothing to show or scan, so only the base
        // setter runs.
        if (!ClassChecker.isClassAvailable("com.vungle.ads.internal.ui.VungleActivity")) return;
        try {
            Activity activity;
            if (adObject instanceof Activity) {
                activity = (Activity) adObject;
            } else {
                // A non-activity ad object falls back to the activity currently held by
                // ActivityHolder.
                activity = ActivityHolder.getCurrentActivity();
            }
            getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);

            // Uses the adAdapter set in onAdDataBound; if it is unset, the resulting exception is
            // caught and logged below.
            adAdapter.showAd(activity);

            WebView webView = HtmlUtils.findWebView(activity);
            if (webView != null) {
                blockingHelper.attachWebView(webView);
            } else {
                // The web view may appear later, so poll the activity for it.
                RefDynamicPollerConfigAdNetworksDetails dpc = adapterConfig.getDynamicPollerConfig();
                // A final copy is needed because activity is assigned in two branches, and the
                // lambda can only capture an effectively final variable.
                final Activity finalActivity = activity;
                // Polls with the config's timeout, initial delay and multiplier, which is
                // truncated to int (1.5 becomes 1); the finder repeats the search and
                // attachWebView receives the view.
                DynamicPoller.DynamicPollerFactory.create(
                        new DynamicPollerParams(
                                dpc.getTimeoutMS(),
                                dpc.getInitialDelayMS(),
                                (int) dpc.getDelayMultiplayer(),
                                getNetworkParams().getScope(),
                                Dispatchers.getDefault(),
                                Dispatchers.getMain(),
                                "VungleRewardedMraidAdNetwork_dmp_pref_key",
                                "VungleRewardedMraidAdNetwork"
                        ),
                        () -> HtmlUtils.findWebView(finalActivity),
                        this::attachWebView
                );
            }
        } catch (Exception e) {
            // Any failure while showing or scanning is logged and not rethrown, so setAdObject
            // itself does not throw.
            ErrorLogger.log(e);
        }
    }

    /**
     * Returns Unit so the method reference fits the Kotlin function type the poller expects.
     */
    private Unit attachWebView(WebView webView) {
        blockingHelper.attachWebView(webView);
        return Unit.INSTANCE;
    }

    public final void loadAdapter() {
        // The cast assumes the manager holds a VungleRewardedConfig for Vungle rewarded ads; any
        // other type throws ClassCastException.
        adapterConfig = (VungleRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.VUNGLE, AdFormat.REWARDED);
    }

}
