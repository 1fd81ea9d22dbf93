// Stand-in for the Pangle SDK's BuildConfig (not served here): the engine only reads its version.
package com.bytedance.sdk.openadsdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "0.0.0";
}
