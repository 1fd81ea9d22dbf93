/*
 * Pulls the first bid of an IronSource interstitial's bid response and its creative id out of
 * configured data. loadData builds a lookup key by formatting the config's key pattern with the ad
 * unit id, resolves a tagged JSON string, URL-decodes its adMarkup field and parses that as an
 * OpenRTB-style seatbid object. Results are cached in bidJson and creativeId until clear resets
 * them, and refresh replaces the config with the one AdapterManager currently holds for IronSource
 * interstitials.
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

public class IronSourceInterstitialHandler implements AdDataHolder<Object> {

    /**
     * First entry of seatbid.bid once loaded; while it stays null, every loadData call tries
     * again.
     */
    public JSONObject bidJson;
    public String creativeId = null;
    public final String adUnitId;
    public IronSourceInterstitialConfig adapter;

    public final AdSdk sdk;
    public final AdFormat format;

    public IronSourceInterstitialHandler(IronSourceInterstitialConfig adapter, AdSdk sdk, AdFormat format, String adUnitId) {
        this.adapter = adapter;
        this.sdk = sdk;
        this.format = format;
        this.adUnitId = adUnitId;
    }

    @Override
    public Object getData() {
        // Returns null whether or not a bid was loaded; the bid is reached through the public
        // fields and getCreativeId instead.
        return null;
    }

    public void clear() {
        bidJson = null;
        creativeId = null;
    }

    @Override
    public void loadData(@NonNull WeakReference<Object> contextRef) {
        // A bid that is already cached short-circuits the lookup, so clear must run before new
        // data can be read.
        if (bidJson != null) return;
        // Parse and decode failures are swallowed, leaving bidJson null so a later call can retry.
        try {
            String key = String.format(adapter.getRawConfig().getKey(), adUnitId);
            TagResult<String> result = TagResolver.resolve(AdCidType.IRONSOURCE_INTERSTITIAL_CID, contextRef.get(), key, adapter.getRawConfig().getActualMd(sdk, format));
            if (result == null) return;
            JSONObject jsonObject = new JSONObject(result.getValue());
            // optString gives an empty string when adMarkup is missing, which decodes to empty and
            // is skipped by the isEmpty check.
            String adData = jsonObject.optString("adMarkup");
            adData = URLDecoder.decode(adData, "utf-8");
            if (!TextUtils.isEmpty(adData)) {
                JSONObject parsed = new JSONObject(adData);
                // seatbid must be a JSON object here; if it is an array, getJSONObject throws and
                // the catch leaves nothing cached.
                if (parsed.has("seatbid") && parsed.getJSONObject("seatbid").has("bid")) {
                    JSONArray array = parsed.getJSONObject("seatbid").getJSONArray("bid");
                    if (array.length() > 0) {
                        bidJson = array.getJSONObject(0);
                        // Prefers creativeId and falls back to crid; when neither exists,
                        // optString yields an empty string, not null.
                        creativeId = bidJson.has("creativeId") ? bidJson.optString("creativeId") : bidJson.optString("crid");
                    }
                }
            }
        } catch (JSONException | UnsupportedEncodingException ignored) {
        }
    }

    @Override
    public void refresh() {
        initAdapter();
    }

    public String getCreativeId() {
        return creativeId;
    }

    public final void initAdapter() {
        adapter = (IronSourceInterstitialConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL);
    }
}
