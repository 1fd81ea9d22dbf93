/*
 * Picks the interstitial adapter for an ad by loading the ad view's data into an AdProvider built
 * from the interstitial config, then branching on the detected ad kind.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class ChartboostAdFactory2 {


    @NonNull
    public MediatedAd createAdapter(@NonNull AdNetworkParams params) {
        AdSdk sdk = AdSdk.CHARTBOOST;

        AdFormat format = AdFormat.INTERSTITIAL;
        AdConfig formatConfig = (AdConfig) AdapterManager.getInstance().getAdapterObject(sdk, format);
        AdProvider container = new AdProvider(formatConfig);
        container.loadData(new WeakReference<Object>(params.getAdView()));
        // Stored on params before an adapter is built, so the chosen adapter gets the loaded data
        // through params.
        params.setAdData(container);
        // VAST is checked first, so data that is both VAST and JSON gets the VAST adapter. Data
        // that is neither gets InterstitialAdController.
        if (container.isVastAd())
            return new ChartboostVastAdapter(params);
        else if (container.isJsonAd())
            return new ChartboostInterstitialAdapter(params);
        else
            return new InterstitialAdController(params);
    }
}
