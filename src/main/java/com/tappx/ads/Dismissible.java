/*
 * Lets an object report whether it can be dismissed right now.
 */
package com.tappx.ads;

public interface Dismissible {
    boolean canDismiss();
}
