/*
 * Describes a one-off POST report for an app id. createRequest joins "https:" with the configured
 * apiUrl and reportEndpoint, each of which has a built-in default. It sends the default params for
 * appId, and its callback ignores both success and failure.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ReportRequest2 extends AdRequest<ReportResponse> {

    public final long appId;

    public ReportRequest2(long appId, @NonNull AdContext adContext) {
        super(adContext, ReportResponse.class, null);
        this.appId = appId;
    }

    @NonNull
    @Override
    public HttpRequest<ReportResponse> createRequest() {
        // No separator is added between the parts, so apiUrl must begin with "//" and end with "/"
        // for the joined URL to be well formed.
        return new HttpRequest<>(
                HttpMethod.POST,
                "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.adreports.example/api/") + AHConfig.INSTANCE.getConfig().getString("reportEndpoint", "report"),
                RequestDefaults.defaultParams(appId),
                new HttpCallback<ReportResponse>() {
                    @Override
                    public void onSuccess(@NonNull String url, @NonNull String method, @Nullable ReportResponse response) {
                    }

                    @Override
                    public void onFailure(String url, int statusCode, @Nullable String error) {

                    }
                }
        );
    }

    @Override
    @Nullable
    public Class<ReportResponse> getResponseType() {
        return ReportResponse.class;
    }

    @Override
    public boolean isReusable() {
        // A new request is expected for each report.
        return false;
    }

}
