/*
 * The constructor takes the publisher's InterstitialListener from the mediation params and runs
 * initAndLoad, which registers impressionListener with IronSource. getAdView hands out
 * interstitialListener, which relays every callback to the saved listener. Along the way it tells
 * the current mediated ad of clicks and closing, and marks the events bridge on open. Each
 * interstitial impression starts a fresh session whose mediated ad becomes adapter, until
 * releaseResources unregisters the impression listener.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

/**
 * Adapter for IronSource interstitial ads. Wraps the publisher's listener and verifies the ad on
 * its impression data.
 */
public class IronSourceInterstitialAdapter extends BaseAdAdapter<Object> {

    /**
     * Taken from mediationParams.getAdListener() by a cast, so it must be an InterstitialListener.
     * It must also be non-null, because every relay calls it without a check.
     */
    public final InterstitialListener savedInterstitialListener;

    /**
     * Forwards every callback to the publisher's listener; opening, clicks and closing are passed
     * on to the current ad listener first.
     */
    public final InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialAdReady() {
            savedInterstitialListener.onInterstitialAdReady();
        }

        @Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            savedInterstitialListener.onInterstitialAdLoadFailed(ironSourceError);
        }

        @Override
        public void onInterstitialAdOpened() {
            // The bridge is marked before the publisher hears of the opening.
            eventsBridge.markReleased();
            savedInterstitialListener.onInterstitialAdOpened();
        }

        @Override
        public void onInterstitialAdClosed() {
            // adapter stays null until an impression has produced a mediated ad, so earlier
            // closing and clicks are only relayed.
            if (adapter != null) {
                adapter.onAdClosed();
            }
            savedInterstitialListener.onInterstitialAdClosed();
        }

        @Override
        public void onInterstitialAdShowSucceeded() {
            savedInterstitialListener.onInterstitialAdShowSucceeded();
        }

        @Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
            savedInterstitialListener.onInterstitialAdShowFailed(ironSourceError);
        }

        @Override
        public void onInterstitialAdClicked() {
            if (adapter != null) {
                adapter.onAdClicked();
            }
            savedInterstitialListener.onInterstitialAdClicked();
        }
    };

    /**
     * Registered process-wide with IronSource; each interstitial impression resets state and
     * builds a new ad session.
     */
    public final ImpressionDataListener impressionListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impressionData) {
            // Impressions of other ad units are ignored. The match is case-insensitive, and a null
            // ad unit never matches.
            if (!IronSource.AD_UNIT.INTERSTITIAL.toString().equalsIgnoreCase(impressionData.getAdUnit())) {
                return;
            }
            resetState();
            // The placement becomes the record's ad unit. The network name comes from the
            // impression, or is IRONSOURCE's name when the impression reports none.
            AdNetworkParams params = createAdSession(contextRef.get(), createAdInfo(contextRef.get(), impressionData.getPlacement(), null),
                    ((impressionData.getAdNetwork() != null) ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName()));

            AdObjectHolder r2Data = AdNetworkFactory.INSTANCE.createAdapterForSdk(params);
            // When handleNoAdNetwork reports no adapter, the handler stops here and no mediated ad
            // is told of a load.
            if (handleNoAdNetwork(r2Data, AdFormat.INTERSTITIAL)) {
                return;
            }
            adapter = r2Data.getMediatedAd();
            if (adapter != null) {
                adapter.onAdLoaded(contextRef.get());
            }
        }
    };

    public IronSourceInterstitialAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        savedInterstitialListener = (InterstitialListener) mediationParams.getAdListener();
        initAndLoad();
    }

    @NonNull
    public MediatorExtraData createAdInfo(Object ad, String placementName, Object options) {
        return new MediatorExtraData(AdSdk.IRONSOURCE, ad, AdFormat.INTERSTITIAL, placementName);
    }

    /**
     * The wrapping listener, to be set on IronSource in place of the publisher's.
     */
    @Nullable
    @Override
    public Object getAdView() {
        return interstitialListener;
    }

    @Override
    public void initAd() {
    }

    @Override
    public void loadAd() {
    }

    @Override
    public void initAndLoad() {
        // Registration happens once per instance, through the constructor's initAndLoad call. Each
        // registered instance hears every interstitial impression in the process.
        super.initAndLoad();
        IronSource.addImpressionDataListener(impressionListener);
    }

    @Override
    public void releaseResources() {
        // The impression listener is global, so it must be removed here or it keeps firing.
        IronSource.removeImpressionDataListener(impressionListener);
        super.releaseResources();
    }
}
