// Stand-in for Amazon's ad SDK (not served here): the mediating ad networks it knows.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    ADMOB
}
