/*
 * A TextView that passes its show, hide and keep-visible behaviour to a SkipButtonController built
 * around the view itself. startTracking shows it, stopTracking hides it, and configuration changes
 * reach the controller after the TextView handles them.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.TextView;

public class SocialTextView extends TextView {
    private final SkipButtonController delegate;

    public SocialTextView(Context context, int buttonStyle, boolean keepVisible, boolean logActions) {
        super(context);

        delegate = new SkipButtonController(context, this, buttonStyle, keepVisible, logActions);
    }

    public void startTracking() {
        delegate.show();
    }

    public void stopTracking() {
        delegate.hide();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    public void setHasSocialActions(boolean hasSocialActions) {
        // Having social actions maps to the controller's keep-visible flag.
        delegate.setKeepVisible(hasSocialActions);
    }
}
