package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Request-related implementation class responsible for fetching the geo edge wrapper.
 */
public class GeoedgeSdkRequest extends RemoteConfigRequest<Object> {

    /**
     * The wrapper script is always fetched from this fixed address with GET.
     */
    private static final String GEO_EDGE_WRAPPER_URL = "https://rumcdn.geoedge.be/sdk/v1/sdk.min.js";

    /**
     * Constructor for GeoEdgeSdkRequest.
     *
     * @param owner    The context or class initializing this request.
     * @param dataType The type of the configuration data expected in the response.
     * @param callback The callback to handle the result of the request.
     */
    public GeoedgeSdkRequest(@Nullable AdContext owner, @Nullable Class<Object> dataType, @Nullable StatusCallback<Object> callback) {
        super(owner, dataType, callback);
    }

    @Override
    public boolean isReusable() {
        // True marks this request as reusable.
        return true;
    }

    /**
     * Creates the HTTP request that fetches the wrapper script.
     *
     * @return An instance of HttpRequest for fetching the wrapper script.
     */
    @NonNull
    @Override
    public HttpRequest<Object> createRequest() {
        return new HttpRequest<>(
                HttpMethod.GET,
                GEO_EDGE_WRAPPER_URL,
                new HttpCallback<Object>() {
                    @Override
                    public void onSuccess(@NonNull String publisherCid, @NonNull String authCode, @Nullable Object data) {
                        if (getCallback() != null) {
                            // The success info slot carries publisherCid; authCode is not
                            // forwarded.
                            getCallback().onResult(AdResult2.SUCCESS, publisherCid, data);
                        }
                    }

                    @Override
                    public void onFailure(String url, int errorCode, @Nullable String errorMessage) {
                        // Failure is logged under the "Wrapper" label with the "ge_sdk_w_exist"
                        // key before the callback is told.
                        logConfigFailure( "Wrapper", "ge_sdk_w_exist", errorCode, errorMessage);
                        if (getCallback() != null) {
                            // The info string starts with a newline, for example "\nError Code:
                            // 404, message: Not Found", and the data is always null.
                            getCallback().onResult(AdResult2.FAILURE, "\nError Code: " + errorCode + ", message: " + errorMessage, null);
                        }
                    }
                }
        );
    }

    /**
     * This request has no response type.
     *
     * @return Always null.
     */
    @Nullable
    @Override
    public Class<Object> getResponseType() {
        return null;
    }
}
