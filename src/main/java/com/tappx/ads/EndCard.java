package com.tappx.ads;

/**
 * Display rules of the end card's control.
 */
public class EndCard extends RuleSet {
}
