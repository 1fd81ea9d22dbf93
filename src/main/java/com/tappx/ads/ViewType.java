/*
 * Role tags passed with each view to ViewRegistrar.register.
 */
package com.tappx.ads;

/**
 * Role of a view drawn over an ad, reported to viewability tracking.
 */
public enum ViewType {
    CLOSE_BUTTON,
    COUNTDOWN_TIMER,
    VIDEO_CONTROLS,
    NOT_VISIBLE
}
