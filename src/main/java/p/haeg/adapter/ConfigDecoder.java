/*
 * Builds the GET request for one publisher's block list and passes success or failure to the
 * status callback when one is set.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Fetches the block list config of the publisher whose key it is given. Like the SDK config
 * request it stays reusable after init.
 */
public class ConfigDecoder extends RemoteConfigRequest<Object> {
    @NonNull
    private final String sessionKey;

    public ConfigDecoder(@NonNull String sessionKey, @NonNull AdContext configKey, @Nullable Class<Object> responseType,
                         @Nullable StatusCallback<Object> callback) {
        super(configKey, responseType, callback);
        this.sessionKey = sessionKey;
    }

    @NonNull
    @Override
    public HttpRequest<Object> createRequest() {
        // Only "https:" is prepended, so the apiUrl setting must supply the slashes and host, as
        // its default does; the endpoint and then "/" plus the session key follow it.
        return new HttpRequest<>(
                HttpMethod.GET,
                "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.config-host.example/api/") +
                        AHConfig.INSTANCE.getConfig().getString("blEndpoint", "bl") + "/" + sessionKey,
                new HttpCallback<Object>() {

                    @Override
                    public void onSuccess(@NonNull String rawResponse, @NonNull String url, @Nullable Object parsedResponse) {
                        if (getCallback() != null) {
                            // The raw text and the parsed response are passed on unchanged.
                            getCallback().onResult(AdResult2.SUCCESS, rawResponse, parsedResponse);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        // The failure is logged even when no callback is set; code 404 with
                        // message "x" gives the text "\nError Code: 404, message: x".
                        logConfigFailure("Block List", "ge_bl_exist", code, message);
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
        // Null whatever type was given to the constructor.
        return null;
    }

    @Override
    public boolean isReusable() {
        return true;
    }
}
