/*
 * Immutable holder of three booleans, network, passive and gps, with equals and hashCode based on
 * their values.
 */
package app.background;

public final class LocationFlags {
   public final boolean network;
   public final boolean passive;
   public final boolean gps;

   public LocationFlags(boolean network, boolean passive, boolean gps) {
      this.network = network;
      this.passive = passive;
      this.gps = gps;
   }

   public final boolean getPassive() {
      return this.passive;
   }

   public final boolean getGps() {
      return this.gps;
   }

   public final boolean getNetwork() {
      return this.network;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LocationFlags)) {
         return false;
      } else {
         LocationFlags flags = (LocationFlags)other;
         if (this.network != flags.network) {
            return false;
         } else if (this.passive != flags.passive) {
            return false;
         } else {
            return this.gps == flags.gps;
         }
      }
   }

   public int hashCode() {
      int result = Boolean.hashCode(this.network);
      // Combines the three hashes in field order with a multiplier of 31. With all three false,
      // the result is (1237*31+1237)*31+1237 = 1228341.
      result = (result * 31 + Boolean.hashCode(this.passive)) * 31 + Boolean.hashCode(this.gps);
      return result;
   }

   public String toString() {
      // Uses Object's default form of class name and hash, so the field values do not appear in
      // the output.
      return super.toString();
   }
}
