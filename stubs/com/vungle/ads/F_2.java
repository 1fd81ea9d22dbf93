// Stand-in for the Vungle SDK's version holder (not served here, obfuscated name kept): the engine
// only reads its version.
package com.vungle.ads;

public final class F_2 {
    public static final String VERSION_NAME = "0.0.0";
}
