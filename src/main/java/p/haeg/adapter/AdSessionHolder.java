package p.haeg.adapter;

/**
 * Holder over one mediated ad session; the network params are fixed at construction while the
 * session can be replaced.
 */
public final class AdSessionHolder extends AdObjectHolder {

    public MediatedAd adSession;
    public final AdNetworkParams adNetworkParams;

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
        // Without a session or event context a default params object from the companion is used,
        // so getAdNetworkParams is never null.
        this.adNetworkParams = eventContext == null ? AdNetworkParams.Companion.create() : eventContext;
    }

    /**
     * Reads through the current session each time, so it follows setSession, unlike adNetworkParams.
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
        return adNetworkParams;
    }

    @Override
    public AdDataPair createAdData() {
        return null;
    }
}
