package p.haeg.adapter;

/**
 * Holder over one mediated ad session; the player wrapper is fixed at construction while the
 * session can be replaced.
 */
public final class AdSessionHolder extends AdObjectHolder {

    public MediatedAd adSession;
    public final AdNetworkParams playerWrapper;

    public void setSession(MediatedAd mediatedAd) {
        this.adSession = mediatedAd;
    }

    public MediatedAd getSession() {
        return createMediatedAd();
    }

    public AdSessionHolder(MediatedAd mediatedAd) {
        this.adSession = mediatedAd;
        MediatedAd currentSession = createMediatedAd();
        AdNetworkParams eventContext;
        if (currentSession != null) {
            eventContext = currentSession.getEventContext();
        } else {
            eventContext = null;
        }
        AdNetworkParams playerWrapperComponent = eventContext;
        // Without a session or event context a default params object from the companion is used,
        // so getAdNetworkParams is never null.
        this.playerWrapper = playerWrapperComponent == null ? AdNetworkParams.Companion.create() : playerWrapperComponent;
    }

    /**
     * Reads through the current session each time, so it follows setSession, unlike playerWrapper.
     */
    @Override
    public Object createAdObject() {
        MediatedAd currentSession = createMediatedAd();
        AdNetworkParams params = currentSession != null ? currentSession.getEventContext() : null;
        if (params != null) {
            return params.getAdView();
        }
        return null;
    }

    @Override
    public MediatedAd createMediatedAd() {
        return adSession;
    }

    @Override
    public AdNetworkParams getAdNetworkParams() {
        return playerWrapper;
    }

    @Override
    public AdDataPair createAdData() {
        return null;
    }
}
