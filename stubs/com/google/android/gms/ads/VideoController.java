// Stand-in for Google Mobile Ads' VideoController (not served here): a stand-in ad has no video.
package com.google.android.gms.ads;

public class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
