// Stand-in for the AdColony SDK's zone (not served here): only passed on to listeners.
package com.adcolony.sdk;

public class AdColonyZone {
}
