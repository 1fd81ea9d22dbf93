/*
 * Three orientation values used to tag ads and companion images.
 */
package com.tappx.ads;

/**
 * Screen orientation an ad or companion is meant for.
 */
public enum Orientation {
    ANY,
    LANDSCAPE,
    PORTRAIT
}
