/*
 * Interposes on a Google Mobile Ads interstitial. getAdView exposes loadCallback, and once an ad
 * loads, fullScreenListener is installed on it in place of the ad's own full-screen callback,
 * which is saved and still receives every event. On load, handleAdLoaded stores the ad weakly and
 * builds ad info with mediation credentials and the bidding winner. It then asks AdNetworkFactory
 * for an adapter and either notifies the mediated ad or reports it as not verified.
 * releaseResources puts the saved callback back on the ad and drops the publisher's references.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

public class InterstitialAdapter extends BaseAdAdapter<InterstitialAd> {

    /**
     * Holds the ad's own full-screen callback, captured at load. fullScreenListener forwards each
     * event to it, and releaseResources restores it onto the ad.
     */
    public FullScreenContentCallback fullScreenCallback;

    public final FullScreenContentCallback fullScreenListener = new FullScreenContentCallback() {

        @Override
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            // After dismissal, or after a failed show, the ad's callback is cleared, which
            // detaches this listener from the ad.
            resetState();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdDismissedFullScreenContent();
            }
            if (contextRef != null && contextRef.get() != null) {
                contextRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdFailedToShowFullScreenContent(adError);
            }
            if (contextRef != null && contextRef.get() != null) {
                contextRef.get().setFullScreenContentCallback(null);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdImpression();
            }

        }

        @Override
        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            // The showing ad is handed to the mediated adapter only if one was created at load
            // time.
            eventsBridge.markReleased();
            if (adapter != null && contextRef.get() != null) {
                adapter.setAdObject(contextRef.get());
            }
            if (fullScreenCallback != null) {
                fullScreenCallback.onAdShowedFullScreenContent();
            }
        }
    };

    public InterstitialAdLoadCallback externalLoadCallback;

    public final InterstitialAdLoadCallback loadCallback = new InterstitialAdLoadCallback() {

        private void handleAdLoaded(InterstitialAd ad) {
            resetState();
            // contextRef must point at the new ad before createAdInfo and createAdSession read
            // from it.
            contextRef = new WeakReference<>(ad);

            String adapterClassName;

            if (ad != null) {
                // The mediation adapter class name from the response is used both for
                // bidding-winner parsing and for adapter creation.
                adapterClassName = ad.getResponseInfo().getMediationAdapterClassName();
            } else {
                adapterClassName = AdSdk.ADMOB.getName();
            }

            // Ad info is built from the weakly held ad, which now refers to the ad passed to this
            // callback.
            MediatorExtraData createdAdInfo = createAdInfo(contextRef.get(), null, null);

            MediationResponseUtils.setMediationCredentials(ad.getResponseInfo(), createdAdInfo);
            MediationResponseUtils.parseBiddingWinner(ad, createdAdInfo, adapterClassName);

            // The factory picks an adapter from the session built with the adapter class name;
            // handleNoAdNetwork then decides whether verification continues.
            adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(createAdSession(contextRef.get(), createdAdInfo, adapterClassName));

            // The verification steps below run only when handleNoAdNetwork returns false for the
            // interstitial format.
            if (!handleNoAdNetwork(adRequest, AdFormat.INTERSTITIAL)) {
                adapter = adRequest.getMediatedAd();

                if (adapter != null) {
                    adapter.onAdLoaded(contextRef.get());
                } else {
                    eventsBridge.reportNotVerified(contextRef.get(), AdFormat.INTERSTITIAL, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, ahListener);
                }

            }
        }

        @Override
        public void onAdLoaded(@NonNull InterstitialAd ad) {
            super.onAdLoaded(ad);
            ClassChecker.runSafely(() -> this.handleAdLoaded(ad));

            // The publisher sees onAdLoaded after the internal load handling has finished,
            // whatever its outcome.
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdLoaded(ad);
            }

            // The ad's callback must be captured before loadAd replaces it. In the reverse order,
            // fullScreenCallback would become fullScreenListener itself, and every event would
            // forward to itself endlessly.
            fullScreenCallback = ad.getFullScreenContentCallback();
            loadAd();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // A failed load only forwards the error to the publisher; no adapter is built.
            if (externalLoadCallback != null) {
                externalLoadCallback.onAdFailedToLoad(loadAdError);
            }
        }

    };

    public InterstitialAdapter(@NonNull MediationParams adapterParams) {
        super(adapterParams);
        // The publisher listener is cast to InterstitialAdLoadCallback, and null is allowed
        // because each forward checks for it. initAndLoad runs last, once the callback has been
        // stored.
        externalLoadCallback = (InterstitialAdLoadCallback) adapterParams.getAdListener();
        initAndLoad();
    }

    @Override
    public void initAd() {
    }

    @Nullable
    @Override
    public Object getAdView() {
        return loadCallback;
    }

    @Override
    public void loadAd() {
        // fullScreenListener is installed only when a mediated adapter exists; otherwise the ad
        // keeps its own callback untouched.
        if (contextRef != null && contextRef.get() != null && adapter != null) {
            contextRef.get().setFullScreenContentCallback(fullScreenListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdInfo(InterstitialAd ad, String adUnitId, Object extraPlayers) {
        // The ad unit id comes from the ad, and the adUnitId and extraPlayers parameters are
        // ignored.
        return new MediatorExtraData(AdSdk.ADMOB, ad, AdFormat.INTERSTITIAL, ad.getAdUnitId());
    }

    @Override
    public void releaseResources() {
        // The saved callback is restored only under the same conditions under which loadAd
        // replaced it.
        if (contextRef != null && contextRef.get() != null && adapter != null) {
            contextRef.get().setFullScreenContentCallback(fullScreenCallback);
        }
        fullScreenCallback = null;
        super.releaseResources();
        externalLoadCallback = null;
    }




}
