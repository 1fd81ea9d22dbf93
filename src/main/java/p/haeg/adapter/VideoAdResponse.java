/*
 * Extracts the AppLovin ad response JSON behind an ad object and records whether it carries a
 * video. loadData resolves an AppLovinAdBase, directly or through AdObjectFactory, and finds the
 * response JSON with the configured keys. It optionally checks the zone key against
 * requiredSource, then scans the "ads" array for the ad id, html, xml and video fields. A remote
 * video URL, or one TagResolver finds for a local file, is written into the first ad as
 * "video_real_url". That ad then becomes the object getData returns. clearData resets the parsed
 * fields so the next loadData parses again.
 */
package p.haeg.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.impl.sdk.AppLovinAdBase;
import com.google.ads.mediation.applovin.AppLovinMediationAdapter;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdResponse extends AdExtractor<Object> {

    public final AdNetworkConfig3 adRequest;
    public final AdSdk adSdk;
    public final AdFormat adFormat;
    public final String requiredSource;
    public final AdCidType videoKey;
    public final AdCidType htmlKey;
    public final AdCidType adResponseKey;

    /**
     * Set only by loadData and not reset by clearData, so getAdType keeps its last answer until a
     * later parse reaches the reset.
     */
    public boolean hasVideo;

    public JSONObject videoAd;
    public JSONObject adResponse;

    public String adId;
    public String html;
    public String xml;

    public VideoAdResponse(AdNetworkConfig3 adRequest, AdSdk adSdk, AdFormat adFormat, AdCidType adResponseKey, AdCidType htmlKey, AdCidType videoKey, String requiredSource) {
        this.adRequest = adRequest;
        this.adSdk = adSdk;
        this.adFormat = adFormat;
        this.adResponseKey = adResponseKey;
        this.htmlKey = htmlKey;
        this.videoKey = videoKey;
        this.hasVideo = false;
        this.requiredSource = requiredSource;
    }

    @NonNull
    @Override
    public AdType getAdType() {
        return hasVideo ? AdType.VIDEO : AdType.UNKNOWN;
    }

    public String getAdId() {
        return adId;
    }

    public String getHtml() {
        return html;
    }

    @Nullable
    public String getXml() {
        return xml;
    }

    public boolean hasXmlContent(){
        return !TextUtils.isEmpty(getXml());
    }

    @Override
    public void clearData() {
        // Nulling adResponse is what lets the next loadData call parse again.
        adResponse = null;
        videoAd = null;
        adId = null;
        html = null;
        xml = null;
    }

    @Nullable
    @Override
    public Object getData() {
        return videoAd;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void loadData(@NonNull WeakReference<Object> adObject) {
        // Parsing happens once. Later calls do nothing until clearData() resets adResponse, and
        // refresh() does not do that.
        if (adResponse != null) {
            return;
        }
        // Without the AppLovin base class nothing is parsed, and the instanceof checks below are
        // never reached.
        if (!ClassChecker.isClassAvailable("com.applovin.impl.sdk.AppLovinAdBase")) {
            return;
        }
        Object finalValue = adObject.get();

        // When the object is not an AppLovinAdBase, one is searched for inside it using the raw
        // config's md value; if none is found, the original object is used.
        if (!(adObject.get() instanceof AppLovinAdBase)) {
            AppLovinAdBase ad = AdObjectFactory.findObject(adResponseKey, AppLovinAdBase.class, adObject.get(), adRequest.getRawConfig().getActualMd(adSdk, adFormat));
            if (ad != null) {
                finalValue = ad;
            }
        }

        // The response JSON is looked up with the core config's me, keys and md values; no JSON
        // means nothing is stored.
        JSONObject adRes = AppLovinJsonLoader.findJsonObject(htmlKey, finalValue, adRequest.getCoreConfig().getMe(), adRequest.getCoreConfig().getKeys(), adRequest.getCoreConfig().getActualMd(adSdk, adFormat));
        if (adRes == null) {
            return;
        }

        // An AppLovinMediationAdapter skips the zone check; for any other object a non-empty
        // requiredSource must equal the zone key, ignoring case, or nothing is stored.
        if (ClassChecker.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter") ? (!(adObject.get() instanceof AppLovinMediationAdapter)) : true) {
            if (!TextUtils.isEmpty(requiredSource)) {
                String source = AppLovinJsonParser.INSTANCE.buildZoneKey(adRes);
                if (!source.equalsIgnoreCase(requiredSource)) {
                    return;
                }
            }
        }

        hasVideo = false;

        // adResponse is stored before parsing, so even if parsing throws, later loadData calls
        // return early.
        this.adResponse = adRes;
        JSONArray ads = null;
        try {
            ads = this.adResponse.getJSONArray("ads");
            String video = null;
            // adId, html and xml are overwritten for each ad and end with the last ad's values,
            // while video_real_url always goes on the first ad; with two ads, the fields come from
            // ads[1] and the URL lands on ads[0].
            for (int j = 0; j < ads.length(); j++) {
                JSONObject ad = ads.getJSONObject(j);
                this.adId = ad.optString("ad_id");
                this.html = ad.optString("html");
                this.xml = ad.optString("xml");
                video = ad.optString("video");
                if (!TextUtils.isEmpty(video) && !video.startsWith("file")) {
                    this.adResponse.optJSONArray("ads").getJSONObject(0).put("video_real_url", video);
                    // An ad carrying xml never counts as video here.
                    hasVideo = TextUtils.isEmpty(xml);
                    videoAd = adResponse.optJSONArray("ads").getJSONObject(0);
                    // Clearing video means the fallback below runs only when the last ad's video
                    // is a local "file" path.
                    video = null;
                }
            }
            if (adResponse != null && TextUtils.isEmpty(xml)) {
                if (!TextUtils.isEmpty(video)) {
                    String[] tokens = video.split("/");
                    int separatorIndex = tokens[tokens.length - 1].indexOf("_");
                    String fileSuffix = separatorIndex != -1 ? tokens[tokens.length - 1].substring(separatorIndex + 1) : "mp4";
                    TagResult<String> extractedVideoUrl = TagResolver.resolve(videoKey, finalValue, fileSuffix, 8);
                    // Only a resolved value starting with "http" is accepted as the real video
                    // URL.
                    if (extractedVideoUrl != null && extractedVideoUrl.getValue() != null && extractedVideoUrl.getValue().startsWith("http")) {
                        this.adResponse.optJSONArray("ads").getJSONObject(0).put("video_real_url", extractedVideoUrl.getValue());
                        hasVideo = true;
                        videoAd = adResponse.optJSONArray("ads").getJSONObject(0);
                    }
                }
            }
        } catch (JSONException | NullPointerException e) {
            // Fields already set before the exception stay set, and hasVideo keeps whatever value
            // it reached.
            e.printStackTrace();
        }
    }

    public boolean hasVideo() {
        return hasVideo;
    }
}
