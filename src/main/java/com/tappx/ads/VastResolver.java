/*
 * Turns a VAST XML response into an Ad, following wrapper redirects by fetching and parsing the
 * referenced XML recursively. parseAd takes the first usable entry that yields an ad with media
 * files and otherwise tries the entry as a wrapper; resolveWrapper fetches the redirect, parses it
 * with the error trackers of every level so far, then layers the wrapper's metadata, extensions,
 * definition, media choice and error trackers onto the inner ad. retryCount is shared by all
 * fetches through one instance and caps the total number of wrapper requests. Failures are
 * reported to the tracking URLs gathered so far with a VAST error code.
 */
package com.tappx.ads;

import android.content.Context;
import android.content.res.Configuration;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VastResolver extends BaseParser {

    public final VideoCreativeSelector creativeSelector;
    /**
     * Counts wrapper fetches made by this instance, successful or not; nothing here resets it, so
     * the limit covers every parseAd call on the same object.
     */
    public int retryCount;
    public int maxRetries = 5;

    public VastResolver(Context context, AdSettings adSettings, VideoCreativeSelector creativeSelector) {
        super(context, adSettings);
        this.creativeSelector = creativeSelector;
    }

    /**
     * extras holds error tracking URLs gathered from enclosing wrappers; an XML parse failure is
     * reported to them and gives null.
     */
    public Ad parseAd(String raw, List extras) {
        XmlParser parser = new XmlParser();
        try {
            parser.parse(raw);
        } catch (Exception e) {
            Logger.log("Parse failed", e);
            TrackingSender.send(extras, ErrorCode.XML_PARSING_ERROR, null, null, context);
            return null;
        }

        List ads = parser.getAds();
        // An empty ad list with an error URL ends here after reporting; an empty list without one
        // runs through the loop and also returns null, without a report.
        if (handleEmpty(ads, parser, context)) {
            return null;
        }

        boolean hasEmpty = false;
        for (AdEntry entry : (List<AdEntry>) ads) {
            if (!isUsable(entry.getType())) {
                continue;
            }

            Ad ad = creativeSelector.createCreativeFromResponse(extras, entry);
            // An ad without media files is not returned and the loop moves on; if no later entry
            // succeeds, one parsing error is reported at the end.
            if (ad != null && ad.getMediaFiles().isEmpty()) {
                hasEmpty = true;
                continue;
            }
            if (ad != null) {
                return ad;
            }
            // Reached only when the selector gave null, so the entry is tried as a wrapper.
            ad = resolveWrapper(extras, entry);
            if (ad != null) {
                return ad;
            }
        }

        if (hasEmpty) {
            TrackingSender.send(extras, ErrorCode.XML_PARSING_ERROR, null, null, context);
        }

        return null;
    }

    private Ad resolveWrapper(List extras, AdEntry entry) {
        AdDefinition def = entry.getDefinition();
        if (def == null) {
            return null;
        }

        // Copying first leaves the caller's list untouched; an error at any depth then goes to
        // this wrapper's trackers and to those of every wrapper above it.
        List mergedExtras = new ArrayList(extras);
        mergedExtras.addAll(def.getExtras());

        String xml = resolveRedirect(def, mergedExtras);
        if (xml == null) {
            return null;
        }

        // The inner document may itself be a wrapper; depth is bounded only through retryCount,
        // shared by all levels.
        Ad ad = parseAd(xml, mergedExtras);
        if (ad == null) {
            return null;
        }

        ad.setMetadata(def.getMetadata());

        for (AdExtension ext : (List<AdExtension>) def.getExtensions()) {
            applyExtension(ext, ad);
        }
        applyDefinition(def, ad);

        List creatives = def.getCreatives();
        // Without orientation-specific media on the inner ad, the wrapper's creatives supply
        // landscape and portrait choices; otherwise each creative whose isValid is false adds its
        // URL to both orientation trackers, and the last such creative's tag is the one left on
        // each.
        if (!ad.hasOrientationMedia()) {
            MediaFile landscape = pickOrientation(creatives, Orientation.LANDSCAPE);
            MediaFile portrait = pickOrientation(creatives, Orientation.PORTRAIT);
            ad.setMediaFiles(landscape, portrait);
        } else {
            Tracker landscapeTracker = ad.getTracker(Configuration.ORIENTATION_LANDSCAPE);
            Tracker portraitTracker = ad.getTracker(Configuration.ORIENTATION_PORTRAIT);
            if (landscapeTracker != null && portraitTracker != null) {
                for (Creative creative : (List<Creative>) creatives) {
                    if (!creative.isValid()) {
                        landscapeTracker.addUrl(creative.getUrl());
                        landscapeTracker.setTag(creative.getTag());
                        portraitTracker.addUrl(creative.getUrl());
                        portraitTracker.setTag(creative.getTag());
                    }
                }
            }
        }

        // Wrapper-level error trackers are built only when the inner ad has none.
        if (ad.getErrorTrackers().isEmpty()) {
            ad.setErrorTrackers(createErrorTrackers(creatives));
        }

        return ad;
    }

    public final String resolveRedirect(AdDefinition def, List extras) {
        String redirect = def.getRedirectUrl();
        if (redirect == null) {
            return null;
        }
        String result;
        try {
            result = fetchUrl(redirect);
        } catch (Exception e) {
            Logger.log("Invalid redirect", e);
            // The timeout report is skipped when there are no trackers to send to; a null from
            // fetchUrl after the limit is reached returns null with no report.
            if (!extras.isEmpty()) {
                TrackingSender.send(extras, ErrorCode.WRAPPER_TIMEOUT, null, null, context);
            }
            result = null;
        }
        return result;
    }

    public final String fetchUrl(String url) throws IOException {
        // With the default of 5, the sixth fetch through this instance returns null without a
        // request; the counter rises before connecting, so failed fetches count too.
        if (retryCount >= maxRetries) {
            return null;
        }

        retryCount++;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
            urlConnection = HttpClient.openConnection(url);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            return StreamReader.read(inputStream);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public final boolean handleEmpty(List ads, XmlParser parser, Context context) {
        if (ads.isEmpty() && parser.getErrorUrl() != null) {
            // NO_AD_AFTER_WRAPPER applies once this instance has made any wrapper fetch,
            // UNDEFINED_ERROR otherwise; the report goes to the parser's error URL, not to the
            // gathered extras.
            ErrorCode error = retryCount > 0 ? ErrorCode.NO_AD_AFTER_WRAPPER : ErrorCode.UNDEFINED_ERROR;
            TrackingSender.send(Collections.singletonList(parser.getErrorUrl()), error, null, null, context);
            return true;
        }
        return false;
    }
    
    public void setMaxRetries(int max) {
        // Negative values are ignored; 0 stops all wrapper fetching.
        if (max < 0) {
            return;
        }
        maxRetries = max;
    }
}
