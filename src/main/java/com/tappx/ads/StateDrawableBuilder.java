/*
 * Collects up to four optional drawables through chained setters and turns them into a
 * StateListDrawable, skipping any left unset.
 */
package com.tappx.ads;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableBuilder {

    private static final int[] SELECTED_STATE = new int[]{
            android.R.attr.state_selected,
    };
    private static final int[] PRESSED_STATE = new int[]{
            android.R.attr.state_pressed,
    };
    private static final int[] ENABLED_STATE = new int[]{
            android.R.attr.state_enabled,
    };
    /**
     * A negated attribute matches when the state is absent, so this entry applies to views that
     * are not enabled.
     */
    private static final int[] DISABLED_STATE = new int[]{
            -android.R.attr.state_enabled,
    };

    private Drawable selectedDrawable;
    private Drawable pressedDrawable;
    private Drawable enabledDrawable;
    private Drawable disabledDrawable;

    public StateDrawableBuilder setSelected(Drawable selected) {
        this.selectedDrawable = selected;
        return this;
    }

    public StateDrawableBuilder setPressed(Drawable pressed) {
        this.pressedDrawable = pressed;
        return this;
    }

    public StateDrawableBuilder setDisabled(Drawable disabled) {
        this.disabledDrawable = disabled;
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable states = new StateListDrawable();

        // StateListDrawable uses the first entry that matches, so insertion order sets priority. A
        // view that is both selected and pressed shows the selected drawable, and an enabled idle
        // view shows the enabled one. With no enabled drawable set, no entry matches an enabled
        // idle view.
        if (selectedDrawable != null) {
            states.addState(SELECTED_STATE, selectedDrawable);
        }
        if (pressedDrawable != null) {
            states.addState(PRESSED_STATE, pressedDrawable);
        }
        if (enabledDrawable != null) {
            states.addState(ENABLED_STATE, enabledDrawable);
        }
        if (disabledDrawable != null) {
            states.addState(DISABLED_STATE, disabledDrawable);
        }

        return states;
    }

    public StateDrawableBuilder setEnabled(Drawable enabled) {
        this.enabledDrawable = enabled;
        return this;
    }

}
