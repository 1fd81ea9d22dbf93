/*
 * Unity rewarded adapter. The constructor builds a feature chain for Unity's AdUnitActivity with
 * an MRAID player, loads the rewarded config and initialises with the rewarded HTML type.
 * setAdObject posts the activity-displayed and player-data events for the current activity. When
 * that activity exists, it shows the ad, attaches the rewarded WebView to the blocking helper and
 * collects URLs asynchronously, finishing the activity when validateUrls accepts them. onAdLoaded
 * reports the ad as not verified because verification waits for display.
 */
package p.haeg.adapter;

import kotlinx.coroutines.Dispatchers;

import android.app.Activity;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Set;

public class RewardedUnityAdapter extends AdWrapperBase {

  public UnityRewardedConfig adConfig;

  public RewardedUnityAdapter(@NonNull AdNetworkParams adParams) {
    // buildAdContainer is static because Java forbids using instance members before the super call
    // completes.
    super(adParams, buildAdContainer(adParams), false);

    // adConfig must be loaded before setAdObject reads it to find the WebView and collect URLs.
    loadAdConfig();
    initAd(adParams.getAdView(), adParams.getMediatorExtraData(), AdHtmlType.REWARDED_AD_HTML, null);
  }

  @Override
  public void onAdDataBound(Object adObject, MediatorExtraData extraData) {
    adAdapter = new UnityInterstitialWrapper(adObject, extraData);
  }

  @Override
  public void stopTracking() {
    loadAdConfig();
    adAdapter.stopAd();
  }

  @Override
  public void setAdObject(Object adObject) {
    super.setAdObject(adObject);
    Activity activity = ActivityHolder.getCurrentActivity();
    // Both events are posted even when no current activity exists, with a null payload.
    getEventBus().post(AdEventType.ON_AD_ACTIVITY_DISPLAYED, activity);
    getEventBus().post(AdEventType.ON_AD_PLAYER_DATA_READY, activity);

    if (activity != null) {
      adAdapter.showAd(activity);

      WebView webView = AdObjectFactory.findObject(InneractiveValue.UNITY_REWARDED_WEBVIEW,
          WebView.class,
          activity,
          adConfig.getDetails().getActualMd(adAdapter.getMediationSdk(), AdFormat.REWARDED));
      blockingHelper.attachWebView(webView);

      // Collection runs asynchronously, and the activity is finished from the callback only when
      // validateUrls returns true.
      UrlCollector.collectUrlsAsync(activity, adConfig.getConfig().getActualMd(adAdapter.getMediationSdk(), AdFormat.REWARDED),
          urls -> finishIfNeeded(activity, urls));
    }
  }

  private void finishIfNeeded(Activity activity, Set urls) {
    if (validateUrls(urls)) {
      // finish is wrapped in runSafely so that a failure inside it is handled there instead of
      // reaching the callback.
      ClassChecker.runSafely(activity::finish);
    }
  }

  @Override
  public void onAdLoaded(Object adObject) {
    super.onAdLoaded(adObject);
    // Reports AD_VALIDATED_ON_DISPLAY right after load, because this adapter checks the ad only
    // once it is shown.
    getNetworkParams().getEventsBridge().reportNotVerified(
      getNetworkParams().getMediatorExtraData().getAdObject(),
      AdFormat.REWARDED,
      AdSdk.UNITY,
      getNetworkParams().getMediatorExtraData().getAdUnitId(),
      DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
      getNetworkParams().getVerificationListener(),
      getNetworkParams().getListener());
  }

  public static AdFeatureChain buildAdContainer(@NonNull AdNetworkParams adParams) {
    FeaturesParams container = new FeaturesParams(adParams.getEventBus(),
      adParams.getScope(),
      AdSdk.UNITY,
      AppUtils.toSingletonList("com.unity3d.services.ads.adunit.AdUnitActivity"),
      AdFormat.REWARDED,
      adParams.getMediatorExtraData().getMediatorSdk(),
      adParams.getMediatorExtraData().getAdUnitId(),
      createPlayerSetup(adParams));

    return new AdFeatureChain(container);
  }

  /**
   * Builds an MRAID player config with the UNCACHEABLE cid type, running work on the default
   * dispatcher and results on the main dispatcher.
   */
  public static AudioPlayer createPlayerSetup(AdNetworkParams adParams) {
    PlayerConfig config = new PlayerConfig(AdSdk.UNITY,
      AdFormat.REWARDED,
      AdDataType.MRAID,
      adParams.getScope(),
      AdCidType.UNCACHEABLE,
      Dispatchers.getDefault(),
      Dispatchers.getMain(),
      null,
        PlayerConfigOwner.AD,
        null);

    return new UnityVideoPlayerAdapter(config);
  }

  public final void loadAdConfig() {
    adConfig = (UnityRewardedConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.UNITY, AdFormat.REWARDED);
  }
}
