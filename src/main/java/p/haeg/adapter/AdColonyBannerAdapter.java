/*
 * Wraps an AdColony banner listener so that each AdColony callback is first handled here and then
 * passed on to the listener the app put in the mediation parameters. The constructor reads that
 * listener and then calls initAndLoad. getAdView hands out the wrapping listener, so the app
 * registers it with AdColony in place of its own. When a request fills, the callback stores the ad
 * view in the object returned by contextRef, builds a BannerListenerWrapper around it and reports
 * the load; a later close stops that wrapper. createNetworkAd turns the stored view's container
 * and zone id into banner extra data.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;

public class AdColonyBannerAdapter extends BaseAdAdapter<AdColonyBannerWrapper> {

    /**
     * The app's own listener, cast from mediation.getAdListener(). It may be null, so every
     * forward checks it first; a listener of another type makes the cast throw ClassCastException.
     */
    public final AdColonyAdViewListener delegateListener;

    public final AdColonyAdViewListener adViewListener = new AdColonyAdViewListener() {
        @Override
        public void onClicked(AdColonyAdView ad) {
            super.onClicked(ad);
            if (delegateListener != null) {
                delegateListener.onClicked(ad);
            }
        }

        @Override
        public void onClosed(AdColonyAdView ad) {
            super.onClosed(ad);
            // adapter is assigned only in onRequestFilled, so a close that arrives before any fill
            // finds it null and skips onStop.
            if (adapter != null) {
                adapter.onStop();
            }
            if (delegateListener != null) {
                delegateListener.onClosed(ad);
            }
        }

        @Override
        public void onLeftApplication(AdColonyAdView ad) {
            super.onLeftApplication(ad);
            if (delegateListener != null) {
                delegateListener.onLeftApplication(ad);
            }
        }

        @Override
        public void onOpened(AdColonyAdView ad) {
            super.onOpened(ad);
            if (delegateListener != null) {
                delegateListener.onOpened(ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyAdView ad) {
            // The ad view must be stored before createNetworkAd runs, because that method reads
            // the zone id from the same object; resetState runs before the new wrapper replaces
            // any earlier one.
            contextRef.get().setAdColonyAdView(ad);
            resetState();
            AdNetworkParams adParams = new AdNetworkParams(
                    eventsBridge, createNetworkAd(contextRef.get(), null, null), ad, blockReasonHandler, ahListener, null, inAppBidding);
            adParams.setContainer(contextRef.get().getContainer());
            adapter = new BannerListenerWrapper(adParams);
            if (adapter != null) {
                adapter.onAdLoaded(ad);
            }
            if (delegateListener != null) {
                delegateListener.onRequestFilled(ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (delegateListener != null) {
                delegateListener.onRequestNotFilled(zone);
            }
        }
    };

    public AdColonyBannerAdapter(@NonNull MediationParams mediation) {
        super(mediation);
        this.delegateListener = (AdColonyAdViewListener) mediation.getAdListener();
        // delegateListener is assigned before initAndLoad, so anything that call triggers already
        // sees the app's listener.
        initAndLoad();
    }

    @Override
    public void initAd() {

    }

    @Override
    public void loadAd() {

    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the wrapping listener rather than a view; callers pass it to AdColony in place
        // of their own listener.
        return adViewListener;
    }

    /**
     * id and args are ignored. The zone id comes from the ad view stored by onRequestFilled, so
     * that callback must have run first.
     */
    @NonNull
    public MediatorExtraData createNetworkAd(AdColonyBannerWrapper ref, String id, Object args) {
        return new MediatorExtraData(AdSdk.ADCOLONY,
                ref.getContainer(),
                AdFormat.BANNER,
                ref.getAdColonyAdView().getZoneId());
    }
}
