package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationResponseUtils {

    /**
     * Extracts the bidding winner name from the AdMob response extras
     * <p>
     * This method examines the bid response to determine which buyer (bidding network)
     * won the auction. It looks through the bidding data array for a "won" status
     * and extracts the winning buyer's network ID.
     *
     * @param extras       Response extras containing bidding information from AdMob
     * @param className    Full class name of the mediation adapter (used to detect AdMob)
     * @param networkAd    MediatorExtraData object to store the extracted bidding info
     */
    public static void parseBiddingWinner(@NonNull Object extras, @NonNull MediatorExtraData networkAd, @NonNull String className) {
        // Early return if extras is null
        if (extras == null) {
            return;
        }

        // Only process for AdMob mediation - check if class name contains "admobadapter"
        if (!className.toLowerCase(Locale.US).contains("admobadapter")) {
            return;
        }

        try {
            // Extract the results from the extras using tag resolver
            TagResult<String> tagResult = TagResolver.resolve(null, extras, "external_label", 5);
            if (tagResult == null || tagResult.getValue() == null) {
                return;
            }

            // Parse the JSON response to extract bidding data
            JSONObject response = new JSONObject(tagResult.getValue());
            if (!response.has("bidding_data")) {
                return;
            }

            // Extract the bidding data array from the response
            JSONArray biddingData = response.getJSONArray("bidding_data");

            // Iterate through each bidder result to find the winner
            for (int i = 0; i < biddingData.length(); i++) {
                JSONObject each = biddingData.getJSONObject(i);

                // Check if this bidder won the auction
                if (each.optString("external_label", "").equalsIgnoreCase("won")) {
                    // Extract the winning buyer's network ID and store it
                    networkAd.setBuyerNetworkId(each.optString("buyer_network_id"));
                    break; // Only the first winner is taken
                }
            }
        } catch (JSONException e) {
            // Print the error and continue without bidding info
            e.printStackTrace();
        }
    }

    /**
     * Sets mediation credentials on the provided network ad data.
     * <p>
     * This method extracts mediation credentials from the response info
     * and sets them on the provided network ad object.
     *
     * @param responseInfo The response info from the mediation response
     * @param networkAd    The network ad to set credentials on
     */
    public static void setMediationCredentials(@Nullable ResponseInfo responseInfo, @NonNull MediatorExtraData networkAd) {
        // Returns with nothing set when there is no response info or adapter list.
        if (responseInfo == null || responseInfo.getAdapterResponses() == null) {
            return;
        }

        String adapterName = responseInfo.getMediationAdapterClassName();
        for (AdapterResponseInfo adapterResponse : responseInfo.getAdapterResponses()) {
            // Credentials are taken only from the adapter that served the ad, and only the first
            // adapter with a matching name is used.
            if (adapterResponse.getAdapterClassName().equals(adapterName)) {
                networkAd.setCredentials(adapterResponse.getCredentials());
                break;
            }
        }
    }
}
