/*
 * Callback that receives each overlaid view together with its ViewType role.
 */
package com.tappx.ads;

import android.view.View;

/**
 * Told of each control laid over an ad, so viewability tracking can account for it.
 */
public interface ViewRegistrar {
    void register(View view, ViewType type);
}
