/*
 * Holds a Facebook rewarded ad weakly and acts as its controller, reporting the network, the
 * mediator and the ad unit. onAdLoaded passes the ad to adData. adData looks up the Facebook
 * rewarded config in AdapterManager and searches the ad object for its JSON with that config's
 * keys and the md for the mediator. The result is cached until releaseResources clears it.
 * formatPayload ignores its argument and returns the cached JSON as text.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Wrapper of a Facebook (Audience Network) rewarded video: the ad JSON is found in the ad object
 * with the Facebook rewarded config, and the ad unit and mediator come from the mediator data.
 */
public class FacebookPlayerWrapper extends BaseAdWrapper implements AdController {

    public final MediatorExtraData mediatorExtraData;
    public final AdExtractor<JSONObject> adData = new AdExtractor<JSONObject>() {
        private JSONObject adJson;

        @Override
        public void loadData(@NonNull WeakReference<Object> contextRef) {
            // Loads at most once; later calls do nothing until clearData.
            if (adJson != null) return;
            RewardedNetworkConfig config = (RewardedNetworkConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.FACEBOOK, AdFormat.REWARDED);
            RefJsonConfigAdNetworksDetails json = config != null ? config.getJsonConfig() : null;
            // With no config or no JSON section, adJson stays null and the next call tries again.
            if (json == null) return;
            adJson = AppLovinJsonLoader.findJsonObject(AdCidType.UNCACHEABLE, contextRef.get(), json.getMe(), json.getKeys(),
                    json.getActualMd(mediatorExtraData.getMediatorSdk(), AdFormat.REWARDED));
        }

        @Nullable
        @Override
        public JSONObject getData() {
            return adJson;
        }

        @Override
        public void clearData() {
            adJson = null;
        }
    };

    public FacebookPlayerWrapper(@Nullable Object ad, @NonNull MediatorExtraData mediatorExtraData) {
        this.mediatorExtraData = mediatorExtraData;
        setAdRef(new WeakReference<>(ad));
    }

    @Override
    public void onAdLoaded(@Nullable Object ad) {
        adData.loadData(new WeakReference<>(ad));
    }

    @Nullable
    @Override
    public AdDataHolder getAdInfo() {
        return adData;
    }

    @NonNull
    @Override
    public AdSdk getSdk() {
        return AdSdk.FACEBOOK;
    }

    @NonNull
    @Override
    public AdSdk getMediationSdk() {
        return mediatorExtraData.getMediatorSdk();
    }

    @NonNull
    @Override
    public String getAdUnitId() {
        String adUnitId = mediatorExtraData.getAdUnitId();
        // A null ad unit id is reported as "".
        return adUnitId != null ? adUnitId : "";
    }

    @NonNull
    @Override
    public String formatPayload(@Nullable Object payload) {
        JSONObject json = adData.getData();
        // Returns "" before a load, or when the search found nothing.
        return json != null ? json.toString() : "";
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        // After clearing, the next onAdLoaded searches the ad object again.
        adData.clearData();
    }
}
