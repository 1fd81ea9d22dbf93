// Stand-in for the Chartboost SDK's ad activity (not served here); it is never started.
package com.chartboost.sdk.view;

import android.app.Activity;

public class CBImpressionActivity extends Activity {
}
