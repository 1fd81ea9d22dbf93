/*
 * Builds a reusable POST request to the event endpoint and forwards success or failure to the
 * optional callback. The URL is formed by joining https: with the configured API base and event
 * path, each of which falls back to a built-in default when unset.
 */
package p.haeg.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EventReportRequest extends AdRequest<EventResponse> {

	public EventReportRequest(
			@NonNull AdContext owner,
			@Nullable Class<EventResponse> responseType,
			@Nullable StatusCallback<EventResponse> callback
	) {
		super(owner, responseType, callback);
	}

	@NonNull
	@Override
	public HttpRequest<EventResponse> createRequest() {

		// apiUrl must be scheme-relative because only the https: prefix is added in front of it.
		final String baseUrl = "https:" + AHConfig.INSTANCE.getConfig().getString("apiUrl", "//gw.adservice.example/api/") + AHConfig.INSTANCE.getConfig().getString("evEndpoint", "event");

		return new HttpRequest<>(
				HttpMethod.POST,
				baseUrl,
				RequestDefaults.getDefaultHeaders(),
				new HttpCallback<EventResponse>() {
					@Override
					public void onSuccess(@NonNull String url, @NonNull String body, @Nullable EventResponse response) {
						if (callback != null) {
							callback.onResult(AdResult2.SUCCESS, url, response);
						}
					}

					@Override
					public void onFailure(String url, int statusCode, @Nullable String body) {
						if (callback != null) {
							// On failure the callback gets neither URL nor response, and the
							// status code and body are dropped.
							callback.onResult(AdResult2.FAILURE, null, null);
						}
					}
				}
		);
	}

	@Nullable
	@Override
	public Class<EventResponse> getResponseType() {
		return EventResponse.class;
	}

	@Override
	public boolean isReusable() {
		return true;
	}
}
