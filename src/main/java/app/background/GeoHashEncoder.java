/*
 * Encodes a latitude and longitude as a geohash string of a chosen length by repeatedly halving
 * the two coordinate ranges. encode rejects out-of-range coordinates with
 * IllegalArgumentException, while encodeOrNull turns any failure into null.
 */
package app.background;

public final class GeoHashEncoder {
   public static final GeoHashEncoder INSTANCE = new GeoHashEncoder();

   public final String encodeOrNull(final double lat, final double lng, final int length) {
      String geohash;
      try {
         geohash = this.encode(lat, lng, length);
      } catch (final Throwable e) {
         geohash = null;
      }

      return geohash;
   }

   /**
    * Example for (0, 0) with length 1: the five bits come out 0,0,1,1,1, which is 7, giving "7". A
    * length of 0 returns the empty string.
    */
   public final String encode(final double lat, final double lng, final int length) {
      if (!this.isValidCoordinate(lat, lng)) {
         throw new IllegalArgumentException("Failed requirement.");
      } else {
         double[] longRange = {-180.0, 180.0};
         double[] latRange = new double[]{-90.0, 90.0};
         char[] geohash = new char[length];

         for(int idx = 0; idx < length; ++idx) {
            int bits = 0;

            // each character holds 5 bits, alternating longitude and latitude
            for(int i = 0; i < 5; ++i) {
               // Parity follows the overall bit index rather than restarting per character, so the
               // second character starts with latitude. A value exactly at the midpoint goes into
               // the lower half.
               boolean isLon = (idx * 5 + i) % 2 == 0;
               double value = isLon ? lng : lat;
               double[] range = isLon ? longRange : latRange;
               double mid = (range[0] + range[1]) / 2;
               if (value > mid) {
                  bits = (bits << 1) + 1;
                  range[0] = mid;
               } else {
                  bits <<= 1;
                  range[1] = mid;
               }
            }

            geohash[idx] = this.base32Char(bits);
         }

         return new String(geohash);
      }
   }

   public final boolean isValidCoordinate(final double lat, final double lng) {
      boolean valid;
      if (-90.0 <= lat && lat <= 90.0) {
         if (-180.0 <= lng && lng <= 180.0) {
            valid = true;
            return valid;
         }
      }

      valid = false;
      return valid;
   }

   /**
    * Values passed in from encode always lie in 0..31, because exactly five bits are shifted in
    * per character.
    */
   public final char base32Char(final int idx) {
      if (0 <= idx && idx < 32) {
         return "0123456789bcdefghjkmnpqrstuvwxyz".charAt(idx);
      } else {
         throw new IllegalArgumentException("Failed requirement.");
      }
   }
}
