/*
 * Shared overlay colour: black at alpha 153, which is 60% opaque.
 */
package com.tappx.ads;

import android.graphics.Color;

/**
 * Colours of the SDK's overlay views.
 */
public class Colors {
    public static final int BACKGROUND = Color.argb(153, 0, 0, 0);
}
