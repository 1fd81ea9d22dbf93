/*
 * Sits between an IronSourceBannerLayout and the listener the app set on it, and builds a new ad
 * session on each matching banner impression. initAd saves the banner's current listener, and
 * loadAd installs bannerListener, which forwards callbacks to the saved one. The constructor's
 * initAndLoad registers impressionListener with IronSource. releaseResources undoes both: it puts
 * the saved listener back and unregisters the impression listener.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import org.json.JSONObject;

/**
 * Adapter for IronSource banner ads. Wraps the banner's listener and handles the impression data.
 */
public class IronSourceBannerAdapter extends BaseAdAdapter<IronSourceBannerLayout> {

    /**
     * Each callback is passed on to savedBannerListener and skipped when none was saved.
     */
    public final BannerListener bannerListener = new BannerListener() {
        @Override
        public void onBannerAdLoaded() {
            if (savedBannerListener != null) {
                savedBannerListener.onBannerAdLoaded();
            }
        }

        @Override
        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
            if (savedBannerListener != null) {
                savedBannerListener.onBannerAdLoadFailed(ironSourceError);
            }
        }

        @Override
        public void onBannerAdClicked() {
            if (savedBannerListener != null) {
                savedBannerListener.onBannerAdClicked();
            }
        }

        @Override
        public void onBannerAdScreenPresented() {
            if (savedBannerListener != null) {
                savedBannerListener.onBannerAdScreenPresented();
            }
        }

        @Override
        public void onBannerAdScreenDismissed() {
            if (savedBannerListener != null) {
                savedBannerListener.onBannerAdScreenDismissed();
            }
        }

        @Override
        public void onBannerAdLeftApplication() {
            // adapter stays null until an impression has produced a mediated adapter, so nothing
            // is stopped before the first impression.
            if (adapter != null) {
                adapter.onStop();
            }
            if (savedBannerListener != null) {
                savedBannerListener.onBannerAdLeftApplication();
            }
        }

    };
    /**
     * The constructor seeds this with an empty-JSON ImpressionData; each matching impression
     * replaces it.
     */
    public ImpressionData impressionData;
    /**
     * Holds the listener the banner had before bannerListener was installed; it is restored on
     * release and then cleared.
     */
    public BannerListener savedBannerListener = null;

    /**
     * Registered process-wide with IronSource; each banner impression of this banner's placement
     * resets state and builds a new ad session.
     */
    public final ImpressionDataListener impressionListener = new ImpressionDataListener() {
        @Override
        public void onImpressionSuccess(ImpressionData impression) {
            // contextRef holds the banner weakly, so the banner may already be gone when an
            // impression arrives.
            IronSourceBannerLayout banner = (contextRef != null) ? contextRef.get() : null;
            // Ignores the impression when the banner is gone, when the impression is null, or when
            // its ad unit is not the banner unit (compared case-insensitively). It is also ignored
            // when the banner has a placement name that differs from the impression's placement. A
            // banner whose placement name is null accepts any banner impression.
            if (banner == null || impression == null
                    || !IronSource.AD_UNIT.BANNER.toString().equalsIgnoreCase(impression.getAdUnit())
                    || (banner.getPlacementName() != null
                        && !banner.getPlacementName().equals(impression.getPlacement()))) {
                return;
            }
            impressionData = impression;
            resetState();
            // The network name comes from the impression; when the impression names none,
            // IronSource's own SDK name is used.
            AdNetworkParams params = createAdSession(banner, createAdInfo(banner, null, null),
                    ((impressionData.getAdNetwork() != null) ? impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName()));

            AdObjectHolder r2Data = AdNetworkFactory.INSTANCE.createAdapterForSdk(params);
            // On skip, adapter keeps its previous value.
            if (handleNoAdNetwork(r2Data, AdFormat.BANNER)) {
                return;
            }
            // Replaces the adapter from any earlier impression with the new session's mediated ad.
            adapter = r2Data.getMediatedAd();
            if (adapter != null) {
                adapter.onAdLoaded(contextRef.get());
            }
        }
    };

    /**
     * Initializes the IronSourceAdapter with the mediated ad and its information.
     *
     * @param mediationParams The extracted ad information.
     */
    public IronSourceBannerAdapter(@NonNull MediationParams mediationParams) {
        super(mediationParams);
        initAndLoad();
        impressionData = new ImpressionData(new JSONObject());
    }

    /**
     * Builds the mediator data for the banner.
     */
    @NonNull
    public MediatorExtraData createAdInfo(IronSourceBannerLayout hostArg, String requestArgument, Object options) {
        // Only hostArg is used; its placement name is passed as the fourth argument.
        return new MediatorExtraData(AdSdk.IRONSOURCE, hostArg, AdFormat.BANNER, hostArg.getPlacementName());
    }

    @Nullable
    @Override
    public Object getAdView() {
        // Returns the wrapping listener rather than a view.
        return bannerListener;
    }

    /**
     * Saves the listener the banner currently has.
     */
    @Override
    public void initAd() {
        // Must run before loadAd installs the wrapper. Otherwise the wrapper would be saved as its
        // own target and would forward each callback back to itself.
        savedBannerListener = contextRef.get().getBannerListener();
    }

    @Override
    public void loadAd() {
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().setBannerListener(bannerListener);
        }
    }

    /**
     * Initializes and loads the mediated ad.
     */
    @Override
    public void initAndLoad() {
        super.initAndLoad();
        // This registration is process-wide, so releaseResources has to remove it again.
        IronSource.addImpressionDataListener(impressionListener);
    }

    /**
     * Releases resources associated with the mediated ad.
     */
    @Override
    public void releaseResources() {
        // Clears the wrapper and then puts back the listener saved by initAd, but only while the
        // banner is still reachable.
        if (contextRef != null && contextRef.get() != null) {
            contextRef.get().removeBannerListener();
            contextRef.get().setBannerListener(savedBannerListener);
        }
        IronSource.removeImpressionDataListener(impressionListener);
        super.releaseResources();
        // Cleared only after restoring it, so the banner gets the original listener back before
        // this reference is dropped.
        savedBannerListener = null;
    }
}
