// Stand-in for Google Mobile Ads' full-screen ad activity (not served here); it is never started.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
