// Stand-in for the Pangle SDK's express video view (not served here): the engine only mutes it.
package com.bytedance.sdk.openadsdk.core.nativeexpress;

public class ExpressVideoView {
    public void setIsQuiet(boolean quiet) {
    }
}
