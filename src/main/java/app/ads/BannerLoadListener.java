/*
 * Success and failure arrive as calls with no arguments, so no error details reach the listener.
 */
package app.ads;

/**
 * Callbacks for the outcome of a single ad load.
 */
public interface BannerLoadListener  {
    void onLoaded();

    void onLoadError();
}
