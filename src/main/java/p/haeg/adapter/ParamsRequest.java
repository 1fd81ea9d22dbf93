package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Posts one ad's params (its context) to the params endpoint built from remote config. The
 * request can be sent again.
 */
public class ParamsRequest extends AdRequest2<GeoEdgeConfig> {

    public ParamsRequest(@NonNull AdContext owner, @Nullable Class<GeoEdgeConfig> responseType, @Nullable StatusCallback<GeoEdgeConfig> callback) {
        super(owner, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<GeoEdgeConfig> createRequest() {
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.adservice.example/api/") + AHConfig.INSTANCE.getConfig().getString("paramsEndpoint", "params"),
                RequestDefaults.getDefaultHeaders(),
                new HttpCallback<GeoEdgeConfig>() {
                    @Override
                    public void onSuccess(String rawResponse, String url, @Nullable GeoEdgeConfig response) {
                        if (callback != null) {
                            callback.onResult(AdResult2.SUCCESS, url, response);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        if (callback != null) {
                            callback.onResult(AdResult2.FAILURE, null, null);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<GeoEdgeConfig> getResponseType() {
        return GeoEdgeConfig.class;
    }

    @Override
    public boolean isReusable() {
        return true;
    }
}
