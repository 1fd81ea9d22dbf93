package com.tappx.sdk.android;

/**
 * Options of an ad request made by the app.
 */
public class AdRequest {
}
