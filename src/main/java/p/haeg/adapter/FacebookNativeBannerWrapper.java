/*
 * Loads a Facebook native banner through AdLoaderBase. prepareAd sets a JSON data extractor and a
 * native-banner controller keyed by the ad's placement id. buildEventData reports that placement
 * id with the controller's SDK. getAdObject always returns null, and destroy releases the
 * controller directly, so prepareAd must have run first.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.facebook.ads.NativeBannerAd;

import org.json.JSONObject;

public class FacebookNativeBannerWrapper extends AdLoaderBase<NativeBannerAd> {

    public FacebookNativeBannerWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams, null);
    }

    @Nullable
    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void destroy() {
        adController.releaseResources();
    }

    @Override
    public void prepareAd(@NonNull NativeBannerAd ad) {
        dataParser = new JsonAdDataExtractor();
        adController = new FacebookNativeBannerAd(new MediatorExtraData(
           AdSdk.FACEBOOK,
           ad,
           AdFormat.NATIVE,
           ad.getPlacementId()
        ));
    }

    @Override
    public AdContext buildEventData(@NonNull NativeBannerAd ad, @Nullable JSONObject content) {
        return new AdContext(ad.getPlacementId(), adController.getSdk());
    }

}
