package com.tappx.ads;

/**
 * Permissions granted when an ad request is made.
 */
public interface PermissionState {
}
