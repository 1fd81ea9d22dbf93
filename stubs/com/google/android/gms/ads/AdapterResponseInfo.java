// Stand-in for Google Mobile Ads' AdapterResponseInfo (play-services-ads does not resolve here):
// one mediation adapter's class name, credentials and load error.
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AdapterResponseInfo {
    @NonNull
    public String getAdapterClassName() {
        // Always empty here, while the real class gives the adapter's class name.
        return "";
    }

    @NonNull
    public Bundle getCredentials() {
        return new Bundle();
    }

    /** A stand-in adapter never failed to load. */
    @Nullable
    public AdError getAdError() {
        return null;
    }
}
