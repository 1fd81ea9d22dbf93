/*
 * Banner ads implement this to hand out their view, which may fail with AdViewException.
 */
package io.display.sdk.ads.supers;

import android.view.View;

import io.display.sdk.exceptions.AdViewException;

public interface BannerAdInterface {
    View getView() throws AdViewException;
}
