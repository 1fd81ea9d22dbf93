// Stand-in for the Prebid SDK's native image (not served here): its URL only.
package org.prebid.mobile;

public class NativeImage {
    public String getUrl() {
        return null;
    }
}
