// Stand-in for the Prebid Mobile SDK (not served here): the task that fetches a bid.
package org.prebid.mobile.rendering.networking;

public class BaseNetworkTask {
}
