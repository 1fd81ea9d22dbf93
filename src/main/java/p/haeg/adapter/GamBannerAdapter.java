/*
 * Subclasses AdMobBannerAd and overrides only createAdData, so loading and event handling come
 * from the AdMob banner code.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdView;

/**
 * Wraps a GAM banner view the way AdMobBannerAd wraps an AdMob one; only the record names GAM.
 */
public class GamBannerAdapter extends AdMobBannerAd {

    public GamBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
    }

    @NonNull
    @Override
    public MediatorExtraData createAdData(AdView contextRef, String selectedNetworkByMediation, Object mediatedObject) {
        // The ad unit id is read from the banner view itself, and the format is fixed to BANNER.
        return new MediatorExtraData(AdSdk.GAM, contextRef, AdFormat.BANNER, contextRef.getAdUnitId());
    }
}
