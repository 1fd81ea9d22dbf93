/*
 * Gives measurement sessions the script text to inject, and always returns the same constant.
 */
package com.tappx.ads;

/**
 * The measurement service script injected into ad sessions. No script is shipped with the app,
 * so it is empty.
 */
public class OmidContextProvider {
    public String getOmidJs() {
        return "";
    }
}
