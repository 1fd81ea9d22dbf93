/*
 * Converts ad data to JSON only when the holder already holds a JSONObject; toJson, which has no
 * holder, always returns null.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonAdDataExtractor implements AdDataConverter {

    @Nullable
    @Override
    public JSONObject toJsonWithData(@NonNull Object convertFrom, AdDataHolder dataHolder) {
        // convertFrom is ignored, and dataHolder must be non-null.
        Object data = dataHolder.getData();
        return (data instanceof JSONObject)
                ? (JSONObject) data
                : null;
    }

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object convertFrom) {
        return null;
    }
}
