/*
 * Styles a text button as a rounded, translucent skip button and decides whether and where it
 * appears. Visibility is recomputed from four flags by the constructor, show, hide and
 * configuration changes. The button shows only when it is enabled and visible, and it stays hidden
 * when finished with hide-when-done set, unless keepVisible overrides that. Layout parameters for
 * both orientations are built once in the constructor and swapped on each update. The button sits
 * at the bottom right in portrait, and in landscape it aligns to a given view if one is named.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class SkipButtonController {

    /**
     * All three colors have 0x44 alpha, about 27% opaque: light is the border, dark the normal
     * fill and gray the pressed fill.
     */
    private static final int lightFill = Color.parseColor("#44ffffff");
    private static final int darkFill = Color.parseColor("#44000000");
    private static final int grayFill = Color.parseColor("#44444444");

    private final SocialTextView button;
    private final RelativeLayout.LayoutParams landscapeParams;
    private final RelativeLayout.LayoutParams portraitParams;
    private boolean visible;
    private boolean finished;
    private boolean hideWhenDone;
    private boolean enabled;
    private boolean keepVisible;

    private void styleButton(SocialTextView button) {
        button.setText("");

        button.setTextColor(Color.WHITE);
        button.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
        button.setClickable(true);

        int padding = DisplayUtils.dipsToPx(3, button.getContext());
        button.setPadding(padding, padding, padding, padding);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        GradientDrawable basicDrawable = createBackground(button, darkFill);
        GradientDrawable pressedDrawable = createBackground(button, grayFill);

        // One dark background serves the enabled, selected and disabled states, so only pressing
        // changes the look.
        button.setBackground(new StateDrawableBuilder()
                .setEnabled(basicDrawable)
                .setSelected(basicDrawable)
                .setDisabled(basicDrawable)
                .setPressed(pressedDrawable)
                .build());
    }

    private GradientDrawable createBackground(SocialTextView button, int fillColor) {
        int borderWidth = DisplayUtils.dipsToPx(2, button.getContext());
        int borderRadius = DisplayUtils.dipsToPx(10, button.getContext());

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        // Eight values, an x and y radius pair per corner, all 10 dp, so every corner is rounded
        // equally.
        background.setCornerRadii(new float[]{
                borderRadius, borderRadius, borderRadius, borderRadius,
                borderRadius, borderRadius, borderRadius, borderRadius});
        background.setColor(fillColor);
        background.setStroke(borderWidth, lightFill);

        return background;
    }

    /**
     * Rerun on rotation so the layout params match the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        updateVisibility();
    }

    public void show() {
        this.visible = true;
        // show also marks the button finished, so with hideWhenDone set and keepVisible false,
        // show leaves it hidden.
        this.finished = true;
        updateVisibility();
    }

    /**
     * Does not refresh the view; the new value takes effect on the next show, hide or
     * configuration change.
     */
    public void setKeepVisible(boolean keepVisible) {
        this.keepVisible = keepVisible;
    }

    public SkipButtonController(Context context, SocialTextView button, int belowId,
                                boolean hideWhenFinished, boolean enabled) {
        this.button = button;
        styleButton(button);
        button.setId((int) IdGenerator.generateId());
        this.hideWhenDone = hideWhenFinished;
        this.enabled = enabled;
        // visible starts false, so the updateVisibility call at the end of the constructor always
        // leaves the button GONE.
        this.keepVisible = false;

        // 150 x 40 dp with 15 dp margins in both orientations.
        final int width = DisplayUtils.dipsToPx(150, context);
        final int height = DisplayUtils.dipsToPx(40, context);
        final int margin = DisplayUtils.dipsToPx(15, context);

        landscapeParams = new RelativeLayout.LayoutParams(width, height);
        landscapeParams.setMargins(margin, margin, margin, margin);

        // A belowId of 0 means no anchor view, and landscape then uses the same bottom-right
        // parent placement as portrait; otherwise the button aligns its bottom and right edges
        // with that view.
        if (belowId != 0) {
            landscapeParams.addRule(RelativeLayout.ALIGN_BOTTOM, belowId);
            landscapeParams.addRule(RelativeLayout.ALIGN_RIGHT, belowId);
        } else {
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        portraitParams = new RelativeLayout.LayoutParams(width, height);
        portraitParams.setMargins(margin, margin, margin, margin);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        portraitParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        updateVisibility();
    }

    private void updateVisibility() {
        if (!enabled) {
            button.setVisibility(View.GONE);
            return;
        } else if (!visible) {
            button.setVisibility(View.GONE);
            return;
        } else if (finished && hideWhenDone && !keepVisible) {
            button.setVisibility(View.GONE);
            return;
        }

        // Any orientation other than landscape, including square or undefined, uses the portrait
        // params.
        if (button.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            button.setLayoutParams(portraitParams);
        } else {
            button.setLayoutParams(landscapeParams);
        }

        button.setVisibility(View.VISIBLE);
    }

    /**
     * Clears only visible; finished stays set, so a later show behaves the same.
     */
    public void hide() {
        this.visible = false;
        updateVisibility();
    }
}
