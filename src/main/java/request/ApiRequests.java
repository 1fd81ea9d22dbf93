/*
 * Fetches the current radio track for a station from the remote API and pairs it with a timestamp
 * taken before the call. fetchDeferred wraps the fetch in an Observable, so the request runs only
 * when subscribed.
 */
package request;

import io.reactivex.Observable;

import app.util.DateUtils;

import com.garlano.mytuner.dataprovider.api.ApiClient;
import com.garlano.mytuner.dataprovider.api.RadioTrack;

import logging.Logger;

import java.util.Date;

public abstract class ApiRequests {

    /**
     * Does not throw when the request fails: the error is logged and the response carries a null
     * track. A null deviceToken skips the request.
     */
    public static ApiResponse fetchApiResponse(long radioId, String deviceToken, String appCodename) {
        ApiResponse apiResponse;
        // Read before the request, so the date marks when the fetch started.
        Date date = DateUtils.now();
        RadioTrack radioTrack = null;
        if(deviceToken == null) {
            apiResponse = new ApiResponse(null, date);
        } else {
            try {
                // The API receives the current time in whole seconds since the epoch.
                long utcTime = System.currentTimeMillis() / 1000L;
                 radioTrack = ApiClient.fetchRadioMetadata(appCodename, radioId, utcTime, deviceToken);
            } catch (Throwable throwable) {
                Logger.Companion.error(throwable, "Unable to execute API request");
            }

            apiResponse = new ApiResponse(radioTrack, date);
        }

        return apiResponse;
    }

    public static Observable fetchDeferred(final long radioId, final String deviceToken, final String appCodename) {
        return Observable.fromCallable(() -> {
            return fetchResponse(radioId, deviceToken, appCodename);
        });
    }

    public static ApiResponse fetchResponse(long radioId, String deviceToken, String appCodename) {
        return fetchApiResponse(radioId, deviceToken, appCodename);
    }

}
