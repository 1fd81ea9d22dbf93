/*
 * Wraps a banner ad object held through a weak reference, so the wrapper does not keep the ad
 * alive. Two identifiers are resolved lazily and cached. getAdId passes a value from the config
 * source through a configured regular expression, and getPlacementId loads a JSON object from the
 * ad and reads one configured key. onAdLoaded clears the placement cache, refills it, sets adId
 * from the mediator data and then tries the regex path. releaseResources removes the hierarchy
 * listener and drops the caches and the mediator data.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdmobBannerWrapper extends BannerAdWrapper {
    public MediatorExtraData adUnitConfig;
    public String adId;
    public String jsonAdUnitId;
    public final AdConfigSource configSource;

    public AdmobBannerWrapper(Object obj, MediatorExtraData mediatorExtraData, AdConfigSource configSource) {
        this.adRef = new WeakReference<>(obj);
        this.adUnitConfig = mediatorExtraData;
        this.configSource = configSource;
        init();
    }

    public final WeakReference<Object> adRef;

    @Nullable
    @Override
    public String getAdId(@Nullable Object obj) {
        // A non-empty cached id short-circuits; both null and an empty cache fall through to a
        // fresh lookup.
        if (!TextUtils.isEmpty(adId)) {
            return adId;
        }

        String configValue = configSource.a(obj, getNetwork(), AdFormat.BANNER);
        // When the lookup gives null, adId keeps its previous value.
        if (configValue != null) {
            adId = extractAdId(configValue);
        }
        return adId;
    }

    @Nullable
    public final String extractAdId(@NonNull String configValue) {
        // The pattern is compiled on every call. Group 0 is the whole match and the piece after
        // its first '=' is returned: a match "id=123" gives "123", and "a=b=c" gives "b" because
        // split yields [a, b, c].
        Pattern pattern = Pattern.compile(configSource.e().getReg());
        Matcher matcher = pattern.matcher(configValue);
        if (matcher.find()) {
            String matcherGroup = matcher.group(0);
            if (matcherGroup != null) {
                return matcherGroup.split("=")[1];
            }
        }

        return null;
    }

    public final void init() {

    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // The placement cache is cleared so getPlacementId reads the JSON again for the new ad;
        // only the cached field matters here, not the return value.
        this.jsonAdUnitId = null;
        getPlacementId();
        // adId is overwritten from the mediator data; getAdId keeps it if non-empty and otherwise
        // tries the regex path.
        this.adId = adUnitConfig.a(getNetwork(), getSdk());
        if (adObject != null) {
            getAdId(adObject);
        }
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public void onShown() {

    }

    @Override
    public void releaseResources() {
        // Only a ViewGroup gets its hierarchy listener removed and the reference cleared; any
        // other object stays referenced.
        if (adRef.get() != null && adRef.get() instanceof ViewGroup) {
            ((ViewGroup) adRef.get()).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        adId = null;
        jsonAdUnitId = null;
        adUnitConfig.k();
        // After this, methods that read adUnitConfig must not run, because the field is null.
        adUnitConfig = null;
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        return this.adUnitConfig.d();
    }

    @Nullable
    @Override
    public String getAdUnitName() {
        return this.adUnitConfig.e();
    }

    @Override
    public @Nullable
    String getCreativeId() {
        return null;
    }

    @Override
    public void showAd(Activity activity) {

    }

    @Override
    public void onDestroy() {
    }

    @Override
    @Nullable
    public ViewGroup getAdContainer() {
        return adUnitConfig.h() instanceof ViewGroup ? (ViewGroup) adUnitConfig.h() : null;
    }

    @NonNull
    @Override
    public AdFormatConfig getAdFormatConfig() {
        return this.adUnitConfig.a(AdFormat.BANNER);
    }

    @NonNull
    @Override
    public AdSdk getNetwork() {
        return this.adUnitConfig.i();
    }

    @Nullable
    @Override
    public AdDataHolder getListener() {
        return null;
    }

    @Nullable
    @Override
    public String getPlacementId() {
        if (!TextUtils.isEmpty(jsonAdUnitId)) {
            return jsonAdUnitId;
        }
        JSONObject bannerJson = AppLovinJsonLoader.a(
                AdCidType.ADMOB_BANNER_JSON,
                this.adRef.get(),
                this.configSource.i().getMe(),
                this.configSource.i().getKeys(),
                this.configSource.i().getActualMd(this.adUnitConfig.i(), AdFormat.BANNER)
        );
        if (bannerJson == null) {
            return null;
        }
        // optString with a null fallback gives null when the key is absent, so the cache stays
        // empty and the next call loads the JSON again.
        this.jsonAdUnitId = bannerJson.optString(this.configSource.i().getValue(), null);
        return this.jsonAdUnitId;
    }

}
