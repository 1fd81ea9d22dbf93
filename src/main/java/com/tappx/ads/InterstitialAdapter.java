/*
 * Adapts an interstitial ad from a provider to the adapter interface: load needs an Activity
 * context, creates an interstitial through the provider, loads it under the slot's label and
 * relays each interstitial event to the adapter callback. Only AdSlotSpec requests are accepted,
 * which is what the factory's canHandle checks and what the casts in load and getTimeout rely on.
 * show and destroy act on the last created interstitial and do nothing before a load has created
 * one.
 */
package com.tappx.ads;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdapter extends AdAdapter{

    private final AdProvider interstitialProvider;
    private AdSlotSpec ad;
    private AdapterCallback callback;
    private InterstitialAd interstitial;

    public InterstitialAdapter(EventDispatcher dispatcher, AdProvider interstitialProvider) {

        super(dispatcher);
        this.interstitialProvider = interstitialProvider;

    }

    @Override
    public void load(Context context, AdapterCallback callback, BaseAdRequest request) {
        // The cast relies on the factory's canHandle having already limited requests to
        // AdSlotSpec.
        loadAd(context, callback, (AdSlotSpec) request);
    }

    public void loadAd(Context context, AdapterCallback callback, AdSlotSpec ad) {

        this.callback = callback;

        String label = ad.getLabel();
        this.ad = ad;

        // A non-Activity context ends the attempt at once with NO_FILL before the provider is
        // asked for an interstitial, so interstitial keeps any earlier value.
        if (!(context instanceof Activity)) {
            callback.onError(AdError.NO_FILL);
            return;
        }

        interstitial = interstitialProvider.create();
        // The listener reads callback and ad from the adapter's fields when each event arrives,
        // not from the arguments of this call.
        interstitial.load((Activity) context, label, new InterstitialAd.InterstitialListener() {
            @Override
            public void onReady(InterstitialAd interstitial) {
                if (InterstitialAdapter.this.callback != null) {
                    InterstitialAdapter.this.callback.onReady();
                }
            }

            @Override
            public void onOpened(InterstitialAd interstitial) {
                if (InterstitialAdapter.this.callback != null) {
                    InterstitialAdapter.this.callback.onOpened();
                }
            }

            @Override
            public void onShown(InterstitialAd interstitial) {
                // Tracking runs on each onShown whether or not a callback is set.
                getTracker().track(InterstitialAdapter.this.ad.getEvent());
                if (InterstitialAdapter.this.callback != null) {
                    InterstitialAdapter.this.callback.onLoaded(InterstitialAdapter.this);
                }
            }

            @Override
            public void onFailed(InterstitialAd interstitial) {
                // Any provider failure is reported as NO_FILL; no finer error is passed on.
                if (InterstitialAdapter.this.callback != null) {
                    InterstitialAdapter.this.callback.onError(AdError.NO_FILL);
                }
            }

            @Override
            public void onClosed(InterstitialAd interstitial) {
                if (InterstitialAdapter.this.callback != null) {
                    InterstitialAdapter.this.callback.onClosed();
                }
            }
        });
    }


    @Override
    public void show() {
        if (interstitial != null) {
            interstitial.show();
        }
    }

    @Override
    public void destroy() {
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public long getTimeout(BaseAdRequest request) {
        return getAdTimeout((AdSlotSpec) request);
    }

    /**
     * A positive value read from the slot wins; zero or a negative value falls back to the base
     * adapter's timeout.
     */
    public long getAdTimeout(AdSlotSpec adSlot) {

        long timeout;
        if ((timeout = adSlot.getWidth()) > 0) {
            return timeout;
        }

        return super.getTimeout(adSlot);
    }


    /**
     * Builds adapters that share one dispatcher and one provider.
     */
    public static class Factory implements AdAdapter.AdapterFactory {

        private final EventDispatcher adContext;
        private final AdProvider provider;

        public Factory(EventDispatcher adContext, AdProvider provider) {

            this.adContext = adContext;
            this.provider = provider;

        }

        @Override
        public AdAdapter create() {
            return new InterstitialAdapter(adContext, provider);
        }

        @Override
        public boolean canHandle(BaseAdRequest request) {
            return request instanceof AdSlotSpec;
        }

    }

}
