/*
 * Wraps a rewarded ad reported as CHARTBOOST, holding the ad itself weakly. The mediator data
 * supplies the unit, placement, format and mediation SDK, and the AdProvider supplies markup, ids
 * and ad type.
 */
package p.haeg.adapter;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class RewardedPlayerData extends BaseAdWrapper implements AdController {

    public final MediatorExtraData adUnit;
    public final AdProvider adHolder;
    public final AdHtmlType adType;

    public RewardedPlayerData(Object ad, MediatorExtraData adHandle, @Nullable AdHtmlType adType, AdProvider adHolder) {
        this.setAdRef(new WeakReference<>(ad));
        this.adUnit = adHandle;
        this.adType = adType;
        this.adHolder = adHolder;
    }

    public void destroy() {
        adHolder.release();
    }

    @Override
    public @Nullable AdDataHolder<?> getAdInfo() {
        return adHolder;
    }

    public @Nullable AdHtmlType getAdTypeKey() {
        return adType;
    }

    public @Nullable String getAdKey() {
        return adHolder.getMarkup();
    }

    @Override
    public @NonNull AdSdk getSdk() {
        return AdSdk.CHARTBOOST;
    }

    @Override
    public @Nullable String getCreativeId() {
        return adHolder.getImpressionId();
    }

    @Override
    public @NonNull AdType getAdType() {
        // Falls back to UNKNOWN when no provider is set.
        return adHolder != null ? adHolder.getAdType() : AdType.UNKNOWN;
    }

    @Override
    public @NonNull String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Override
    public @Nullable String getPlacement() {
        return adUnit.getPlacementId();
    }

    public @Nullable String getNetworkName() {
        // Returns the same markup as getAdKey.
        return adHolder.getMarkup();
    }

    public @NonNull String getAdUnitName(@Nullable Object ad) {
        return adHolder.getCreativeId();
    }

    public @NonNull AdFormatConfig getFormat() {
        return adUnit.getAdFormatConfig(AdFormat.REWARDED);
    }

    @Override
    public @NonNull AdSdk getMediationSdk() {
        return adUnit.getMediatorSdk();
    }

    @Override
    public void onAdLoaded(@Nullable Object adObject) {
        // An Activity argument is loaded directly. Any other argument is ignored in favour of the
        // stored ad, and nothing is loaded once that weak reference has been cleared.
        if (adObject instanceof Activity) {
            adHolder.loadData(new WeakReference<>(adObject));
        } else {
            if(getAdObject() != null) {
                adHolder.loadData(new WeakReference<>(getAdObject()));
            }
        }
    }

    @Override
    public void releaseResources() {
        // Releases the mediator data but not the provider; destroy releases the provider.
        super.releaseResources();
        adUnit.release();
    }

}
