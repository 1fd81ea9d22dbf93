/*
 * Wraps an AdColony interstitial listener so each SDK callback first runs the listener's default
 * behaviour, then reports click and close events to an ad event session, and finally forwards the
 * same call to the publisher's listener taken from the mediation params. A new session is built in
 * onOpened after resetState, with the opened ad attached. Click and close are recorded only once
 * such a session exists. getAdView hands out this wrapping listener, and the load and init hooks
 * here are empty.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;

public class AdColonyInterstitialAdapter extends BaseAdAdapter<AdColonyInterstitialWrapper> {

    /**
     * Publisher's listener, cast from MediationParams.getAdListener(). It may be null, so every
     * forward checks it first. A listener of any other type makes the constructor throw
     * ClassCastException.
     */
    public final AdColonyInterstitialListener externalListener;

    public final AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
        @Override
        public void onAudioStarted(AdColonyInterstitial ad) {
            super.onAudioStarted(ad);
            if (externalListener != null) externalListener.onAudioStarted(ad);
        }

        @Override
        public void onAudioStopped(AdColonyInterstitial ad) {
            super.onAudioStopped(ad);
            if (externalListener != null) externalListener.onAudioStopped(ad);
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            super.onClicked(ad);
            // adapter is assigned only in onOpened, so a click reported before the ad opens is
            // forwarded to the publisher but not recorded.
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) externalListener.onClicked(ad);
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            // Reports the close and then stops the session, in that order. The session stays
            // assigned until the next onOpened replaces it.
            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }
            if (externalListener != null) externalListener.onClosed(ad);
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
            if (externalListener != null) externalListener.onExpiring(ad);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            super.onIAPEvent(ad, productId, engagementType);
            if (externalListener != null) externalListener.onIAPEvent(ad, productId, engagementType);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            super.onLeftApplication(ad);
            if (externalListener != null) externalListener.onLeftApplication(ad);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            super.onOpened(ad);
            // Clears per-ad state before building the new session, so each opening starts a
            // separate event session.
            resetState();
            // createAdInfo reads only its first argument, so the two nulls have no effect. The
            // resulting info tags the session as ADCOLONY and INTERSTITIAL.
            adapter = new AdEventSession(new AdNetworkParams(eventsBridge, createAdInfo(contextRef.get(), null, null), ad,
                    blockReasonHandler, ahListener, null, inAppBidding));
            adapter.setAdObject(ad);
            if (externalListener != null)  externalListener.onOpened(ad);
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Only forwards; unlike the other callbacks it does not invoke the default
            // implementation first.
            if (externalListener != null) externalListener.onRequestFilled(ad);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            super.onRequestNotFilled(zone);
            if (externalListener != null) externalListener.onRequestNotFilled(zone);
        }
    };


    public AdColonyInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        externalListener = (AdColonyInterstitialListener)mediationParams.getAdListener();
        initAndLoad();
    }

    @Override
    public void loadAd() {

    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the wrapping listener rather than a view, so whoever registers this object with
        // AdColony gets the tracking and forwarding above.
        return listener;
    }

    @Override
    public void initAd() {

    }

    @NonNull
    public MediatorExtraData createAdInfo(AdColonyInterstitialWrapper ad, String activityRef, Object configParams) {
        // Ignores activityRef and configParams; only ad goes into the extra data.
        return new MediatorExtraData(AdSdk.ADCOLONY, ad, AdFormat.INTERSTITIAL);
    }
}
