/*
 * loadData follows the configured tag in the ad object to a JSON value and URL-decodes that
 * value's "adMarkup". It then parses the result and keeps the first bid under "seatbid" along with
 * its creative id. getData and getCreativeId return these until clearData or release empties them.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the first bid from an ironSource banner's ad markup and keeps its creative id, as
 * IronSourceInterstitialHandler does for interstitials, with the banner's "raw" config.
 */
public class IronSourceBannerHelper extends AdExtractor<Object> {

    public JSONObject bidJson;
    public String creativeId = null;
    public final IronSourceBannerConfig bannerConfig;
    public final AdSdk sdk;
    public final AdFormat format;
    public final String adUnitId;

    public IronSourceBannerHelper(IronSourceBannerConfig bannerConfig, AdSdk sdk, AdFormat format, String adUnitId) {
        this.bannerConfig = bannerConfig;
        this.sdk = sdk;
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override
    public Object getData() {
        return bidJson;
    }

    @Override
    public void loadData(@NonNull WeakReference<Object> contextRef) {
        // Loads once; while no bid has been found bidJson stays null, so later calls retry.
        if (bidJson != null || bannerConfig == null) return;
        try {
            // The configured key is a format string taking the ad unit id.
            String key = String.format(bannerConfig.getConfig().getKey(), adUnitId);
            TagResult<String> result = TagResolver.resolve(bannerConfig.adCidType, contextRef.get(), key, bannerConfig.getConfig().getActualMd(sdk, format));
            if (result == null) return;
            // A missing "adMarkup" gives an empty string, which stays empty after decoding and is
            // skipped below. A tag value that is not JSON throws JSONException, which is logged.
            String adData = URLDecoder.decode(new JSONObject(result.getValue()).optString("adMarkup"), "utf-8");
            if (!TextUtils.isEmpty(adData)) {
                JSONObject parsed = new JSONObject(adData);
                // seatbid is read as an object holding a "bid" array. An empty array leaves
                // bidJson null.
                if (parsed.has("seatbid") && parsed.getJSONObject("seatbid").has("bid")) {
                    JSONArray array = parsed.getJSONObject("seatbid").getJSONArray("bid");
                    if (array.length() > 0) {
                        bidJson = array.getJSONObject(0);
                        // "creativeId" is preferred and "crid" is used when it is absent.
                        // optString gives an empty string if the chosen key has no value.
                        creativeId = bidJson.has("creativeId") ? bidJson.optString("creativeId") : bidJson.optString("crid");
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void clearData() {
        // Clearing bidJson lets the next loadData read again.
        bidJson = null;
        creativeId = null;
    }

    @Override
    public void release() {
        clearData();
    }
}
