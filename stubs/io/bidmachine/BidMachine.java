// Stand-in for the BidMachine SDK (not served here): the engine only reads its version field.
package io.bidmachine;

public class BidMachine {
    /**
     * A fixed value here; BidMachine puts its own SDK version in it.
     */
    public static final String VERSION = "0.0.0";
}
