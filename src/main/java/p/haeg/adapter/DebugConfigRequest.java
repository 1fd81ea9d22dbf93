/*
 * Builds a one-shot POST request for DebugConfig. The URL comes from remote settings, and the
 * outcome goes to the optional callback as SUCCESS with the parsed response, or FAILURE with null
 * message and data.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DebugConfigRequest extends AdRequest<DebugConfig> {

    public DebugConfigRequest(@NonNull AdContext adContext, @Nullable Class<DebugConfig> responseType, @Nullable StatusCallback<DebugConfig> callback) {
        super(adContext, responseType, callback);
    }

    @NonNull
    @Override
    public HttpRequest<DebugConfig> createRequest() {
        AHConfig remoteConfig = AHConfig.INSTANCE;
        // The parts are joined with no separator, so apiUrl is expected to start with // and end
        // with /, as its default does.
        String url = "https:" + remoteConfig.getSettings().getString("apiUrl", "//gateway.example/api/")
                + remoteConfig.getSettings().getString("dbgEndpoint", "debug");
        return new HttpRequest<>(HttpMethod.POST, url , RequestDefaults.getDefaultHeaders(), new HttpCallback<DebugConfig>() {
            @Override
            public void onSuccess(@NonNull String statusMessage, @NonNull String headers, @Nullable DebugConfig response) {
                if (callback != null) {
                    callback.onResult(AdResult2.SUCCESS, statusMessage, response);
                }
            }

            @Override
            public void onFailure(String statusMessage, int errorCode, @Nullable String errorData) {
                if (callback != null) {
                    // On failure, the status message, error code and error data are not passed on.
                    callback.onResult(AdResult2.FAILURE, null,null);
                }
            }
        });
    }

    @Nullable
    @Override
    public Class<DebugConfig> getResponseType() {
        return DebugConfig.class;
    }

    @Override
    public boolean isReusable() {
        return false;
    }
}
