// Stand-in for IronSource's own ad activity (the SDK is not served here); it is never started.
package com.ironsource.sdk.controller;

import android.app.Activity;

/**
 * An empty activity; the real one hosts the SDK's ad screens.
 */
public class ControllerActivity extends Activity {
}
