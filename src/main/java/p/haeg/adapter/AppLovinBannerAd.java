/*
 * Holds data read from an AppLovin banner ad object. loadData finds the AppLovinAd within the
 * given object, extracts its JSON with the tag config, then reads ad_id and a tracking tag via the
 * HTML config. Results stay cached until clearData.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.sdk.AppLovinAd;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppLovinBannerAd implements AdDataHolder<Object> {

    public JSONObject jsonData;
    public final AdNetworkSettings settings;
    public String adId;
    public String trackingTag;
    public final AdSdk adSdk;

    public AppLovinBannerAd(AdNetworkSettings adNetworkSession, AdSdk adSdk) {
        this.settings = adNetworkSession;
        this.adSdk = adSdk;
    }


    @Override
    public void loadData(@NonNull WeakReference<Object> ad) {
        // A second call keeps the first result until clearData runs.
        if (jsonData != null) return;
        // Skips work when the AppLovin SDK class is not on the classpath, so the AppLovinAd type
        // is never touched.
        if (!ClassChecker.isClassAvailable("com.applovin.sdk.AppLovinAd"))
            return;

        AppLovinAd appLovinAd = AdObjectFactory
                .findObject(AdCidType.APPLOVIN_BANNER_AD_OBJECT, AppLovinAd.class, ad.get(), 9);

        jsonData = AppLovinJsonLoader.findJsonObject(AdCidType.APPLOVIN_BANNER_JSON, appLovinAd, settings.getTagConfig().getMe(), settings.getTagConfig().getKeys(), settings.getTagConfig().getActualMd(adSdk, AdFormat.BANNER));

        if (jsonData != null) {
            // optString gives an empty string when "ad_id" is missing.
            adId = jsonData.optString("ad_id");
            TagResult<String> trackingTagResult = TagResolver.resolve(AdCidType.APPLOVIN_BANNER_TAG, ad.get(), settings.getHtmlConfig().getKey(), false, settings.getHtmlConfig().getMl(), settings.getHtmlConfig().getActualMd(adSdk, AdFormat.BANNER));
            // The tag is kept only when non-empty and free of the configured reg text; otherwise
            // trackingTag stays null.
            if (trackingTagResult != null && !TextUtils.isEmpty(trackingTagResult.getValue()) && !trackingTagResult.getValue().contains(settings.getHtmlConfig().getReg())) {
                trackingTag = trackingTagResult.getValue();
            }
        }
    }

    @Override
    public void refresh() {

    }


    public void clearData() {
        jsonData = null;
        adId = null;
        trackingTag = null;
    }

    @Override
    public Object getData() {
        return jsonData;
    }

    public String getAdId() {
        return adId;
    }

    public String getTrackingTag() {
        return trackingTag;
    }

}
