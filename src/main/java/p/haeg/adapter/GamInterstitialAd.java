/*
 * Adapts a GAM interstitial from a weakly held ad, adData for mediation details, and an
 * AdViewDataHolder that collects JSON from the ad. getAdMarkup returns the cached id when there is
 * one. Otherwise it fetches a string from dataSource, extracts the id with the configured regex
 * and caches it. onAdLoaded refreshes the JSON holder and replaces the cached id with one resolved
 * from adData. releaseResources clears the id, so the next getAdMarkup fetches again.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamInterstitialAd extends BaseAdWrapper {

    public final MediatorExtraData adData;
    public final AdViewDataHolder jsonHandler;
    /**
     * Null or empty means the id is not yet known.
     */
    public String cachedId;
    public final AdDataSource dataSource;

    public GamInterstitialAd(Object ad, MediatorExtraData adData, AdDataSource dataSource) {
        setAdRef(new WeakReference<>(ad));
        this.adData = adData;
        this.dataSource = dataSource;
        this.jsonHandler = new AdViewDataHolder(dataSource, adData.getAdSdk(), AdFormat.INTERSTITIAL, AdCidType.GAM_INTERSTITIAL_JSON);
    }

    @NonNull
    @Override
    public String getAdMarkup(@Nullable Object adObject) {
        // isEmpty treats "" as not cached, so an empty id is fetched again on every call.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }

        String source = dataSource.fetchId(adObject, getNetworkSdk(), AdFormat.INTERSTITIAL);
        if (source != null) {
            // When nothing is extracted, null is stored and returned.
            cachedId = extractId(source);
        }
        return cachedId;
    }

    @Nullable
    public final String extractId(@NonNull String input) {
        // The first match of the configured pattern is split on '=' and the second part is taken.
        // For example, "id=abc" gives "abc" and "a=b=c" gives "b"; a match without '=' makes the
        // index throw.
        Pattern r = Pattern.compile(dataSource.getConfig().getReg());
        Matcher m = r.matcher(input);
        if (m.find()) {
            String src = m.group(0);
            return src != null ? src.split("=")[1] : null;
        }
        return null;
    }

    @Nullable
    @Override
    public AdDataHolder<?> getAdHolder() {
        return jsonHandler;
    }

    @Nullable
    @Override
    public String getJsonData() {
        return jsonHandler != null ? jsonHandler.getData() : null;
    }

    @NonNull
    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Nullable
    @Override
    public String getCreativeId() {
        return null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    @Nullable
    @Override
    public String getAdPlacementId() {
        return adData.getPlacementId();
    }

    @NonNull
    @Override
    public AdInfo getAdInfo() {
        return adData.createAdResult(AdFormat.INTERSTITIAL);
    }

    @NonNull
    @Override
    public AdSdk getNetworkSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // Reads the stored weak ad, not the adObject argument.
        if (jsonHandler != null && getAdObject() != null) {
            jsonHandler.updateFromView(getAdObject());
        }
        // Overwrites any id that getAdMarkup cached earlier.
        this.cachedId = adData.resolveCachedId(getNetworkSdk(), getAdSdk());
    }

    @Override
    public void startLoad() {
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        this.cachedId = null;
        this.adData.release();
    }
}
