/*
 * Removes a cached ad from an AppLovin adapter object found inside a network ad, picking the route
 * by the AdSdk given at construction. GAM and ADMOB go through clearApplovinZone, which deletes
 * the entry keyed by the ad's zone id from a map read off the adapter. APPLOVIN and MAX go through
 * clearMaxAdapter, which clears the adapter's loadedInterstitialAd field by name. Each route first
 * checks that its adapter class is on the classpath and returns quietly when any lookup comes back
 * empty.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.applovin.mediation.ApplovinAdapter;
import com.applovin.mediation.adapters.AppLovinMediationAdapter;

import java.util.Map;

public class AdSdkCacheCleaner {

    public final AdSdk adSdk;

    public AdSdkCacheCleaner(@NonNull AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    public void cleanupByNetwork(@NonNull RefStringConfigAdNetworksDetails config,
                                 @NonNull MediatorExtraData networkAd) {
        // Any adSdk value not listed here falls through the switch and nothing is cleared.
        switch (adSdk) {
            case GAM: {
                clearApplovinZone(config, networkAd);
                break;
            }
            case ADMOB: {
                clearApplovinZone(config, networkAd);
                break;
            }
            case APPLOVIN: {
                clearMaxAdapter(config, networkAd);
                break;
            }
            case MAX: {
                clearMaxAdapter(config, networkAd);
                break;
            }
        }
    }

    public final void clearApplovinZone(@NonNull RefStringConfigAdNetworksDetails config,
                                        @NonNull MediatorExtraData networkAd) {
        // The class is checked by name, so the method simply returns when the AppLovin adapter
        // library is absent.
        if (!ClassChecker.isClassAvailable("com.applovin.mediation.ApplovinAdapter")) {
            return;
        }
        if (networkAd.getExtras() == null) {
            return;
        }
        // A missing or empty zone_id ends the method, because there is no key to remove.
        String zoneId = (String) networkAd.getExtras().get("zone_id");

        if (TextUtils.isEmpty(zoneId)) {
            return;
        }

        // Searches the network ad's ad object for an ApplovinAdapter, passing config.getMd() along
        // to the search.
        ApplovinAdapter adapter = AdObjectFactory.findObject(
                AdCidType.APPLOVIN_INTERSTITIAL_ADAPTER,
                ApplovinAdapter.class,
                networkAd.getAdObject(), config.getMd());
        if (adapter == null) {
            return;
        }

        // Reads the field named by config.getKey() from the adapter as a Map; null means it was
        // not found.
        Map applovinInterstitialAdMap = ActivityHolder.copy(adapter, config.getKey(), Map.class);
        if (applovinInterstitialAdMap != null) {
            // remove can throw, for example on an unmodifiable map. The error is logged and
            // swallowed, so cleanup never breaks the caller.
            try {
                applovinInterstitialAdMap.remove(zoneId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    public final void clearMaxAdapter(@NonNull RefStringConfigAdNetworksDetails config,
                                      @NonNull MediatorExtraData networkAd) {
        if (!ClassChecker.isClassAvailable("com.applovin.mediation.adapters.AppLovinMediationAdapter")) {
            return;
        }

        AppLovinMediationAdapter adapter = AdObjectFactory.findObject(
                AdCidType.APPLOVIN_INTERSTITIAL_ADAPTER_MAX,
                AppLovinMediationAdapter.class,
                networkAd.getAdObject(), config.getMd());
        if (adapter == null) {
            return;
        }

        // Clears the field named loadedInterstitialAd on the adapter that was found.
        ActivityHolder.clear(adapter, "loadedInterstitialAd");
    }

}
