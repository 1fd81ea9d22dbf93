/*
 * Labels rewarded-ad JSON with the fixed "rewarded" type for the base class.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class RewardedJsonAd extends JsonAdData {

    public RewardedJsonAd(@Nullable JSONObject json) {
        super(json, "rewarded");
    }

}
