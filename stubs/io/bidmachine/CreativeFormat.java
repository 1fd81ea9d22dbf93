// Stand-in for the BidMachine SDK (not served here): the kind of creative an auction won.
package io.bidmachine;

public enum CreativeFormat {
    Banner,
    Video,
    Native
}
