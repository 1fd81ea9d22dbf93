/*
 * Interposes its own listener on a Facebook ads interstitial. Each callback first updates
 * verification state and then forwards the same event to the publisher's listener, when one was
 * supplied. When the ad held in contextRef loads, state is reset and a new FacebookAdHolder is
 * built from the ad info, events bridge, block-reason handler and AppHarbr listener, and that
 * holder is then told the ad loaded. On display the bridge is marked released and the ad is handed
 * to the holder; dismissals and clicks are relayed to the holder. initAd and loadAd do nothing.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

public class FacebookInterstitialAdapter extends BaseAdAdapter<InterstitialAd> {

    public final InterstitialAdExtendedListener externalListener;
    public final AHListener appHarbrListener;

    /**
     * onError, impression, rewarded and activity-destroyed events only forward. The holder is
     * touched only on load, display, dismissal and click.
     */
    public final InterstitialAdExtendedListener extendedListener = new InterstitialAdExtendedListener() {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // The holder exists only after a matching onAdLoaded, so display events seen before
            // that point only mark the bridge and forward.
            eventsBridge.markReleased();
            if (adapter != null) {
                adapter.setAdObject(ad);
            }
            if(externalListener!=null){
                externalListener.onInterstitialDisplayed(ad);
            }
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            if (adapter != null) {
                adapter.onAdClosed();
            }
            if(externalListener!=null){
                externalListener.onInterstitialDismissed(ad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if(externalListener!=null){
                externalListener.onError(ad, adError);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // The identity comparison means that only a load of the very ad held in contextRef
            // builds a holder. Any other ad is just forwarded.
            if (contextRef.get() == ad) {
                resetState();
                // Each matching load replaces any earlier holder, after resetState has run.
                adapter = new FacebookAdHolder(new AdNetworkParams(
                        eventsBridge,
                        createAdInfo(contextRef.get(), null, null),
                        contextRef.get(),
                        blockReasonHandler,
                        appHarbrListener,
                        null, inAppBidding
                ));
                adapter.onAdLoaded(contextRef.get());
            }
            if(externalListener!=null){
                externalListener.onAdLoaded(ad);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            if(externalListener!=null){
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            if(externalListener!=null){
                externalListener.onLoggingImpression(ad);
            }
        }

        @Override
        public void onRewardedAdCompleted() {
            if(externalListener!=null){
                externalListener.onRewardedAdCompleted();
            }
        }

        @Override
        public void onRewardedAdServerSucceeded() {
            if(externalListener!=null){
                externalListener.onRewardedAdServerSucceeded();
            }
        }

        @Override
        public void onRewardedAdServerFailed() {
            if(externalListener!=null){
                externalListener.onRewardedAdServerFailed();
            }
        }

        @Override
        public void onInterstitialActivityDestroyed() {
            if(externalListener!=null){
                externalListener.onInterstitialActivityDestroyed();
            }
        }
    };

    public FacebookInterstitialAdapter(@NonNull MediationParams adapterParams) {
        super(adapterParams);
        this.appHarbrListener = adapterParams.getPublisherEvents();
        // The publisher listener is cast to the extended interface, so a listener of another type
        // throws ClassCastException here. A null listener is allowed, because every forward checks
        // for it.
        this.externalListener = (InterstitialAdExtendedListener) adapterParams.getAdListener();
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
    }

    @NonNull
    public MediatorExtraData createAdInfo(InterstitialAd interstitialAd, String adUnitId, Object extraPlayers) {
        return new MediatorExtraData(AdSdk.FACEBOOK, interstitialAd, AdFormat.INTERSTITIAL, interstitialAd.getPlacementId());
    }

    @Nullable
    @Override
    public Object getAdView() {
        return getAdObject();
    }

    @Nullable
    @Override
    public Object getAdObject() {
        // Returns the interposed listener rather than an ad object. getAdView returns the same
        // listener.
        return extendedListener;
    }
}
