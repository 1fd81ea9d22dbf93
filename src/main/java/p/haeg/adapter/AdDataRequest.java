/*
 * Sends one ad's data by POST: createRequest builds the URL from remote config, picks the C4 or ad
 * data endpoint, and passes success or failure on to the status callback.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Posts one ad's data to the ad data endpoint built from remote config: as a block (C4) or a
 * report. Whether it is also kept as the ad unit's sample is the caller's to act on.
 */
public class AdDataRequest extends AdRequest<GeoEdgeConfig> {

    public final boolean isC4;
    public final boolean reusable;

    public AdDataRequest(boolean isC4, boolean saveSample, boolean reusable, @NonNull AdContext owner,
                         @Nullable Class<GeoEdgeConfig> responseType, @Nullable StatusCallback<GeoEdgeConfig> callback) {
        super(owner, responseType, callback);
        this.isC4 = isC4;
        this.reusable = reusable;
    }

    @NonNull
    @Override
    public HttpRequest<GeoEdgeConfig> createRequest() {
        // The URL is "https:" plus the configured apiUrl plus the endpoint name, so apiUrl must
        // start with "//" for the result to be well formed.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.adservice.example/api/")
                        + endpoint(),
                RequestDefaults.getDefaultHeaders(),
                new HttpCallback<GeoEdgeConfig>() {
                    @Override
                    public void onSuccess(String rawResponse, String url, @Nullable GeoEdgeConfig response) {
                        // The callback may have been dropped by clear, in which case the result is
                        // discarded.
                        if (callback != null) {
                            callback.onResult(AdResult2.SUCCESS, url, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        // A failure passes no URL or response; the HTTP code and message are not
                        // forwarded.
                        if (callback != null) {
                            callback.onResult(AdResult2.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    /** The endpoint name appended to the API URL. */
    protected String endpoint() {
        // The config keys c4Endpoint and adDataEndpoint override the defaults "c4" and "addata".
        return AHConfig.INSTANCE.getConfig().getString(isC4 ? "c4Endpoint" : "adDataEndpoint", isC4 ? "c4" : "addata");
    }

    @Nullable
    @Override
    public Class<GeoEdgeConfig> getResponseType() {
        // Always GeoEdgeConfig, whatever responseType the constructor received.
        return GeoEdgeConfig.class;
    }

    @Override
    public boolean isReusable() {
        return reusable;
    }
}
