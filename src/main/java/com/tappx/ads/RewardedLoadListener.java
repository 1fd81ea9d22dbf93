package com.tappx.ads;

import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * Listener de carga para anuncios recompensados (rewarded ads),
 * vinculado a un {@link RewardedAdManager}.
 * <p>
 * No sobrescribe ninguno de los eventos heredados de RewardedAdLoadCallback;
 * solo conserva la referencia al gestor.
 * </p>
 */
public class RewardedLoadListener extends RewardedAdLoadCallback {

    /** Gestor asociado al anuncio recompensado. */
    private final RewardedAdManager manager;

    /**
     * Constructor del listener.
     *
     * @param manager Gestor que administrará la carga de anuncios recompensados.
     */
    public RewardedLoadListener(final RewardedAdManager manager) {
        // Only the manager reference is kept, because none of the inherited load events are
        // overridden.
        this.manager = manager;
    }
}
