/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package io.display.sdk.ads;

public class BannerAdContainer {}
