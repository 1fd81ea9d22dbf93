/*
 * Config holder that passes the "banner" key to JsonAdData's constructor.
 */
package p.haeg.adapter;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class BannerAdConfig extends JsonAdData {

    public BannerAdConfig(@Nullable JSONObject jsonObject) {
        super(jsonObject, "banner");
    }
}
