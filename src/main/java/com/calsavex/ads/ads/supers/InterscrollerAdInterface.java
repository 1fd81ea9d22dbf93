/*
 * Contract an interscroller ad offers its container: readiness and render checks, resizing to a
 * given height, the view and its header, a viewability measurer, and whether the ad is revealed.
 */
package com.calsavex.ads.ads.supers;

import android.content.Context;
import android.view.View;

import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

/**
 * An ad revealed full height behind a scrolling list, with a header above it.
 */
public interface InterscrollerAdInterface {
    boolean isReadyToPlay(Context context);
    boolean hasBeenRendered();
    void render(Context context) throws DioSdkInternalException;
    void adjustLayoutSize(int height);
    View getView() throws AdViewException;
    int getMaxAcceleration();
    ViewabilityMeasurer getViewablityMeasurer();
    boolean isReveal();
    View getHeaderLayout();
}
