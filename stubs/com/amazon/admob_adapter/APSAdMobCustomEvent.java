// Stand-in for Amazon's AdMob mediation custom event (not served): the class the app names when it
// adds the Amazon extras to a request.
package com.amazon.admob_adapter;

public final class APSAdMobCustomEvent {
}
