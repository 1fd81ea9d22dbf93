// Stand-in for a mediation network's AdMob custom event (not served): the class the app names
// when it adds network extras to a request.
package com.ad4game.admobadapter;

public final class AdmobCustomEventManager {
}
