// Stand-in for the IronSource SDK's placement (not served here): only passed on to listeners.
package com.ironsource.mediationsdk.model;

/**
 * Empty here; the real placement carries its name and reward.
 */
public class Placement {
}
