// Stand-in for HyBid's UserDataManager (the SDK is not served here): the consent answer is not used.
package net.pubnative.lite.sdk;

public class UserDataManager {
    /**
     * Both ignore the answer here; HyBid records the user's consent.
     */
    public void grantConsent() {
    }

    public void denyConsent() {
    }
}
