/*
 * Holds integer options and boolean feature flags keyed by string, and reports whether a named
 * flag is set to true.
 */
package io.display.sdk.ads.components;

import java.util.HashMap;

public class Component {

    public HashMap<String, Integer> iOptions = new HashMap<String, Integer>();
    public HashMap<String, Boolean> features = new HashMap<String, Boolean>();

    public Component() {
        // allocated and never stored
        new HashMap<>();
    }

    public boolean isFeatureSet(String featureId) {
        // A missing key yields false rather than unboxing a null value.
        return features.containsKey(featureId) && features.get(featureId);
    }
}
