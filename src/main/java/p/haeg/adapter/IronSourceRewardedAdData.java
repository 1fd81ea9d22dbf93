/*
 * Extracts creative details for an ironSource rewarded ad from a stored bid response. loadData
 * resolves a tag file named from the config key and placement id and parses it as JSON. It then
 * URL-decodes the "adMarkup" string, replaces it with the parsed object, and reads the first bid's
 * creative id and video source. Results stay in bidResponse, creativeId and hasVideo until
 * clearData resets them. refresh swaps in the current IronSourceConfig from AdapterManager.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IronSourceRewardedAdData extends AdExtractor<Object> {

    public JSONObject bidResponse;
    public String creativeId = null;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final String placementId;
    public boolean hasVideo = false;
    public IronSourceConfig networkHelper;

    public IronSourceRewardedAdData(IronSourceConfig networkHelper, AdSdk sdk, AdFormat adFormat, String placementId) {
        this.networkHelper = networkHelper;
        this.sdk = sdk;
        this.adFormat = adFormat;
        this.placementId = placementId;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @NonNull
    @Override
    public AdType getAdType() {
        // VIDEO only after parseVideoSource has found a video source; otherwise UNKNOWN.
        return hasVideo ? AdType.VIDEO : AdType.UNKNOWN;
    }

    @Override
    public void loadData(@NonNull WeakReference<Object> contextRef) {
        String CREATIVE_ID = "creativeId";
        // Extracts only once; clearData() clears bidResponse to allow another pass.
        if (bidResponse != null) return;

        // The config key is a format pattern; for example, the key "%s_bid" with placement "p1"
        // gives "p1_bid".
        String fileName = String.format(networkHelper.getTagConfig().getKey(), placementId);
        TagResult<String> tagResult = TagResolver.resolve(AdCidType.IRONSOURCE_REWARDED_CID, contextRef.get(), fileName, networkHelper.getTagConfig().getActualMd(sdk, adFormat));
        if (tagResult != null) {
            try {
                // bidResponse is assigned before the markup is decoded, so a later parse error
                // still leaves it non-null, and further loadData calls return early until
                // clearData runs.
                bidResponse = new JSONObject(tagResult.getValue());
                String adm = bidResponse.optString("adMarkup", "");
                // The markup arrives URL-encoded; for example "%7B" decodes to "{" before the text
                // is parsed as JSON.
                adm = URLDecoder.decode(adm, "utf-8");
                bidResponse.put("adMarkup", new JSONObject(adm));
                // Expects adMarkup.seatbid as an object holding a "bid" array; if either key is
                // missing, creativeId stays null.
                if (bidResponse.getJSONObject("adMarkup").has("seatbid") && bidResponse.getJSONObject("adMarkup").getJSONObject("seatbid").has("bid")) {
                    JSONArray bidArray = bidResponse.getJSONObject("adMarkup").getJSONObject("seatbid").getJSONArray("bid");
                    if (bidArray.length() > 0) {
                        JSONObject firstBid = bidArray.getJSONObject(0);
                        // Prefers "creativeId" and falls back to "crid"; if neither key exists,
                        // optString returns "".
                        creativeId = firstBid.optString(firstBid.has(CREATIVE_ID) ? CREATIVE_ID : "crid");
                        parseVideoSource(firstBid);
                    }
                }
            } catch (JSONException | UnsupportedEncodingException e) {
                // Errors are logged and swallowed, and creativeId and hasVideo keep whatever was
                // set before the failure.
                ErrorLogger.log(e);
            }
        }
    }

    public final void parseVideoSource(JSONObject bid) {
        try {
            // Throws when ext, videoData or videoSource is missing, and the catch below logs it
            // with hasVideo unchanged.
            JSONObject videoSource = bid.getJSONObject("ext").getJSONObject("videoData").getJSONObject("videoSource");
            // Any non-empty string or any non-string value under videoSource counts as video.
            // hasVideo is only ever set to true here; clearData() resets it.
            for (Iterator<String> sourceIter = videoSource.keys(); sourceIter.hasNext(); ) {
                Object value = videoSource.get(sourceIter.next());
                if (value instanceof String) {
                    String url = (String) value;
                    if (!url.isEmpty()) {
                        hasVideo = true;
                    }
                } else {
                    hasVideo = true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void clearData() {
        bidResponse = null;
        creativeId = null;
        hasVideo = false;
    }

    @Override
    public Object getData() {
        return bidResponse;
    }

    /**
     * The bid response as text; empty until one has been read.
     */
    public String getAdData() {
        return bidResponse != null ? bidResponse.toString() : "";
    }

    @Override
    public void refresh() {
        refreshNetworkHelper();
    }

    public final void refreshNetworkHelper() {
        // The next loadData takes its tag key and metadata from this replacement helper.
        networkHelper = (IronSourceConfig) AdapterManager.getInstance().getAdapterObject(AdSdk.IRONSOURCE, AdFormat.REWARDED);
    }
}
