// Stand-in for Google Mobile Ads' mediation MediationAdRequest (not served here): only passed through.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
