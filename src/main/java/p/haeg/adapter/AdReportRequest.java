/*
 * Builds a one-shot POST request for sending reports, typed to ReportResponse. The URL comes from
 * remote config, and default headers are attached. Both the success callback and the failure
 * callback do nothing.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdReportRequest extends RemoteConfigRequest<ReportResponse> {

    public AdReportRequest(@NonNull AdContext context) {
        super(context, ReportResponse.class, null);
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        String host = "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.adcheck.example/api/") +
                AHConfig.INSTANCE.getConfig().getString("reportEndpoint", "report");

        HttpRequest<ReportResponse> blockAdRequest = new HttpRequest<>(HttpMethod.POST, host,
                RequestDefaults.getDefaultHeaders(),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onSuccess(@NonNull String requestId, @NonNull String response, @Nullable ReportResponse parsedResponse) {

                    }

                    @Override
                    public void onFailure(String requestId, int responseCode, @Nullable String errorResponse) {
                    }
                });
        return blockAdRequest;
    }

    @Nullable
    @Override
    public Class<ReportResponse> getResponseType() {
        return ReportResponse.class;
    }

    @Override
    public boolean isReusable() {
        // Each report must build a new request instead of reusing this one.
        return false;
    }
}
