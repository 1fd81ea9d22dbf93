/*
 * Adds to Ad the ad's JSON data, the render and view hooks, and flags for the rendered and
 * impressed states. Callers check hasBeenRendered before render, as the placements and containers
 * do.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import org.json.JSONObject;

/**
 * An ad with its data, rendered into a view.
 */
public abstract class AdUnit extends Ad {
    public JSONObject data = new JSONObject();
    public boolean beenRendered;
    public boolean impressed;

    public abstract void render(Context context) throws DioSdkInternalException;

    public abstract View getView() throws AdViewException;

    public boolean hasBeenRendered() {
        return beenRendered;
    }

    public boolean isImpressed() {
        return impressed;
    }

    /**
     * Width and height come from the data keys w and h; a missing key gives 0.
     */
    public int getWidth() {
        return data.optInt("w");
    }

    public int getHeight() {
        return data.optInt("h");
    }

    /**
     * Treats the argument as dp and returns pixels of this device, truncated.
     */
    public static int getPxToDp(int dp) {
        // Example: at a display density of 2.0, 150 dp gives 300 px; a fractional result is cut
        // toward zero.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
