/*
 * Names the actions an overlay control's rule can run.
 */
package com.tappx.ads;

/**
 * An action a rule runs when the user acts on an overlay control.
 */
public enum ActionType {
    CLOSE_AD,
    PERFORM_CLICK_AND_CLOSE,
    SHOW_STORE
}
