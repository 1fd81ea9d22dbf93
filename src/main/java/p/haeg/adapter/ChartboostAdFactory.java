/*
 * Looks up a Chartboost full-screen Ad object inside a wrapper and returns null when the
 * Chartboost Ad class is not present.
 */
package p.haeg.adapter;

import com.chartboost.sdk.ads.Ad;

public final class ChartboostAdFactory {
    public static final ChartboostAdFactory INSTANCE = new ChartboostAdFactory();

    /**
     * A null impressionDepth is searched as 0.
     */
    public final Object createAd(Object adWrapper, Integer impressionDepth) {
        return ClassChecker.isClassAvailable("com.chartboost.sdk.ads.Ad") ? AdObjectFactory.findObject(AdCidType.CHARTBOOST_FULL_SCREEN_AD,
                Ad.class, adWrapper, impressionDepth != null ? impressionDepth : 0) : null;
    }
}
