// Stand-in for Google Mobile Ads' AdSize (not served here): only passed through by the adapters.
package com.google.android.gms.ads;

public class AdSize {
}
