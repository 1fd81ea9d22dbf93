/*
 * Converts between a JSON text of nested objects holding string arrays and a MapRecord whose map
 * goes from outer key to inner key to a list of strings. parseCellMap walks the parsed object and
 * keeps only entries whose shapes fit. toJson writes a MapRecord back out in the same two-level
 * form. Both sides use LinkedHashMap or JsonObject insertion order, so key order survives a round
 * trip.
 */
package app.background;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kotlin.collections.CollectionsKt;

public abstract class CellJsonKt {
   /**
    * Returns null only when the text does not parse to a JSON object. Example:
    * {"a":{"x":["1","2"],"y":5},"b":3} gives {"a":{"x":["1","2"]}}, because "y" is not an array
    * and "b" is not an object.
    */
   public static final MapRecord parseCellMap(String json) {
      JsonObject root = GsonExtensionsKt.parseJsonObject(json);
      if (root == null) {
         return null;
      }

      Map cells = new LinkedHashMap();
      Iterator entryIterator = root.entrySet().iterator();

      while(entryIterator.hasNext()) {
         Entry entry = (Entry)entryIterator.next();
         Map values = new LinkedHashMap();
         JsonObject inner = GsonExtensionsKt.asJsonObjectOrNull((JsonElement)entry.getValue());
         if (inner != null) {
            Set innerEntries = inner.entrySet();
            if (innerEntries != null) {
               Iterator innerIterator = innerEntries.iterator();

               while(innerIterator.hasNext()) {
                  Entry innerEntry = (Entry)innerIterator.next();
                  // A non-array inner value yields null and is skipped. An empty array gives an
                  // empty list that is still kept, and that also keeps its outer key.
                  Iterable array = GsonExtensionsKt.asJsonArrayOrNull((JsonElement)innerEntry.getValue());
                  Collection strings;
                  if (array != null) {
                     strings = new ArrayList(CollectionsKt.collectionSizeOrDefault(array, 10));
                     Iterator arrayIterator = array.iterator();

                     while(arrayIterator.hasNext()) {
                        // Each item goes through Gson's getAsString, so an item it cannot convert,
                        // such as a nested object, throws out of the whole parse.
                        strings.add(((JsonElement)arrayIterator.next()).getAsString());
                     }
                  } else {
                     strings = null;
                  }

                  if (strings != null) {
                     values.put(innerEntry.getKey(), strings);
                  }
               }
            }
         }

         // keys without any array values are left out
         if (!values.isEmpty()) {
            cells.put(entry.getKey(), values);
         }
      }

      return new MapRecord(cells);
   }

   /**
    * Outer keys and inner keys must be strings and inner values must be lists, or the casts below
    * throw ClassCastException.
    */
   public static final JsonObject toJson(MapRecord record) {
      JsonObject result = new JsonObject();
      Iterator outerIterator = record.getMap().entrySet().iterator();

      while(outerIterator.hasNext()) {
         Entry outerEntry = (Entry)outerIterator.next();
         String key = (String)outerEntry.getKey();
         JsonObject inner = new JsonObject();
         Iterator innerIterator = ((Map)outerEntry.getValue()).entrySet().iterator();

         while(innerIterator.hasNext()) {
            Entry innerEntry = (Entry)innerIterator.next();
            String innerKey = (String)innerEntry.getKey();
            List values = (List)innerEntry.getValue();
            inner.add(innerKey, GsonExtensionsKt.listToJsonArray(values));
         }

         result.add(key, inner);
      }

      return result;
   }
}
