/*
 * Holds the countdown banner's settings on top of the rules it inherits: the message text, a
 * countdown length and a map of values passed in through onTime.
 */
package com.tappx.ads;

import java.util.Map;

/**
 * Countdown banner shown over an ad; its message may hold the [MACROTIME] macro.
 */
public class BannerConfig extends RuleSet {
    private String macroTime;
    private int countdownSeconds;
    private Map<String, String> values;

    public String getMacroTime() {
        return macroTime;
    }

    public void setMacroTime(String macroTime) {
        this.macroTime = macroTime;
    }

    /**
     * Returns the same field as getMacroTime.
     */
    public String getMessage() {
        return macroTime;
    }

    public void onTime(Map<String, String> values) {
        this.values = values;
    }

    public int getCountdownSeconds() {
        return countdownSeconds;
    }

}
