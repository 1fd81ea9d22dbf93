/*
 * Wraps an InMobi banner: it swaps the banner's own event listener for internalListener, which
 * inspects each successful fetch and then passes every callback on to the listener it replaced.
 * initAd captures the replaced listener in bannerListener, loadAd installs internalListener, and
 * releaseResources puts bannerListener back. On a fetch, the banner and its creative id are turned
 * into an AdObjectHolder, and the resulting MediatedAd is kept in the inherited adapter field for
 * the dismiss callback. The static accessors only read or write fields of the instance they are
 * given.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.lang.ref.WeakReference;
import java.util.Map;

@SuppressWarnings("unchecked")
public class InMobiBannerAdapter extends BaseAdAdapter<InMobiBanner> {

    /**
     * Forwarding target for every internalListener callback and the listener restored on release;
     * while it is null (before initAd or after releaseResources) callbacks only run their super
     * calls.
     */
    public BannerAdEventListener bannerListener = null;

    public InMobiBannerAdapter(@NonNull MediationParams params) {
        super(params);
        initAndLoad();
    }

    @Override
    @Nullable
    public Object getAdView() {
        return null;
    }

    /**
     * Stores whatever BannerAdEventListener AdObjectFactory.findObject returns for the banner,
     * which both forwarding and releaseResources then rely on.
     */
    @Override
    public void initAd() {
        // contextRef.get() is not null-checked here, so the reference must already be set.
        bannerListener = AdObjectFactory.findObject(AdCidType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, contextRef.get(), 3);
    }

    @Override
    public void loadAd() {
        // Unlike initAd, this null-checks contextRef and the referent, so a cleared banner gets no
        // listener and no callbacks arrive here.
        InMobiBanner ad = contextRef != null ? contextRef.get() : null;
        if (ad != null) {
            ad.setListener(internalListener);
        }
    }

    @NonNull
    public MediatorExtraData createAdWrapper(InMobiBanner ad, String creativeId, Object adData) {
        // Builds the wrapper with the INMOBI SDK and BANNER format fixed, carrying the given
        // creative id.
        MediatorExtraData mediatorExtraData = new MediatorExtraData(AdSdk.INMOBI, ad, AdFormat.BANNER);
        mediatorExtraData.setCreativeId(creativeId);
        return mediatorExtraData;
    }

    /**
     * Each callback first runs the base listener's method and then forwards to bannerListener if
     * one is set; only onAdFetchSuccessful and onAdDismissed do more than that.
     */
    public final BannerAdEventListener internalListener = new BannerAdEventListener() {
        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo info) {
            super.onAdFetchSuccessful(inMobiBanner, info);

            // State is reset before the ad object is built, so it is reset even when the ad
            // is then ignored.
            onLoadCompleted(InMobiBannerAdapter.this);

            // The network name comes from the bid info's buyerName when bid info exists, else the
            // InMobi name: bid info with buyerName "X" gives "X", bid info without buyerName or no
            // bid info at all gives the InMobi name.
            String network = info.getBidInfo() != null ? info.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();

            // getAdRef and getBannerRef both return contextRef, so the session and the wrapper are
            // built from the same banner; a cleared reference passes null to both.
            AdObjectHolder adObjectHolder = AdNetworkFactory.INSTANCE.createAdapterForSdk(
                    createAdData(InMobiBannerAdapter.this, getAdRef(InMobiBannerAdapter.this).get(),
                            // create data wrapper
                            createAdWrapper(
                                    (InMobiBanner) getBannerRef(InMobiBannerAdapter.this).get(),
                                    info.getCreativeID(),
                                    info
                            ),
                            network
                    )
            );

            // An ignored ad stops here: the adapter is not updated and the forwarded listener never
            // receives onAdFetchSuccessful.
            if (shouldIgnore(InMobiBannerAdapter.this, adObjectHolder, AdFormat.BANNER)) {
                return;
            }

            // Stored here so that a later onAdDismissed finds a non-null MediatedAd and can call
            // onStop.
            setAdInfo(InMobiBannerAdapter.this, adObjectHolder.getMediatedAd());

            // getLoadedInfo and getShownInfo both read the adapter, just set above, so this only guards
            // a null mediated ad.
            if (getLoadedInfo(InMobiBannerAdapter.this) != null) {
                // The holder keeps the ad weakly, so onAdLoaded can receive null if the object has
                // already been collected.
                getShownInfo(InMobiBannerAdapter.this).onAdLoaded(adObjectHolder.getWeakRef().get());
            }

            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdFetchSuccessful(inMobiBanner, info);
            }

        }

        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            super.onAdImpression(inMobiBanner);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdImpression(inMobiBanner);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdLoadFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onAdClicked(inMobiBanner, map);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdClicked(inMobiBanner, map);
            }
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
            super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdLoadSucceeded(inMobiBanner, adMetaInfo);
            }
        }

        @Override
        public void onAdDismissed(@NonNull InMobiBanner inMobiBanner) {
            super.onAdDismissed(inMobiBanner);
            // getDismissedInfo and getAdInfo read the same field, so onStop runs only once a fetch
            // has set the adapter.
            if (getDismissedInfo(InMobiBannerAdapter.this) != null) {
                getAdInfo(InMobiBannerAdapter.this).onStop();
            }
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdDismissed(inMobiBanner);
            }
        }

        @Override
        public void onAdDisplayed(@NonNull InMobiBanner inMobiBanner) {
            super.onAdDisplayed(inMobiBanner);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdDisplayed(inMobiBanner);
            }
        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRequestPayloadCreated(byte[] bytes) {
            super.onRequestPayloadCreated(bytes);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onRequestPayloadCreated(bytes);
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(@NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onRequestPayloadCreationFailed(inMobiAdRequestStatus);
            }
        }

        @Override
        public void onRewardsUnlocked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            super.onRewardsUnlocked(inMobiBanner, map);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onRewardsUnlocked(inMobiBanner, map);
            }
        }

        @Override
        public void onUserLeftApplication(@NonNull InMobiBanner inMobiBanner) {
            super.onUserLeftApplication(inMobiBanner);
            if (getListener(InMobiBannerAdapter.this) != null) {
                getListener(InMobiBannerAdapter.this).onUserLeftApplication(inMobiBanner);
            }
        }
    };

    @Override
    public void releaseResources() {
        // The captured listener is put back on the banner before the base cleanup runs, and the
        // field is cleared only afterwards; if the banner has been collected, restoring is skipped
        // but the field is still cleared.
        InMobiBanner ad = contextRef != null ? contextRef.get() : null;
        if (ad != null) {
            ad.setListener(this.bannerListener);
        }
        super.releaseResources();
        this.bannerListener = null;
    }

    /**
     * Static accessors let the anonymous listener reach instance state. getLoadedInfo,
     * getShownInfo, getDismissedInfo and getAdInfo all return the adapter; getAdRef and getBannerRef
     * return the same contextRef.
     */
    public static void onLoadCompleted(InMobiBannerAdapter adapter) {
        adapter.resetState();
    }

    public static AdNetworkParams createAdData(InMobiBannerAdapter adapter, Object ad, MediatorExtraData extraData, String network) {
        return adapter.createAdSession(ad, extraData, network);
    }

    public static BannerAdEventListener getListener(InMobiBannerAdapter adapter) {
        return adapter.bannerListener;
    }

    public static boolean shouldIgnore(InMobiBannerAdapter adapter, AdObjectHolder holder, AdFormat format) {
        return adapter.handleNoAdNetwork(holder, format);
    }

    public static MediatedAd setAdInfo(InMobiBannerAdapter adapter, MediatedAd adInfo) {
        adapter.adapter = adInfo;
        return adInfo;
    }

    public static WeakReference getAdRef(InMobiBannerAdapter adapter) {
        return adapter.contextRef;
    }

    public static MediatedAd getAdInfo(InMobiBannerAdapter adapter) {
        return adapter.adapter;
    }

    public static WeakReference getBannerRef(InMobiBannerAdapter adapter) {
        return adapter.contextRef;
    }

    public static MediatedAd getLoadedInfo(InMobiBannerAdapter adapter) {
        return adapter.adapter;
    }

    public static MediatedAd getShownInfo(InMobiBannerAdapter adapter) {
        return adapter.adapter;
    }

    public static MediatedAd getDismissedInfo(InMobiBannerAdapter adapter) {
        return adapter.adapter;
    }
}
