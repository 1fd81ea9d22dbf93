/*
 * DelayedVisibilityView subclass that adds only a constructor and inherits all its behaviour.
 */
package com.tappx.ads;

import android.content.Context;

/**
 * The overlay control shown over the video part of an ad.
 */
public class VideoControlsView extends DelayedVisibilityView {
    public VideoControlsView(Context context) {
        super(context);
    }
}
