/*
 * Static helpers for inspecting ad content. One finds the first WebView in a view tree by
 * depth-first search, starting from an activity's root view or from any view. Others parse the
 * Chrome major version from a browser info string and collect URLs from HTML text with a
 * caller-supplied regex. The last treats null, empty, "[]" and "null" strings as empty JSON.
 */
package p.haeg.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HtmlUtils {

    /**
     * finds webview (if exists) in activity
     */
    @Nullable
    public static WebView findWebView(@Nullable Activity activity) {
        // A null at any link of the window, decor view and root view chain yields null instead of
        // throwing.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null || activity.getWindow().getDecorView().getRootView() == null) {
            return null;
        }
        return findWebView(activity.getWindow().getDecorView().getRootView());
    }

    /**
     * finds webview (if exists) in view hierarchy
     */
    @Nullable
    public static WebView findWebView(View rootView) {
        if (rootView == null) {
            return null;
        }
        // This test comes before the ViewGroup test because WebView is itself a ViewGroup, so a
        // WebView root is returned rather than searched inside.
        if (rootView instanceof WebView) {
            return (WebView) rootView;
        }
        // ViewStub and VideoView end the search at that node.
        if (rootView instanceof ViewStub) {
            return null;
        }
        if (rootView instanceof VideoView) {
            return null;
        }
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        // Children are searched in index order and depth first, so with two WebViews the one in
        // the earlier subtree is returned.
        for (int childIndex = 0; childIndex < rootViewGroup.getChildCount(); childIndex++) {
            WebView webView = findWebView(rootViewGroup.getChildAt(childIndex));
            if (webView != null) {
                return webView;
            }
        }
        return null;
    }

    public static int parseChromeVersion(@Nullable String browserInfo) {
        if (TextUtils.isEmpty(browserInfo)) {
            return 0;
        }
        // Needs one character before "Chrome/" or "chrome/", followed by digits and dots; "
        // Chrome/120.0.6099.43" splits on "/" and then ".", giving 120.
        Pattern chromeInfo = Pattern.compile("(\\n\\r)*.[C|c]hrome/(([0-9]|\\.)+)");

        int version = 0;

        Matcher matchInfo = chromeInfo.matcher(browserInfo);

        if (matchInfo.find()) {
            String chromeStuff = matchInfo.group(0);
            String[] chromeText = chromeStuff.split("/");
            if (chromeText.length > 1) {
                String versionCode = chromeText[1];
                String[] splitVersions = versionCode.split("\\.");
                // A version with no dot, such as "Chrome/120", leaves the result 0; a major part
                // too large for an int makes parseInt throw.
                if (splitVersions.length > 1) {
                    String majorVersion = splitVersions[0];
                    version = Integer.parseInt(majorVersion);
                }
            }
        }

        return version;
    }

    @NonNull
    public static Set<String> extractUrls(@Nullable String input, @Nullable Pattern pattern) {
        // The HashSet drops duplicate URLs and keeps no order.
        Set<String> result = new HashSet<>();
        if (TextUtils.isEmpty(input) || pattern == null) {
            return result;
        }
        Matcher urlMatcher = pattern.matcher(input);
        while (urlMatcher.find()) {
            try {
                String decodedLine = Html.fromHtml(urlMatcher.group()).toString();
                String[] decodedUrlParts = decodedLine.split("[\"\']");
                // The first piece is added unchecked, so a match that starts with a quote adds an
                // empty string.
                result.add(decodedUrlParts[0]);
                for (int i = 1; i < decodedUrlParts.length; i++) {
                    if (decodedUrlParts[i].length() >= 11 && Character.isLetter(decodedUrlParts[i].charAt(0))) {
                        Matcher urlHtmlMatcher = pattern.matcher(decodedUrlParts[i]);
                        if (urlHtmlMatcher.find()) {
                            result.add(urlHtmlMatcher.group());
                        }
                    }
                }
            } catch (Exception e) {
                // A failure on one match is logged, and the loop moves on to the next match.
                ErrorLogger.log(e);
            }
        }
        return result;
    }

    public static boolean isEmptyJson(@Nullable String json){
        // "{}" and whitespace-padded strings do not count as empty.
        return TextUtils.isEmpty(json) || json.equals("[]") || json.equals("null");
    }
}
