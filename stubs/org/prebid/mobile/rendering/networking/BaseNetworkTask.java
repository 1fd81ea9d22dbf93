// Stand-in for the Prebid Mobile SDK (not served here): the task that fetches a bid; it never
// fetches one.
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {
    public GetUrlResult get() {
        return null;
    }

    public static class GetUrlResult {
        public String responseString;
    }
}
