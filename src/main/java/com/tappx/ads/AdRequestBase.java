/*
 * Empty abstract base type for ad requests; it declares no members.
 */
package com.tappx.ads;

public abstract class AdRequestBase {
}
