/*
 * Reads data about a native ad for the GAM path. loadData fetches the ad's JSON through
 * AppLovinJsonLoader using the config's reflection id, caches it and records whether it carries
 * VAST video. resolveMarkup takes a Google native ad, or an AppLovin MaxAd unwrapped to one, gets
 * its markup from the GAM config and pulls an id out of it with the configured regex, caching that
 * id. clear resets the JSON and id, and refresh reloads the GAM config from AdapterManager.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdHelper implements AdDataHolder<Object> {
    public GamNativeConfig gamAdapter;
    public JSONObject adJson;
    public String adId;
    /**
     * Set only by a successful loadData; clear does not touch it.
     */
    public boolean hasVideo;
    public final AdSdk sdk;
    public final AdFormat format;
    public final AdmobGamNativeAdReflectionIds config;

    public NativeAdHelper(AdSdk sdk, AdFormat format, AdmobGamNativeAdReflectionIds config) {
        this.sdk = sdk;
        this.format = format;
        // initAdapter reads only AdapterManager, so calling it before config is assigned is fine.
        initAdapter();
        this.config = config;
    }

    @Override
    public Object getData() {
        return adJson;
    }

    public void clear() {
        adJson = null;
        adId = null;
    }

    public final void initAdapter() {
        gamAdapter = (GamNativeConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.GAM, AdFormat.NATIVE);
    }

    @Override
    public void loadData(@NonNull WeakReference<Object> contextRef) {
        // Cached JSON skips the lookup; call clear first to reload.
        if (adJson != null) return;

        adJson = AppLovinJsonLoader.findJsonObject(
                config.getJsonReflectionId(),
                contextRef.get(),
                gamAdapter.getConfig().getMe(),
                gamAdapter.getConfig().getKeys(),
                gamAdapter.getConfig().getActualMd(sdk, format)
        );

        if (adJson == null) return;
        try {
            // True only when video is an object that contains vast_xml; if video is not an object,
            // the JSONException is logged and the flag keeps its earlier value.
            hasVideo = adJson.has("video") && adJson.getJSONObject("video").has("vast_xml");
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    public String resolveMarkup(@Nullable Object marker) {
        // A non-empty cached id is returned at once; an empty one triggers a new extraction.
        if (!TextUtils.isEmpty(adId)) return adId;
        // Check GMA SDK availability dynamically
        final boolean hasGma = ClassChecker.isClassAvailable("com.google.android.gms.ads.nativead.NativeAd");
        final boolean hasCustomFormat = ClassChecker.isClassAvailable("com.google.android.gms.ads.nativead.NativeCustomFormatAd");
        
        // Google ad objects are read directly; every other case, including a MaxAd, takes the else
        // branch.
        if ((hasGma || hasCustomFormat) && (marker instanceof NativeAd || marker instanceof NativeCustomFormatAd)) {
            extractMarkup(marker);
        } else {
            // A MaxAd is unwrapped first; any other marker leaves adId unchanged, so the method
            // can return null.
            if (ClassChecker.isClassAvailable("com.applovin.mediation.MaxAd") && marker instanceof MaxAd) {
                extractMarkup(unwrapNativeAd(marker, hasGma, hasCustomFormat));
            }
        }
        return adId;
    }

    public boolean hasVideo() {
        return hasVideo;
    }

    @Override
    public void refresh() {
        initAdapter();
    }

    public final void extractMarkup(Object adObject) {
        String markup = gamAdapter.getMarkup(adObject, sdk, AdFormat.NATIVE);
        if (markup != null) {
            adId = extractValue(markup);
        }
    }

    public final Object unwrapNativeAd(Object marker, boolean hasGma, boolean hasCustomFormat) {
        Object actualMarker = marker;
        
        // The NativeAd lookup is preferred; the custom-format lookup runs only when the first
        // condition fails, for example when GMA is present but no object reflection id is set.
        if (hasGma && config.getObjectReflectionId() != null) {
            NativeAd ad = AdObjectFactory.findObject(config.getObjectReflectionId(), NativeAd.class, marker, gamAdapter.getTimeout());
            if (ad != null) {
                actualMarker = ad;
            }
        } else if (hasCustomFormat && config.getCustomObjectReflectionId() != null) {
            NativeCustomFormatAd ad = AdObjectFactory.findObject(config.getCustomObjectReflectionId(), NativeCustomFormatAd.class, marker, gamAdapter.getTimeout());
            if (ad != null) {
                actualMarker = ad;
            }
        }
        
        // If no lookup runs or the lookup returns null, the original MaxAd is passed on unchanged.
        return actualMarker;
    }

    @Nullable
    public final String extractValue(@NonNull String text) {
        // The pattern is compiled from config on every call.
        Pattern pattern = Pattern.compile(gamAdapter.getExtractorConfig().getReg());
        Matcher matcher = pattern.matcher(text);
        if (matcher.find() && matcher.group(0) != null) {
            // Returns the text after the first "=" up to the next one: a match "id=abc" gives
            // "abc", and "a=b=c" gives "b".
            return matcher.group(0).split("=")[1];
        }
        return null;
    }
}
