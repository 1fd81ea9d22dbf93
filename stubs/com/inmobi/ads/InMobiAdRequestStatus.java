// Stand-in for the InMobi SDK's request status (not served here): only passed on to listeners.
package com.inmobi.ads;

/**
 * Empty here; the real status carries a code and a message.
 */
public class InMobiAdRequestStatus {
}
