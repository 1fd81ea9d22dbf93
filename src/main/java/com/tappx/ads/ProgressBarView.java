/*
 * Turns a supplied ProgressView into a thin progress bar. The view gets a generated ID, a
 * ProgressDrawable as background, and layout params that stretch it along the bottom edge of the
 * anchor view. setProgress forwards a fraction to the drawable, which invalidates itself and
 * redraws a half-transparent white track with a blue fill on top.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.RelativeLayout;

public class ProgressBarView {
    private final ProgressDrawable progressDrawable;
    private final ProgressView progressView;

    public ProgressBarView(Context context, ProgressView progressView, int anchorId) {
        this.progressView = progressView;
        // A generated ID lets other views in the same RelativeLayout position themselves against
        // this bar.
        progressView.setId((int) IdGenerator.generate());

        progressDrawable = new ProgressDrawable();
        progressView.setBackground(progressDrawable);

        // Bar height is 5dp, rounded to whole pixels.
        int h = DisplayUtils.dpToPxRounded(5f, context); // 5dp

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h);
        // Aligning the bottom, left and right edges to the anchor makes the bar span the anchor's
        // width along its bottom edge; RelativeLayout rules only work when the anchor is a sibling
        // in the same parent.
        params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorId);
        params.addRule(RelativeLayout.ALIGN_RIGHT, anchorId);
        params.addRule(RelativeLayout.ALIGN_LEFT, anchorId);
        progressView.setLayoutParams(params);
    }

    public void setProgress(float progress) {
        progressDrawable.setProgress(progress);
    }

    public static final class ProgressDrawable extends BaseDrawable {
        public final Paint backgroundPaint;
        public final Paint progressPaint;
        public float progress;

        public static final int defaultColor = Color.parseColor("#42ADF5");

        public ProgressDrawable() {
            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.WHITE);
            // An alpha of 128 out of 255 makes the white track about half transparent.
            backgroundPaint.setAlpha(128);
            backgroundPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setAntiAlias(true);

            progressPaint = new Paint();
            progressPaint.setColor(defaultColor);
            progressPaint.setStyle(Paint.Style.FILL);
            progressPaint.setAntiAlias(true);
        }

        public void setProgress(float progress) {
            this.progress = progress;
            // invalidateSelf asks the host view to redraw with the new value.
            invalidateSelf();
        }

        @Override public void draw(Canvas canvas) {
            Rect r = getBounds();
            canvas.drawRect(getBounds(), backgroundPaint);
            // The fill's right edge is r.right multiplied by progress; with bounds starting at 0,
            // progress 0.5 on a 400px-wide bar fills from 0 to 200.
            canvas.drawRect(r.left, r.top, r.right * progress, r.bottom, progressPaint);
        }
    }
}
