/*
 * Defines a destroyable ad loader that reports its results to one listener: an error, a ready ad
 * with or without adapter data, or a shown ad.
 */
package com.tappx.ads;

public interface AdLoader2 extends Destroyable {

    public void setLoadListener(LoadListener loadListener);

    public interface LoadListener {
        
        public void onError(AdError error);

        public void onReady(BaseAdRequest adUnit);

        public void onReadyWithData(BaseAdRequest adUnit, AdAdapter dataType);

        public void onShown(BaseAdRequest request);
    }
}
