/*
 * Wraps a MaxInterstitialAd so that every interstitial callback first updates this library's
 * mediated-ad tracking and then reaches the app's own MaxAdListener, taken from the mediation
 * params. Its adListener, returned by getAdView, is the listener that receives the callbacks. On
 * load it resets per-ad state and runs processLoaded on AdTaskQueue, which resolves the winning
 * adapter class, builds the ad request through AdNetworkFactory and tells the mediated adapter.
 * Only after that does it notify the app, through ClassChecker.runOnMainThread. hiddenHandled and
 * lastClickTime keep hide events to one per load and drop rapid repeat clicks.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.concurrent.atomic.AtomicBoolean;

public class MaxInterstitialWrapper extends BaseAdAdapter<MaxInterstitialAd> {

    /**
     * Set by the first onAdHidden after a load and cleared by resetState, which onAdLoaded calls.
     */
    public final AtomicBoolean hiddenHandled = new AtomicBoolean(false);

    public MaxInterstitialWrapper(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        // The app's listener receives every callback after the wrapper's own handling; when it is
        // null, only internal tracking runs.
        externalListener = (MaxAdListener) mediationParams.getAdListener();
        initAndLoad();
        // Because this is set to construction time, clicks within 200 ms of creating the wrapper
        // are also dropped.
        lastClickTime = System.currentTimeMillis();
    }

    public long lastClickTime;
    public final MaxAdListener adListener = new MaxAdListener() {

        private void processLoaded(MaxAd ad) {
            // Without a live context reference nothing is built, so adapter and adRequest keep
            // their earlier values, although the app is still told the ad loaded.
            if (contextRef == null || contextRef.get() == null) return;

            String classNamePath = "";
            MediatorExtraData extraData = createExtraData(contextRef.get(), null, null);
            extraData.setCreativeId(ad.getCreativeId());
            extraData.setPlacementId(ad.getNetworkPlacement());
            extraData.setCredentials(AppLovinJsonParser.INSTANCE.getWinningCredentials(ad));
            // With in-app bidding, the class name comes from the credentials' "adapter_class" and
            // falls back to parsing the ad only if that yields null; otherwise it is always parsed
            // from the ad.
            if (inAppBidding != null) {
                if (extraData.getCredentials() != null) {
                    classNamePath = extraData.getCredentials().getString("adapter_class");
                }

                if (classNamePath == null) {
                    classNamePath = AppLovinJsonParser.INSTANCE.getAdapterClassName(ad);
                }
            } else {
                classNamePath = AppLovinJsonParser.INSTANCE.getAdapterClassName(ad);
            }
            AdNetworkParams adNetworkParams = createAdSession(ad, extraData, classNamePath);
            adRequest = AdNetworkFactory.INSTANCE.createAdapterForSdk(adNetworkParams);

            // When handleNoAdNetwork reports no matching network, adapter is left as it was.
            if (handleNoAdNetwork(adRequest, AdFormat.INTERSTITIAL)) {
                return;
            }
            adapter = adRequest.getMediatedAd();

            if (adapter != null) {
                adapter.onAdLoaded(adRequest.getWeakRef().get());
            }
        }

        private void notifyLoaded(MaxAd ad) {
            if (externalListener != null) externalListener.onAdLoaded(ad);
        }

        private void dispatchLoaded(MaxAd ad, Object response) {
            ClassChecker.runOnMainThread(() -> {
                notifyLoaded(ad);
            });
        }

        @Override
        public void onAdLoaded(MaxAd maxAd) {
            resetState();
            // The app listener is told of the load only after processLoaded finishes, and on the
            // thread ClassChecker.runOnMainThread uses.
            AdTaskQueue.getInstance().submit(new BackgroundTask<>(() -> {
                processLoaded(maxAd);
            }), resultRef -> {
                dispatchLoaded(maxAd, resultRef);
            });
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            if (externalListener != null) {
                externalListener.onAdLoadFailed(adUnitId, error);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // The display marks the events bridge released before the adapter is given the ad
            // object.
            eventsBridge.markReleased();
            if (adapter != null) {
                adapter.setAdObject(contextRef.get());
            }
            if (externalListener != null) {
                externalListener.onAdDisplayed(ad);
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            // The first hide after a load closes and stops the adapter and informs the app; later
            // hides are ignored until the next load.
            if (hiddenHandled.get()) return;
            hiddenHandled.set(true);

            if (adapter != null) {
                adapter.onAdClosed();
                adapter.onStop();
            }
            if (externalListener != null) {
                externalListener.onAdHidden(ad);
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            // With lastClickTime at 1000, a click at 1150 (difference 150) is dropped and leaves
            // lastClickTime at 1000, while a click at 1250 passes and becomes the new reference.
            long clickTime = System.currentTimeMillis();
            // Ignore repeated clicks within 200 ms
            if ((clickTime - lastClickTime) < 200) {
                return;
            }

            lastClickTime = clickTime;

            if (adapter != null) {
                adapter.onAdClicked();
            }
            if (externalListener != null) {
                externalListener.onAdClicked(ad);
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (externalListener != null) {
                externalListener.onAdDisplayFailed(ad, error);
            }
        }
    };
    public final MaxAdListener externalListener;

    @NonNull
    public MediatorExtraData createExtraData(@NonNull MaxInterstitialAd ad, String factoryClassName, Object o) {
        // Records the ad unit ID on the wrapper as a side effect, and tags the data as MAX
        // interstitial.
        adUnitId = ad.getAdUnitId();
        return new MediatorExtraData(AdSdk.MAX, ad, AdFormat.INTERSTITIAL, adUnitId);
    }

    @Override
    @Nullable
    public Object getAdView() {
        // Returns the MAX listener instead of a view.
        return adListener;
    }

    @Override
    public void loadAd() {

    }

    @Override
    public void initAd() {

    }

    @Override
    public void resetState() {
        // Clearing hiddenHandled lets the hide of the next loaded ad reach the adapter and the
        // app.
        super.resetState();
        hiddenHandled.set(false);
    }
}
