/*
 * Lets the publisher hand over the bid object behind an in-app-bidding ad, with one getter per
 * bidder keyed by format and mediation ad unit. Each getter may return null when it has no object.
 */
package com.appharbr.sdk.engine.adnetworks.inappbidding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * Supplies the bid objects an in-app-bidding ad came with (Amazon, Nimbus or Prebid), per format
 * and mediation unit.
 */
public interface InAppBidding {
    @Nullable
    Object getAmazonObject(@NonNull AdFormat adFormat, @Nullable String mediationAdUnitId);

    @Nullable
    Object getNimbusObject(@NonNull AdFormat adFormat, @Nullable String mediationAdUnitId);

    @Nullable
    Object getPrebidObject(@NonNull AdFormat adFormat, @Nullable String mediationAdUnitId);
}
