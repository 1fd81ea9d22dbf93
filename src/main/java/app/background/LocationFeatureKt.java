/*
 * Reports whether the location feature is available, by delegating to
 * BuildChecks.isLocationFeatureSupported.
 */
package app.background;

public abstract class LocationFeatureKt {
   public static final boolean isLocationFeatureEnabled() {
      return BuildChecks.isLocationFeatureSupported();
   }
}
