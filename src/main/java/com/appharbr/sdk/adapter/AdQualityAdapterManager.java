/*
 * Wraps one registry of direct-mediation ads that lives as long as the manager. The remove methods
 * only forward to that registry.
 */
package com.appharbr.sdk.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.List;

import p.haeg.adapter.AdReference;
import p.haeg.adapter.AdReferenceRegistry;

/**
 * The ads of a publisher who mediates directly: kept apart from the engine's own registry once
 * mediation is integrated.
 */
public class AdQualityAdapterManager {
    /** No direct mediation is integrated in this build, so ads stay in the engine's registry. */
    private final boolean mediationIntegrated = false;
    private final AdReferenceRegistry<AdReference> directMediationAdReferences = new AdReferenceRegistry<>();

    /**
     * Always false, since the flag is a final field set to false.
     */
    public boolean isMediationIntegrated() {
        return mediationIntegrated;
    }

    @NonNull
    public AdReferenceRegistry<AdReference> getDirectMediationAdReferences() {
        return directMediationAdReferences;
    }

    /**
     * Removals go to the same registry that getDirectMediationAdReferences returns, so anyone
     * holding that object sees them.
     */
    public void removeAd(@NonNull AdFormat adFormat, @NonNull Object ad) {
        directMediationAdReferences.removeAd(adFormat, ad);
    }

    public void removeBannerViews(@NonNull List<ViewGroup> views) {
        directMediationAdReferences.removeBannerViews(views);
    }

    /**
     * Unlike removeBannerViews, this takes no list and calls the registry's removeAll.
     */
    public void removeAllViews() {
        directMediationAdReferences.removeAll();
    }
}
