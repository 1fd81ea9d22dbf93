package p.haeg.adapter;

/**
 * Holder over one mediated ad session; the player wrapper is fixed at construction while the
 * session can be replaced.
 */
public final class AdSessionHolder extends AdObjectHolder {

    public MediatedAd adSession;
    public final AdNetworkParams playerWrapper;

    @Override
    public void setSession(MediatedAd mediatedAd) {
        this.adSession = mediatedAd;
    }

    @Override
    public MediatedAd getSession() {
        return getCurrentSession();
    }

    public AdSessionHolder(MediatedAd mediatedAd) {
        this.adSession = mediatedAd;
        MediatedAd currentSession = getCurrentSession();
        AdNetworkParams eventContext;
        if (currentSession != null) {
            eventContext = currentSession.getEventContext();
        } else {
            eventContext = null;
        }
        AdNetworkParams playerWrapperComponent = eventContext;
        // Without a session or event context a default params object from the companion is used,
        // so getPlayerWrapper is never null.
        this.playerWrapper = playerWrapperComponent == null ? AdNetworkParams.Companion.a() : playerWrapperComponent;
    }

    /**
     * Reads through the current session each time, so it follows setSession, unlike playerWrapper.
     */
    @Override
    public Object getAdObject() {
        MediatedAd currentSession = getCurrentSession();
        AdNetworkParams params = currentSession != null ? currentSession.getEventContext() : null;
        if (params != null) {
            return params.getAdView();
        }
        return null;
    }

    @Override
    public MediatedAd getCurrentSession() {
        return adSession;
    }

    @Override
    public AdNetworkParams getPlayerWrapper() {
        return playerWrapper;
    }

    @Override
    public Void getVoid() {
        return null;
    }
}
