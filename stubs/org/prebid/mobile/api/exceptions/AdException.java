// Stand-in for the Prebid Mobile SDK (not served here): why an ad failed.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
