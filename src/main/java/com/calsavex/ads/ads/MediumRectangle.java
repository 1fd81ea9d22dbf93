/*
 * Contract for medium rectangle ads: provide the view, or throw AdViewException.
 */
package com.calsavex.ads.ads;

import android.view.View;

import com.calsavex.ads.exceptions.AdViewException;

/**
 * A 300x250 ad shown in its own view.
 */
public interface MediumRectangle {
    View getView() throws AdViewException;
}
