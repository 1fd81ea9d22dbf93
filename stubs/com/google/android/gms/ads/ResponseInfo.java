// Stand-in for Google Mobile Ads' ResponseInfo (play-services-ads does not resolve here): the
// mediation adapter names the engine reads; a stand-in ad is served by AdMob itself, so its response
// names AdMob's own adapter and lists no mediation adapters.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ResponseInfo {
    @Nullable
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }

    @NonNull
    public List<AdapterResponseInfo> getAdapterResponses() {
        return new ArrayList<>();
    }
}
