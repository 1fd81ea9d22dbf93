// Stand-in for the IAB Open Measurement SDK build for this ad SDK (not served here): puts the OM
// script into the ad's HTML.
package com.iab.omid.library.displayio;

public final class ScriptInjector {
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || scriptContent.isEmpty()) {
            return html;
        }
        // Prepended here; the OM SDK places the script inside the HTML head.
        return "<script type=\"text/javascript\">" + scriptContent + "</script>" + html;
    }
}
