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

/**
 * Banner wrapper for Facebook ads; the ad object is held weakly so this wrapper does not keep it
 * alive.
 */
public class FacebookBannerAdapter extends BannerAdWrapper {

  public final WeakReference<Object> adRef;
  public final MediatorExtraData adListener;
  public AdNetworksConfig bannerConfig;
  public JSONObject adJson;


  public FacebookBannerAdapter(Object adObject, MediatorExtraData extraData) {
    this.adRef = new WeakReference<>(adObject);
    this.adListener = extraData;
    loadBannerConfig();
  }

  @Override
  public void refreshConfig() {
    loadBannerConfig();
  }

  @Nullable
  @Override
  public BidRequest getAdRenderer() {
    // This wrapper never supplies a bid request.
    return null;
  }

  @Nullable
  @Override
  public String getMarkup() {
    // Null until onAdLoaded has extracted the JSON, or after releaseResources.
    return adJson != null ? adJson.optString("markup") : null;
  }

  @NonNull
  @Override
  public AdSdk getAdSdk() {
    return AdSdk.FACEBOOK;
  }

  @Nullable
  @Override
  public String getRequestId() {
    return adJson != null ? adJson.optString("request_id") : null;
  }

  @NonNull
  @Override
  public String getAdUnitId() {
    return adListener.getAdUnitId();
  }


  @Nullable
  @Override
  public String getPlacementId() {
    return adListener.getPlacementId();
  }

  @NonNull
  @Override
  public String getCreativeType(@Nullable Object adObject) {
    String creativeType;
    // A creative type from the mediator data wins; the ad JSON "ct" field is only the fallback,
    // and the result is null when neither exists.
    if (!TextUtils.isEmpty(adListener.resolveCreativeType(getNetworkSdk(), getAdSdk()))) {
      creativeType = adListener.resolveCreativeType(getNetworkSdk(), getAdSdk());
    } else if (adJson != null) {
      creativeType = adJson.optString("ct");
    } else {
      creativeType = null;
    }
    return creativeType;
  }

  @Override
  public void attachActivity(Activity activity) {
  }

  @Override
  public void clearView() {
  }

  @Nullable
  @Override
  public ViewGroup getAdContainer() {
    // Null when the mediator container is not a ViewGroup.
    return adListener.getAdContainer() instanceof ViewGroup ? (ViewGroup) adListener.getAdContainer() : null;
  }

  @NonNull
  @Override
  public AdFormatHandler getAdFormatHandler() {
    return adListener.getAdFormatHandler(AdFormat.BANNER);
  }

  @NonNull
  @Override
  public AdSdk getNetworkSdk() {
    return adListener.getMediationSdk();
  }

  @Override
  public void releaseResources() {
    // After release, adJson is null, so the getters that read it return null.
    adRef.clear();
    adJson = null;
    adListener.release();
  }

  public final void loadBannerConfig() {
    bannerConfig = (AdNetworksConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.BANNER);
  }

  @Override
  public void onAdLoaded(@Nullable Object adObject) {
    // Must run after loadBannerConfig; it reads bannerConfig and returns nothing useful once the
    // weak ad reference is cleared.
    this.adJson = AppLovinJsonLoader.loadJson(InneractiveValue.FACEBOOK_BANNER_JSON,
        adRef.get(),
        bannerConfig.getDataConfig().getMe(),
        bannerConfig.getDataConfig().getKeys(),
        bannerConfig.getDataConfig().getActualMd(getNetworkSdk(), AdFormat.BANNER));
  }
}
