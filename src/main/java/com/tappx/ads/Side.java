/*
 * Four edge anchors, LEFT, RIGHT, TOP and BOTTOM, with no centre value.
 */
package com.tappx.ads;

/**
 * Edge of the screen an overlay element is anchored to.
 */
public enum Side {
    LEFT,
    RIGHT,
    TOP,
    BOTTOM
}
