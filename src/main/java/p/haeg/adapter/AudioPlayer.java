package p.haeg.adapter;

/**
 * Player that loads an ad and reports to a callback.
 */
public interface AudioPlayer {

    /**
     * Loads an ad and assigns a callback.
     *
     * @param ad       The ad object to load.
     * @param callback The callback to report to.
     */
    void loadAd(Object ad, PlayerCallback callback);

    /**
     * Releases the resources held by the player.
     */
    void releaseResources();

}
