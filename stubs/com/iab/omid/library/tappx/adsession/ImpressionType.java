// Stand-in for the IAB Open Measurement SDK (tappx build), which is not served: no measurement
// is done; only what the tappx SDK calls.
package com.iab.omid.library.tappx.adsession;

public enum ImpressionType {
    /**
     * Only BEGIN_TO_RENDER exists here; the real enum has more impression types.
     */
    BEGIN_TO_RENDER
}
