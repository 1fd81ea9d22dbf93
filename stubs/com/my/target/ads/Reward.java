// Stand-in for the myTarget SDK (not served here): the reward a user earned.
package com.my.target.ads;

/**
 * Empty here; myTarget's reward carries its type.
 */
public class Reward {
}
