/*
 * Serializable base for the display rules of an overlay control: whether it is enabled, which
 * corner it anchors to, its color, a frequency tracker, and show and hide delays. OverlayControls
 * multiplies both delays by 1000, so they are whole seconds. Because the class is Serializable,
 * subclasses and any non-null FrequencyRule must also be serializable for an instance to
 * serialize.
 */
package com.tappx.ads;

import java.io.Serializable;

public abstract class RuleSet implements Serializable {

    /**
     * Anchors may be null; OverlayControls then places the view in a right or bottom corner.
     */
    private Side horizontalAnchor, verticalAnchor;
    private boolean enabled;
    private FrequencyRule tracker;
    private int showDelay;
    private int hideDelay;
    private String hexColor;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getShowDelay() {
        return showDelay;
    }

    public void setHideDelay(int hideDelay) {
        this.hideDelay = hideDelay;
    }

    public void setShowDelay(int showDelay) {
        this.showDelay = showDelay;
    }

    public int getHideDelay() {
        return hideDelay;
    }

    public void setVerticalAnchor(Side verticalAnchor) {
        this.verticalAnchor = verticalAnchor;
    }

    public void setHorizontalAnchor(Side horizontalAnchor) {
        this.horizontalAnchor = horizontalAnchor;
    }

    public void setHexColor(String hexColor) {
        this.hexColor = hexColor;
    }

    public void setTracker(FrequencyRule tracker) {
        this.tracker = tracker;
    }

    public FrequencyRule getTracker() {
        return tracker;
    }

    public String getHexColor() {
        return hexColor;
    }

    public Side getHorizontalAnchor() {
        return horizontalAnchor;
    }

    public Side getVerticalAnchor() {
        return verticalAnchor;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
