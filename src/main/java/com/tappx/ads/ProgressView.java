/*
 * A plain View whose progress drawing is delegated to a ProgressBarView, which is given this view
 * and a position at construction.
 */
package com.tappx.ads;

import android.content.Context;
import android.view.View;

public class ProgressView extends View {

    private final ProgressBarView progressView;

    public ProgressView(Context context, int position) {
        super(context);
        progressView = new ProgressBarView(context, this, position);
    }

    public void setProgress(float progress) {
        progressView.setProgress(progress);
    }

}
