/*
 * Base for a full-screen ad layer. The constructor builds a RelativeLayout, and onCreate places
 * the subclass's content view in it, centered and filling it. The hosting activity forwards its
 * lifecycle and configuration calls to the abstract methods. The layer tells its Listener that the
 * content ended through onCompleted or onFailed. Nothing here calls onFinish.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A full-screen layer of an ad activity: its content view inside a layout, the activity's
 * lifecycle calls, and a listener told when the content ends and when the layer is done.
 */
public abstract class AdLayer {
    private final Context context;
    private final Listener listener;
    private final RelativeLayout layout;

    public interface Listener {
        /**
         * The content ended; played is true when it ran to its end.
         */
        void onContentEnded(boolean played);

        void onFinish();
    }

    public AdLayer(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        // Made at construction so that getLayout works before onCreate. The layout stays empty
        // until onCreate adds the content.
        this.layout = new RelativeLayout(context);
    }

    public Context getContext() {
        return context;
    }

    public Listener getListener() {
        return listener;
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    /**
     * Puts the content view into the layout, filling it.
     */
    public void onCreate() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // getContentView is called here, so the subclass must be able to build its view by the
        // time onCreate runs.
        layout.addView(getContentView(), params);
    }

    public void onCompleted(boolean played) {
        listener.onContentEnded(played);
    }

    /**
     * Reports the same event as onCompleted, so only the flag tells the listener how far playback
     * got.
     */
    public void onFailed(boolean played) {
        listener.onContentEnded(played);
    }

    public abstract View getContentView();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void onSaveInstanceState(Bundle savedInstanceState);

    public abstract void onPause();

    public abstract void onResume();

    public abstract void onStop();

    public abstract void onDestroy();
}
