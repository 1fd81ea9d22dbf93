package com.tappx.ads;

import java.io.Serializable;
import java.util.Map;

/**
 * Countdown banner shown over an ad; its message may hold the [MACROTIME] macro.
 */
public class BannerConfig implements Serializable {
    private boolean enabled;
    private String hexColor;
    private String macroTime;
    private int timeToShow;
    private int timeToHide;
    private int countdownSeconds;
    private Side horizontalAnchor;
    private Side verticalAnchor;
    private Map<String, String> values;

    public String getMacroTime() {
        return macroTime;
    }

    public void setMacroTime(String macroTime) {
        this.macroTime = macroTime;
    }

    public String getMessage() {
        return macroTime;
    }

    public void onTime(Map<String, String> values) {
        this.values = values;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getHexColor() {
        return hexColor;
    }

    public int getTimeToShow() {
        return timeToShow;
    }

    public int getTimeToHide() {
        return timeToHide;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

    public Side getHorizontalAnchor() {
        return horizontalAnchor;
    }

    public Side getVerticalAnchor() {
        return verticalAnchor;
    }
}
