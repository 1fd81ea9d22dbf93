// Stand-in for the Prebid Mobile SDK (not served here): the set-up of an ad unit.
package org.prebid.mobile.configuration;

import org.prebid.mobile.AdSize;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdUnitConfiguration {
    private final Set<AdSize> sizes = new LinkedHashSet<>();

    public Set<AdSize> getSizes() {
        return sizes;
    }
}
