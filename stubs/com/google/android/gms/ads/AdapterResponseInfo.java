// Stand-in for Google Mobile Ads' AdapterResponseInfo (play-services-ads does not resolve here):
// one mediation adapter's class name and credentials.
package com.google.android.gms.ads;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class AdapterResponseInfo {
    @NonNull
    public String getAdapterClassName() {
        return "";
    }

    @NonNull
    public Bundle getCredentials() {
        return new Bundle();
    }
}
