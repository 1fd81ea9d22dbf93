package com.tappx.ads;

/**
 * Manages a rewarded ad from a mediated network; its load listener keeps a reference to it.
 */
public class RewardedAdManager {
}
