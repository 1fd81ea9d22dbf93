package app.ads;

/**
 * Callbacks for the outcome of a single ad load.
 */
public interface AdListener2  {
    void onLoaded();

    void onLoadError();
}
