// Stand-in for the Amazon Publisher Services SDK (not served here): a bid answer; none is ever
// given.
package com.amazon.device.ads;

import android.os.Bundle;

public class DTBAdResponse {
    public String getBidId() {
        return null;
    }

    public String getCrid() {
        return null;
    }

    public Bundle getRenderingBundle() {
        return null;
    }
}
