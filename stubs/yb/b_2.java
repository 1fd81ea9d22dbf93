// Stand-in for the Vungle SDK's internal ad payload (obfuscated name yb.b_2 kept; not served
// here): only the parts the engine reads, all empty.
package yb;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b_2 {
    public AdUnit adUnit() {
        return null;
    }

    public Map<String, String> getMRAIDArgsInMap() {
        return new HashMap<>();
    }

    public static class AdUnit {
        public String getId() {
            return null;
        }

        public String getCallToActionUrl() {
            return null;
        }

        public TemplateSettings getTemplateSettings() {
            return null;
        }

        public Map<String, List<String>> getTpat() {
            return null;
        }
    }

    public static class TemplateSettings {
        public Map<String, String> getNormalReplacements() {
            return null;
        }

        public Map<String, CacheableReplacement> getCacheableReplacements() {
            return null;
        }
    }

    public static class CacheableReplacement {
        public String getUrl() {
            return null;
        }
    }
}
