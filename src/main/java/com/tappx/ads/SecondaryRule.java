/*
 * RuleSet subclass for the secondary action with one raw action list, stored by reference and null
 * until setActions runs.
 */
package com.tappx.ads;

import java.util.List;

/**
 * Actions run in order when the ad's secondary action is taken.
 */
public class SecondaryRule extends RuleSet {
    private List actions;

    public List getActions() {
        return actions;
    }

    public void setActions(List actions) {
        this.actions = actions;
    }
}
