/*
 * Builds a GET request for the Android SDK configuration and relays its outcome to an optional
 * status callback.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkConfigRequest extends RemoteConfigRequest<Object> {

    public SdkConfigRequest(@NonNull AdContext configKey, @Nullable Class<Object> responseType, @Nullable StatusCallback<Object> callback) {
        super(configKey, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<Object> createRequest() {
        // The URL joins the https: scheme, the apiUrl setting or its default, the
        // sdkConfigEndpoint setting or sdk_config, and /android. Only the scheme and colon are
        // prepended, so apiUrl starts with //.
        return new HttpRequest<>(
                HttpMethod.GET,
                "https:" + AHConfig.INSTANCE.getConfig()
                        .getString("apiUrl", "//gw.config-host.example/api/") +
                        (AHConfig.INSTANCE.getConfig()
                                .getString("sdkConfigEndpoint", "sdk_config")) + "/android",
                new HttpCallback<Object>() {

                    @Override
                    public void onSuccess(@NonNull String rawResponse, @NonNull String url, @Nullable Object parsedResponse) {
                        if (getCallback() != null) {
                            getCallback().onResult(AdResult2.SUCCESS, rawResponse, parsedResponse);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, @Nullable String message) {
                        // Failures are logged under the SDK Config label before the callback
                        // receives FAILURE with the code and message in its text.
                        logConfigFailure("SDK Config", "ge_sdk_c_exist", code, message);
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
        // No response type, so no parsed class is requested.
        return null;
    }

    @Override
    public boolean isReusable() {
        // Returning true makes AdRequestManager.isValid accept this request even after
        // initialization finishes.
        return true;
    }
}
