/*
 * Turns a VAST XML document into a VastResponse, then copies its chosen media file, duration and
 * skip offset into fields. preload runs that parsing and downloads the chosen file through
 * FileLoader, reporting to the preload listeners. renderAdComponents then builds the VideoPlayer
 * that getView returns, and callImpBeacon calls each impression URL. Subclasses choose the player
 * features in setVideoFeatures.
 */
package io.display.sdk.ads.supers;

import android.util.Xml;
import android.view.View;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.ads.components.OmController;
import io.display.sdk.ads.components.VideoPlayer;
import io.display.sdk.ads.tools.FileLoader;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkInternalException;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Base for video ads described by a VAST document in the ad data's "markup".
 */
public abstract class VastAd extends AdUnit {

    /**
     * The parts of the VAST document the ad uses.
     */
    public static class VastResponse {
        public CreativeAd creativeAd = new CreativeAd();
        public ArrayList<String> impressions = new ArrayList<>();
    }

    public static class CreativeAd {
        public String title = "";
        /**
         * Whole seconds from the Duration element; stays 0 when the document has none.
         */
        public int duration;
        // seconds before the ad may be skipped; -1 when it may not
        public int skipOffset = -1;
        public ArrayList<JSONObject> mediaFiles = new ArrayList<>();
    }

    public VideoPlayer player;
    public VastResponse vastResponse;
    public JSONObject videoData;
    public String url;
    public int duration;
    public boolean skippable;
    /**
     * Copied from the creative's skipOffset, where -1 means no skip.
     */
    public int showSkipCaseAtSec = -1;

    public VastAd(String placementId, JSONObject data, JSONObject offering) {
        super(placementId, data, offering);
    }

    public abstract void setVideoFeatures();

    /**
     * Parses the VAST document once and picks its first mp4 media file (else its first one) as
     * videoData; videoData stays null when there is none.
     */
    public void parseMediaFile() throws DioSdkInternalException {
        // The parsed response is cached, so later calls reuse it and do not read the markup again.
        if (vastResponse == null) {
            vastResponse = parseVast(data.optString("markup"));
        }
        CreativeAd creative = vastResponse.creativeAd;
        videoData = null;
        for (JSONObject mediaFile : creative.mediaFiles) {
            // && binds tighter than ||, so the first file is taken, and a later one replaces it
            // only when it is mp4 and the held one is not. For types webm, mp4, mp4, the second
            // file wins.
            if (videoData == null || "video/mp4".equals(mediaFile.optString("type"))
                    && !"video/mp4".equals(videoData.optString("type"))) {
                videoData = mediaFile;
            }
        }
        // url is left unchanged when no media file was found; preload checks videoData instead.
        if (videoData != null) {
            url = videoData.optString("url");
        }
        duration = creative.duration;
        // Any offset of 0 or more makes the ad skippable, including 0.
        skippable = creative.skipOffset > -1;
        showSkipCaseAtSec = creative.skipOffset;
    }

    public static VastResponse parseVast(String markup) throws DioSdkInternalException {
        VastResponse response = new VastResponse();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(markup));
            JSONObject mediaFile = null;
            String skipOffset = null;
            // Only start tags are handled; nextText moves the parser past the element's text and
            // end tag, so the loop's next call continues after it.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                switch (parser.getName()) {
                    case "Linear":
                        // Only the last Linear element's skipoffset is kept.
                        skipOffset = parser.getAttributeValue(null, "skipoffset");
                        break;
                    case "MediaFile":
                        mediaFile = new JSONObject();
                        mediaFile.put("type", parser.getAttributeValue(null, "type"));
                        mediaFile.put("width", parser.getAttributeValue(null, "width"));
                        mediaFile.put("height", parser.getAttributeValue(null, "height"));
                        mediaFile.put("url", parser.nextText().trim());
                        response.creativeAd.mediaFiles.add(mediaFile);
                        break;
                    case "AdTitle":
                        response.creativeAd.title = parser.nextText().trim();
                        break;
                    case "Duration":
                        response.creativeAd.duration = seconds(parser.nextText());
                        break;
                    case "Impression":
                        response.impressions.add(parser.nextText().trim());
                        break;
                }
            }
            // Converted after the loop because Duration may come after Linear. A percent offset
            // uses the parsed duration: "25%" of 30 s gives 7.5, truncated to 7. Any other form
            // goes through seconds, and a missing attribute gives -1.
            if (skipOffset != null && skipOffset.trim().endsWith("%")) {
                String percent = skipOffset.trim();
                response.creativeAd.skipOffset = (int) (response.creativeAd.duration
                        * Double.parseDouble(percent.substring(0, percent.length() - 1)) / 100);
            } else {
                response.creativeAd.skipOffset = seconds(skipOffset);
            }
        } catch (Exception e) {
            throw new DioSdkInternalException("VAST parsing failed: " + e.getMessage());
        }
        return response;
    }

    /**
     * "HH:MM:SS(.mmm)" in whole seconds; -1 for none.
     */
    public static int seconds(String time) {
        // For example, "00:01:30.500" gives 0, then 0*60+1 = 1, then 1*60+30 = 90. Each part is
        // truncated toward zero, and a non-numeric part throws NumberFormatException.
        if (time == null || time.trim().isEmpty()) return -1;
        String[] parts = time.trim().split(":");
        int total = 0;
        for (String part : parts) {
            total = total * 60 + (int) Double.parseDouble(part);
        }
        return total;
    }

    /**
     * Parses the media file and downloads it; preload listeners hear the result.
     */
    @Override
    public void preload() throws DioSdkInternalException {
        parseMediaFile();
        // With no media file, the preload listeners hear an error and nothing is downloaded.
        if (videoData == null) {
            for (OnPreloadListener l : new ArrayList<>(preloadListeners)) {
                l.onError();
            }
            return;
        }
        FileLoader loader = new FileLoader(url);
        // FileLoader delivers these callbacks on the main thread; the listener list is copied
        // before notifying.
        loader.onLoaded(new FileLoader.OnLoadedListener() {
            @Override
            public void onLoaded() {
                broadcastPreloadSuccess();
            }

            @Override
            public void onLoadError() {
                for (OnPreloadListener l : new ArrayList<>(preloadListeners)) {
                    l.onError();
                }
            }
        });
        loader.exec();
    }

    /**
     * Builds the player in the ad's context and applies the ad's video features.
     */
    public void renderAdComponents() throws DioSdkInternalException {
        // Both the context reference and its target must be present; otherwise no player is made.
        if (context == null || context.get() == null) {
            throw new DioSdkInternalException("No context to render the video ad in");
        }
        player = new VideoPlayer(context.get());
        // banners set their features once the video file is attached
        if (!isBanner) {
            setVideoFeatures();
        }
    }

    public void triggerOmLoadedEvent() {
        OmController.getInstance().loaded(omAdSession);
    }

    public View getView() throws AdViewException {
        // Throws until renderAdComponents has built the player.
        if (player == null) {
            throw new AdViewException();
        }
        return player.layout;
    }

    @Override
    public void callImpBeacon() {
        // A null vastResponse means nothing has been parsed, so there are no impression URLs to
        // call.
        if (vastResponse == null) return;
        for (String impression : vastResponse.impressions) {
            if (impression.length() > 0) AdUnit.callBeacon(impression);
        }
    }
}
