// Stand-in for the Amazon Publisher Services SDK (not served here): a bid answer; none is ever
// given.
package com.amazon.device.ads;

public class DTBAdResponse {
}
