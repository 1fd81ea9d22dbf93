/*
 * A one-method interface for types that turn themselves into a JSONObject.
 */
package p.haeg.adapter;

import org.json.JSONObject;

public interface JsonConvertible {

    JSONObject toJson();

}
