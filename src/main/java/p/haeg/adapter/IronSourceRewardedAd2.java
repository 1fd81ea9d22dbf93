/*
 * Handles a rewarded ad from AdSdk.IRONSOURCE that is displayed in the network's
 * ControllerActivity. The constructor builds a feature chain with that activity name and no
 * player, loads the shared IronSourceConfig, then binds the ad. attachListener creates the
 * IronSourceRewardedAd adapter that prepareAd, extractJson and notifyAdDisplayed rely on.
 * Verification status is DO_NOT_WAIT, and onAdLoaded reports the ad as not verified with reason
 * AD_VALIDATED_ON_DISPLAY. On display, prepareAd shows the adapter and starts web-view extraction.
 */
package p.haeg.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.sdk.controller.ControllerActivity;

import org.json.JSONObject;

import kotlin.Unit;

public class IronSourceRewardedAd2 extends AdNetworkAdapter {

    public IronSourceConfig ironSourceAd;

    public IronSourceRewardedAd2(@NonNull AdNetworkParams networkParams) {
        super(networkParams, new AdFeatureChain(
                new FeaturesParams(
                        networkParams.getEventBus(),
                        networkParams.getScope(),
                        AdSdk.IRONSOURCE,
                        AppUtils.toSingletonList("com.ironsource.sdk.controller.ControllerActivity"),
                        AdFormat.REWARDED,
                        networkParams.getMediatorExtraData().getMediatorSdk(),
                        networkParams.getMediatorExtraData().getAdUnitId(),
                        null
                )
        ));
        // initAd runs first so that ironSourceAd is set before the ad is bound.
        initAd();
        bindAd(networkParams.getAdView(), networkParams.getMediatorExtraData(), null);
    }

    public final void initAd() {
        ironSourceAd = (IronSourceConfig) AdapterManager.getInstance()
                .getAdapterObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }

    @Nullable
    @Override
    public Object prepareAd(@Nullable Object storedAd) {
        // Returns null early when the network's activity class is not present, so the
        // ControllerActivity checks below are never reached in that case.
        if (!ClassChecker.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity")) return null;

        // The stored object may already be the activity. If it is not, the current activity is
        // used.
        if (storedAd instanceof ControllerActivity) {
            adapter.showAd((Activity) storedAd);
            notifyAdDisplayed((Activity) storedAd, "onAdDisplayedExcludeData");
            return storedAd;
        } else {
            try {
                // When the current activity is of another type, the cast throws; the exception is
                // logged and null is returned.
                ControllerActivity ironSourceActivity = (ControllerActivity) ActivityHolder.getCurrentActivity();

                adapter.showAd(ironSourceActivity);
                notifyAdDisplayed(ironSourceActivity, "onAdDisplayedExcludeData");

                return ironSourceActivity;
            } catch (ClassCastException e) {
                ErrorLogger.log(e);
            }
        }
        return null;
    }

    @Override
    public void attachListener(Object storedAd, MediatorExtraData mediatorExtraData) {
        adapter = new IronSourceRewardedAd(storedAd, mediatorExtraData, ironSourceAd);
    }

    @Nullable
    @Override
    public Object findAd(@Nullable Object storedAd, @Nullable String message) {
        // The stored ad is returned unchanged and the message is ignored.
        return storedAd;
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        super.onAdLoaded(ad);

        // Sent on every load, because this format is validated only when it is displayed.
        getNetworkParams().getEventsBridge().reportNotVerified(
                getNetworkParams().getMediatorExtraData().getAdObject(),
                AdFormat.REWARDED,
                AdSdk.IRONSOURCE,
                getNetworkParams().getMediatorExtraData().getAdUnitId(),
                DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
                getNetworkParams().getVerificationListener(),
                getNetworkParams().getListener()
        );

    }

    @Nullable
    @Override
    public JSONObject extractJson(@NonNull Object storedAd) {
        Object data = adapter.getAdInfo().getData();

        // Any non-null data that is not a JSONObject makes this cast throw.
        return (data != null) ? (JSONObject) data : null;
    }

    public final void notifyAdDisplayed(Activity activity, String methodName) {
        // Web views found through the tag config's metadata are attached to the verification
        // tracker. methodName is passed along as given, for example "onAdDisplayedExcludeData".
        ExtractorParams params = new ExtractorParams(
                getNetworkParams().getScope(),
                AdCidType.IRONSOURCE_REWARDED_WEBVIEW,
                activity,
                ironSourceAd.getTagConfig().getMd(),
                webView -> { verificationTracker.attachWebView(webView); return Unit.INSTANCE; },
                IronSourceRewardedAd2.class,
                methodName,
                null
        );

        getListenerHolder().extract(params);
    }
}
