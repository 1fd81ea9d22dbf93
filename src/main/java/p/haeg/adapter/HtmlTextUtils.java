package p.haeg.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HtmlTextUtils {

    /**
     * Adds every match of the shared pattern to out. A null pattern or a null input throws a
     * NullPointerException, which is swallowed, so out keeps whatever matches were added before.
     */
    public static void extractUrls(String input, Set<String> out) {
        try {
            Matcher matcher = AdapterManager.getInstance().getSplPattern().matcher(input);
            while (matcher.find()) {
                out.add(matcher.group());
            }
        } catch (NullPointerException ignored) {
        }
    }
    public static String decodeResponse(@Nullable String input) {
        String parsedResponse = parseResponse(input);
        return parsedResponse == null ? null : unescapeXml(parsedResponse);
    }

    /**
     * Returns the CDATA body of the ad. If a marker is missing, the text is passed through
     * trimmed.
     */
    @Nullable
    public static String extractAdContent(@NonNull String response, boolean isResponse) {
        // Only response input is narrowed to the tns:Ad body first. Other input is searched for
        // CDATA as it is.
        String adContentResult = isResponse ? substringBetween(response, "<tns:Ad>", "</tns:Ad>") : response;
        // The close marker searched for is the escaped "]]&gt;". When the body ends in a literal
        // "]]>", no close is found and the rest is kept, so those three characters are cut below.
        String cdataResult = substringBetween(adContentResult, "<![CDATA[", "]]&gt;");
        if (cdataResult.endsWith("]]>")) {
            return cdataResult.substring(0, cdataResult.length() - 3);
        }
        return cdataResult;
    }

    /**
     * Markers are stripped only when the trimmed text starts with open. For example, ("<a>x</a>y",
     * "<a>", "</a>") gives "x", and ("y<a>x", ...) gives "y<a>x".
     */
    @NonNull
    public static String substringBetween(@NonNull String text, @NonNull String open, @NonNull String close) {
        String trimmed = text.trim();
        // Without a closing marker, the text after the opening marker is returned
        if (trimmed.length() > 0 && trimmed.startsWith(open)) {
            trimmed = trimmed.substring(open.length());
            int closeIndex = trimmed.indexOf(close);
            if (closeIndex != -1 && closeIndex <= trimmed.length()) {
                trimmed = trimmed.substring(0, closeIndex);
            }
        }
        return trimmed;
    }

    public static String parseResponse(@Nullable String ads) {
        if (TextUtils.isEmpty(ads)) {
            return ads;
        }
        // The prefix test is on the untrimmed input, so leading whitespace makes a response count
        // as plain content.
        boolean isResponse = ads.startsWith("<tns:Response");
        String adContent = extractAdContent(ads, isResponse);
        if (isResponse) {
            // Html.fromHtml decodes entities and drops tags in the extracted response body.
            adContent = Html.fromHtml(adContent).toString();
        }
        // Content that still does not start with "<" is taken as escaped and unescaped once more.
        if (!adContent.startsWith("<")) {
            adContent = unescapeXml(adContent);
        }
        return adContent;
    }

    public static String unescapeXml(String escaped) {
        // "&amp;" is replaced after "&lt;" and "&gt;", so "&amp;lt;" decodes one level to "&lt;".
        return escaped.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").replace("&quot;", "\"").replace("&apos;", "'");
    }

    public static String unescapeHtmlEntities(String escaped) {
        // Here "&amp;" is replaced before "&gt;", so "&amp;gt;" becomes ">", not "&gt;".
        return escaped.replace("&lt;", "<").replace("&amp;", "&").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'");
    }

    /**
     * Extracts URLs from an XML string. Handles both plain XML and responses
     * that contain nested content within <tns:Ad> tags.
     * @param adXml The XML string to parse. Can be empty or null.
     * @return A set of extracted URLs, or an empty set if no URLs are found.
     * @throws XmlPullParserException If there's an error parsing the XML.
     * @throws IOException If there's an error reading the XML input.
     */
    @NonNull
    public static Set<String> extractUrlsFromXml(@Nullable String adXml) throws XmlPullParserException, IOException {
        Set<String> resources = new HashSet<>();
        if (TextUtils.isEmpty(adXml)) {
            return resources;
        }

        String xmlToParse = adXml;
        // Only input holding a tns:Ad tag goes through parseResponse. Plain XML is parsed as
        // given.
        if (adXml.indexOf("<tns:Ad>") > -1) {
            String parsedResponse = parseResponse(adXml);
            xmlToParse = parsedResponse;
        }

        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        xmlPullParserFactory.setNamespaceAware(true);

        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlToParse));
        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.TEXT) {
                String text = xmlPullParser.getText();
                if (text != null && !text.trim().isEmpty()) {
                    String trimmedText = text.trim();
                    // A text node that is a whole URL is added as is. Otherwise embedded matches
                    // are collected, decoding entities first when the text holds "&".
                    if (URLUtil.isValidUrl((trimmedText))) {
                        resources.add(trimmedText);
                    }
                    else{
                        if(trimmedText.contains("&")){
                            String html = Html.fromHtml(trimmedText).toString();
                            extractUrls(html,resources);
                        }
                        else{
                            extractUrls(trimmedText,resources);
                        }
                    }
                }
            }
            // A failure while advancing ends the loop and returns the URLs found so far. Failures
            // in setInput or getEventType still propagate.
            try {
                eventType = xmlPullParser.next();
            } catch (Exception e) {
                ErrorLogger.log(e);
                eventType = XmlPullParser.END_DOCUMENT; // Safe exit
            }
        }
        return resources;
    }
}
