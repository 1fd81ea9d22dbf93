// Stand-in for Google Mobile Ads' custom-format native ad (not served here): only its type is
// used.
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {
}
