/*
 * Facebook banner controller that reads its ad details from a JSON object found inside the ad. The
 * constructor and loadAd fetch the banner config from AdapterManager. onAdLoaded uses that
 * config's data keys to locate the JSON within the weakly held ad, and markup, request id and
 * creative type are then read from it. Unit id, placement, container and mediator SDK come from
 * the mediator extra data, and showAd and stopAd do nothing.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class FacebookBannerAdapter extends BaseAdWrapper implements AdController {

  public final WeakReference<Object> adRef;
  public final MediatorExtraData extraData;
  public AdNetworksConfig bannerConfig;
  public JSONObject adJson;


  public FacebookBannerAdapter(Object adObject, MediatorExtraData extraData) {
    this.adRef = new WeakReference<>(adObject);
    this.extraData = extraData;
    loadBannerConfig();
  }

  @Override
  public void loadAd() {
    loadBannerConfig();
  }

  @Nullable
  public BidRequest getAdRenderer() {
    return null;
  }

  @Nullable
  public String getMarkup() {
    // Returns null only before onAdLoaded has found a JSON object or after releaseResources.
    return adJson != null ? adJson.optString("markup") : null;
  }

  @NonNull
  @Override
  public AdSdk getSdk() {
    return AdSdk.FACEBOOK;
  }

  @Nullable
  public String getRequestId() {
    return adJson != null ? adJson.optString("request_id") : null;
  }

  @NonNull
  @Override
  public String getAdUnitId() {
    return extraData.getAdUnitId();
  }


  @Nullable
  @Override
  public String getPlacement() {
    return extraData.getPlacementId();
  }

  @NonNull
  public String getCreativeType(@Nullable Object adObject) {
    String creativeType;
    // A creative id from the mediator extra data takes precedence over the "ct" value in the ad
    // JSON. The method returns null when neither is available.
    if (!TextUtils.isEmpty(extraData.getCreativeId())) {
      creativeType = extraData.getCreativeId();
    } else if (adJson != null) {
      creativeType = adJson.optString("ct");
    } else {
      creativeType = null;
    }
    return creativeType;
  }

  @Override
  public void showAd(Activity activity) {
  }

  @Override
  public void stopAd() {
  }

  @Nullable
  @Override
  public ViewGroup getContainer() {
    // Yields a container only when the extra data's object is a ViewGroup, otherwise null.
    return extraData.getContainer() instanceof ViewGroup ? (ViewGroup) extraData.getContainer() : null;
  }

  @NonNull
  public AdFormatConfig getAdFormatHandler() {
    return extraData.getAdFormatConfig(AdFormat.BANNER);
  }

  @NonNull
  @Override
  public AdSdk getMediationSdk() {
    return extraData.getMediatorSdk();
  }

  @Override
  public void releaseResources() {
    adRef.clear();
    adJson = null;
    extraData.release();
  }

  public final void loadBannerConfig() {
    bannerConfig = (AdNetworksConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.BANNER);
  }

  /**
   * Searches the ad held in adRef, not the adObject argument, and needs bannerConfig to be loaded
   * already.
   */
  @Override
  public void onAdLoaded(@Nullable Object adObject) {
    this.adJson = AppLovinJsonLoader.findJsonObject(AdCidType.FACEBOOK_BANNER_JSON,
        adRef.get(),
        bannerConfig.getDataConfig().getMe(),
        bannerConfig.getDataConfig().getKeys(),
        bannerConfig.getDataConfig().getActualMd(getMediationSdk(), AdFormat.BANNER));
  }
}
