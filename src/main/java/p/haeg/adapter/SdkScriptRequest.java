/*
 * Builds a GET to a URL joined from "https:", the apiUrl value, the wrapperEndpoint value and
 * "/android". On success it passes SUCCESS and the raw text on. On failure it logs the failure
 * under its key and then passes FAILURE with the code and message. getResponseType answers null
 * whatever type the constructor received, and isReusable is always true.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fetches the wrapper script the engine injects into ad web views. It stays reusable after init.
 */
public class SdkScriptRequest extends RemoteConfigRequest<Object> {
    public SdkScriptRequest(@NonNull AdContext configKey, @Nullable Class<Object> responseType,
                            @Nullable StatusCallback<Object> callback) {
        super(configKey, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<Object> createRequest() {
        // Both config values are read at each createRequest. apiUrl must begin with "//" because
        // only the scheme is added, and end with "/" because the endpoint follows it directly.
        return new HttpRequest<>(
                HttpMethod.GET,
                "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.config-host.example/api/") +
                        AHConfig.INSTANCE.getConfig().getString("wrapperEndpoint", "wrapper") + "/android",
                new HttpCallback<Object>() {

                    @Override
                    public void onSuccess(@NonNull String rawResponse, @NonNull String url, @Nullable Object parsedResponse) {
                        if (getCallback() != null) {
                            getCallback().onResult(AdResult2.SUCCESS, rawResponse, parsedResponse);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        logConfigFailure("Wrapper Script", "ge_sdk_w_exist", code, message);
                        if (getCallback() != null) {
                            getCallback().onResult(AdResult2.FAILURE, "\nError Code: " + code + ", message: " + message, null);
                        }
                    }
                }
        );
    }

    @Nullable
    @Override
    public Class<Object> getResponseType() {
        return null;
    }

    @Override
    public boolean isReusable() {
        return true;
    }
}
