/*
 * Compiles a JSON array of regex strings into one Pattern that matches wherever any entry matches;
 * a null, empty or invalid list leaves no pattern.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;

/**
 * The remote "spl" list as one pattern that matches any of its entries; no entries, no pattern.
 */
public class SplMatcher {
    @Nullable
    private Pattern pattern;

    public void update(@Nullable JSONArray entries) {
        List<String> parts = new ArrayList<>();
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                String entry = entries.optString(i, "");
                // Each entry sits in its own non-capturing group so its alternations stay inside
                // it, e.g. ["a|b", "c"] becomes (?:a|b)|(?:c).
                if (!entry.isEmpty()) parts.add("(?:" + entry + ")");
            }
        }
        try {
            pattern = parts.isEmpty() ? null : Pattern.compile(String.join("|", parts));
        } catch (PatternSyntaxException e) {
            // One bad entry drops the whole pattern and replaces whatever an earlier update
            // compiled.
            ErrorLogger.log(e);
            pattern = null;
        }
    }

    @Nullable
    public Pattern getPattern() {
        return pattern;
    }
}
