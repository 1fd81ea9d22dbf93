/*
 * RuleSet subclass that adds one raw action list; the list is stored by reference and stays null
 * until setActions runs.
 */
package com.tappx.ads;

import java.util.List;

/**
 * Actions run in order when the ad's primary action is taken.
 */
public class PrimaryRule extends RuleSet {
    private List actions;

    public List getActions() {
        return actions;
    }

    public void setActions(List actions) {
        this.actions = actions;
    }
}
