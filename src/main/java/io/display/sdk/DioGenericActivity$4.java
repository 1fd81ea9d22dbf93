/*
 * Error listener bound to the activity that shows the ad; it keeps that activity in this$0.
 */
package io.display.sdk;

import io.display.sdk.ads.AdUnit;

/**
 * The error listener the activity sets on the ad it shows; the ad finishes the activity through it.
 */
public class DioGenericActivity$4 extends AdUnit.OnErrorListener {
    public final DioGenericActivity this$0;

    public DioGenericActivity$4(DioGenericActivity activity) {
        this.this$0 = activity;
    }
}
