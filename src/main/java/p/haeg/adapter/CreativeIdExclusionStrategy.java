/*
 * Gson exclusion strategy that always skips fields named jumpResult and keeps only the first
 * creativeId field it is asked about.
 */
package p.haeg.adapter;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class CreativeIdExclusionStrategy implements ExclusionStrategy {

    /**
     * Never reset, so once one creativeId has been counted, every later call for a creativeId
     * field on this instance returns true.
     */
    public int creativeIdCount = 0;

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        // only the first "creativeId" field met is serialized
        if (f.getName().equals("creativeId")) {
            creativeIdCount++;
            return creativeIdCount > 1;
        }
        return f.getName().equals("jumpResult");
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
