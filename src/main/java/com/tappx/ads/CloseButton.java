/*
 * Shows a white-tinted close icon with 8 dp padding and tells its listener when a touch on it is
 * released.
 */
package com.tappx.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public class CloseButton extends DelayedVisibilityView {
    private OnCloseListener listener;
    private Drawable icon;

    public CloseButton(Context context) {
        super(context);
        initBackground();
    }

    /**
     * Returns true for every event so the view consumes the whole gesture and still receives
     * ACTION_UP; onClose fires only on that release and only when a listener is set.
     */
    private boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onClose();
        }
        return true;
    }

    private void initBackground() {
        // mutate gives this button its own drawable state, so the color filter does not tint other
        // users of the same drawable; icon must be assigned before setColor runs, because setColor
        // dereferences it.
        icon = ResourceHelper.DrawableProvider.provide(getContext()).mutate();
        setColor(Color.WHITE);
        setImageDrawable(icon);
        final int padding = DisplayUtils.dpToPx(8.0F, getContext());
        setPadding(padding, padding, padding, padding);
        setOnTouchListener((view, event) -> onTouch(view, event));
    }

    @Override
    public void setColor(int color) {
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public interface OnCloseListener {
        void onClose();
    }
}
