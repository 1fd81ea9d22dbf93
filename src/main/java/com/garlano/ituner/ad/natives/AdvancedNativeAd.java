/*
 * A plain FrameLayout with the constructor that XML inflation calls, so it can be declared in
 * layouts; it adds no behaviour of its own.
 */
package com.garlano.ituner.ad.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The slot a native ad is shown in (the player screen's). Nothing loads an ad into it here, so it
 * stays empty.
 */
public class AdvancedNativeAd extends FrameLayout {

    public AdvancedNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
