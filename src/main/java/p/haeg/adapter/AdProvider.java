/*
 * Pulls a Chartboost full-screen ad's cached data map through TagResolver and turns it into either
 * decoded VAST markup or a JSON summary, and getData returns one or the other depending on adType.
 * loadData reads the map once per ad: a non-empty creativeId makes later calls return early until
 * clearData resets every field. When the map has an adm entry that is not a URL, the entry is
 * decoded and marked VAST if it starts with an XML or VAST tag. When there is no adm entry, the ad
 * is treated as JSON, extractLink fills landingPage by regex, and buildJsonData packs the fields.
 */
package p.haeg.adapter;

import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProvider extends AdExtractor<Object> {

    public String vastMarkup;
    public String creativeId;
    public String impressionId;
    public String landingPage;
    public String videoLink;
    public String description;
    public String appName;

    /**
     * Stays MRAID when adm is a URL or decodes to something that does not start with an XML or
     * VAST tag; clearData puts it back to MRAID.
     */
    public AdDataType adType = AdDataType.MRAID;

    public JSONObject jsonData;
    public final AdConfig adNetworkConfig;

    public AdProvider(AdConfig adNetworkConfig) {
        this.adNetworkConfig = adNetworkConfig;
    }

    @Override
    public void release() {
    }

    @Override
    public void loadData(@NonNull WeakReference<Object> objectWeakReference) {
        if (objectWeakReference.get() == null) {
            return;
        }
        // A non-empty creativeId means this object already holds extracted data, so the map is not
        // read again until clearData nulls it.
        if (creativeId != null && !creativeId.isEmpty()) {
            return;
        }

        try {
            // The referent is read again inside the try because a weak reference can be cleared at
            // any time.
            if (objectWeakReference.get() == null) {
                return;
            }

            Ad ad = (Ad) objectWeakReference.get();
            if (ad == null) return;
            TagResult<String> tagResult = getCachedData(AdCidType.CHARTBOOST_FULL_SCREEN_DATA, ad);

            if (tagResult == null) return;

            Map<String, String> data = (Map<String, String>) tagResult.getRawValue();

            if (data == null || data.isEmpty()) {
                return;
            }

            if (data.containsKey("{% adm %}")) {
                String adm = data.get("{% adm %}");
                if (adm != null && !adm.isEmpty()) {
                    // A URL in adm is not decoded, so vastMarkup stays null and adType stays
                    // MRAID, yet the id and text fields below are still filled.
                    if (!URLUtil.isValidUrl(adm)) {
                        String encoding = data.get("{% encoding %}");
                        vastMarkup = ChartboostUtils.INSTANCE.decodeContent(encoding, adm);

                        if (!TextUtils.isEmpty(vastMarkup)) {
                            if (vastMarkup.startsWith("<?xml") || vastMarkup.startsWith("<VAST") || vastMarkup.startsWith("<vast")) {
                                adType = AdDataType.VAST;
                            }
                        }
                    }
                } else {
                    // An adm key whose value is null or empty stops here before any id is set, so
                    // creativeId stays empty and a later loadData call tries again.
                    return;
                }
            } else {
                adType = AdDataType.JSON;
                extractLink(tagResult, ad);
            }

            impressionId = data.get("{% impression_id %}");
            creativeId = data.get("{% crid %}");
            appName = data.get("{% app_name %}");
            videoLink = data.get("{% video_link %}");
            description = data.get("{% description %}");
            if (adType == AdDataType.JSON) {
                buildJsonData();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public final TagResult<String> getCachedData(AdCidType adCidType, Object adObject) {
        RefStringConfigAdNetworksDetails config = adNetworkConfig.getDataConfig();
        return TagResolver.resolve(adCidType, adObject, config.getKey(), config.getMd());
    }

    public final void extractLink(@NonNull TagResult<String> dataTagResult, @NonNull Object adObject) {
        try {
            RefStringConfigAdNetworksDetails linkConfig = adNetworkConfig.getLandingPageConfig();
            // A null or empty data map falls back to the UNCACHEABLE lookup; if that also returns
            // null, landingPage keeps its previous value.
            if (dataTagResult.getRawValue() == null || ((Map<?, ?>) dataTagResult.getRawValue()).isEmpty()) {
                dataTagResult = getCachedData(AdCidType.UNCACHEABLE, adObject);
                if (dataTagResult == null) return;
            }
            Object extractedObject = dataTagResult.extract(adObject, linkConfig.getMd());
            if (extractedObject != null) {
                String extractedString = extractedObject.toString();
                if (extractedString.isEmpty()) return;

                Pattern pattern = Pattern.compile(linkConfig.getReg());
                Matcher matcher = pattern.matcher(extractedString);

                if (matcher.find()) {
                    String match = matcher.group();
                    landingPage = match;
                    // Drops the match's last character and then removes every literal link= text,
                    // so a match of link=abc; becomes abc.
                    landingPage = match.substring(0, match.length() - 1);
                    landingPage = landingPage.replace("link=", "");
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    @NonNull
    public AdType getAdType() {
        // Only a non-empty videoLink makes the ad count as video; the adm content plays no part.
        if (TextUtils.isEmpty(videoLink)) return AdType.UNKNOWN;

        return AdType.VIDEO;
    }

    @Override
    @NonNull
    public String getCreativeId() {
        // Null and empty are both reported as an empty string, so callers never receive null.
        if (TextUtils.isEmpty(creativeId)) return "";

        return creativeId;
    }

    public String getMarkup() {
        return vastMarkup;
    }

    /**
     * Returns the same decoded markup as getMarkup.
     */
    public String getAdText() {
        return vastMarkup;
    }

    @Override
    public void clearData() {
        // adType returns to MRAID and landingPage is cleared.
        adType = AdDataType.MRAID;
        landingPage = null;
        jsonData = null;
        vastMarkup = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    @Override
    public Object getData() {
        // MRAID and VAST ads both yield vastMarkup, which is null for an MRAID ad whose adm was a
        // URL.
        return adType == AdDataType.JSON ? jsonData : vastMarkup;
    }

    public final void buildJsonData() {
        jsonData = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so fields that are still null do
            // not appear in the object.
            jsonData.put("landingPage", landingPage);
            jsonData.put("video_link", videoLink);
            jsonData.put("creativeId", creativeId);
            jsonData.put("impressionId", impressionId);
            jsonData.put("description", description);
            jsonData.put("appName", appName);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public boolean isJsonAd() {
        return adType == AdDataType.JSON;
    }

    public boolean isVastAd() {
        return adType == AdDataType.VAST;
    }
}
