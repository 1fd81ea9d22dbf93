/*
 * Reads and writes a KeyValueRecord as a flat JSON object with country, region, city, postal_code,
 * vpn_status and timestamp. Parsing returns null when the text is not a JSON object or when none
 * of the five location and VPN fields is present. Writing leaves out every field that is null.
 */
package app.background;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public abstract class VpnStatusJsonKt {
   /**
    * A field of the wrong JSON type throws; for example, vpn_status "abc" fails getAsInt.
    */
   public static final KeyValueRecord parseVpnStatus(String json) {
      JsonObject root = GsonExtensionsKt.parseJsonObject(json);
      if (root == null) {
         return null;
      }

      JsonElement country = GsonExtensionsKt.getJsonElementOrNull(root, "country");
      JsonElement region = GsonExtensionsKt.getJsonElementOrNull(root, "region");
      JsonElement city = GsonExtensionsKt.getJsonElementOrNull(root, "city");
      JsonElement postalCode = GsonExtensionsKt.getJsonElementOrNull(root, "postal_code");
      JsonElement vpnStatus = GsonExtensionsKt.getJsonElementOrNull(root, "vpn_status");
      JsonElement timestamp = GsonExtensionsKt.getJsonElementOrNull(root, "timestamp");
      // A missing timestamp is filled with the current time, and the timestamp never counts toward
      // making a record non-empty.
      KeyValueRecord record = new KeyValueRecord(
         country != null ? country.getAsString() : null,
         region != null ? region.getAsString() : null,
         city != null ? city.getAsString() : null,
         postalCode != null ? postalCode.getAsString() : null,
         vpnStatus != null ? Integer.valueOf(vpnStatus.getAsInt()) : null,
         timestamp != null ? timestamp.getAsLong() : System.currentTimeMillis());
      // Example: {"timestamp":5} yields null, while {"country":"DE"} yields a record whose
      // timestamp is the current time.
      return isNotEmpty(record) ? record : null;
   }

   // true when none of the location or VPN fields is set
   public static final boolean isEmpty(KeyValueRecord record) {
      return record.getCountry() == null && record.getRegion() == null && record.getCity() == null && record.getPostalCode() == null && record.getVpnStatus() == null;
   }

   public static final boolean isNotEmpty(KeyValueRecord record) {
      return !isEmpty(record);
   }

   /**
    * Keys are written in the order country, region, city, vpn_status, postal_code, timestamp, and
    * timestamp is always written.
    */
   public static final JsonObject toJson(KeyValueRecord record) {
      JsonObject result = new JsonObject();
      if (record.getCountry() != null) {
         result.addProperty("country", record.getCountry());
      }

      if (record.getRegion() != null) {
         result.addProperty("region", record.getRegion());
      }

      if (record.getCity() != null) {
         result.addProperty("city", record.getCity());
      }

      if (record.getVpnStatus() != null) {
         result.addProperty("vpn_status", record.getVpnStatus());
      }

      if (record.getPostalCode() != null) {
         result.addProperty("postal_code", record.getPostalCode());
      }

      result.addProperty("timestamp", record.getTimestamp());
      return result;
   }
}
