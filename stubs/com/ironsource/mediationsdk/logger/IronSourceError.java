// Stand-in for the IronSource SDK's error (not served here): only passed on to listeners.
package com.ironsource.mediationsdk.logger;

/**
 * Empty here; the real error carries a code and a message.
 */
public class IronSourceError {
}
