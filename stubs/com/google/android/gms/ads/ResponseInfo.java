// Stand-in for Google Mobile Ads' ResponseInfo (play-services-ads does not resolve here): the
// mediation adapter names the engine reads; a stand-in response names none.
package com.google.android.gms.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class ResponseInfo {
    @Nullable
    public String getMediationAdapterClassName() {
        return null;
    }

    @NonNull
    public List<AdapterResponseInfo> getAdapterResponses() {
        return new ArrayList<>();
    }
}
