package request;

import io.reactivex.Observable;

import app.util.DateUtils;

import com.garlano.mytuner.dataprovider.api.ApiClient;
import com.garlano.mytuner.dataprovider.api.RadioTrack;

import logging.Logger2;

import java.util.Date;

public abstract class ApiRequests {

    /**
     * Does not throw when the request fails: the error is logged and the response carries a null
     * track. A null s skips the request.
     */
    public static ApiResponse fetchApiResponse(long l, String s, String s1) {
        ApiResponse apiResponse;
        // Taken before the request, so it marks when the fetch began.
        Date date = DateUtils.now();
        RadioTrack rdotrack = null;
        if(s == null) {
            apiResponse = new ApiResponse(null, date);
        } else {
            try {
                // Whole seconds since the epoch, for example 12345678 ms becomes 12345.
                long utcTime = System.currentTimeMillis() / 1000L;
                 rdotrack = ApiClient.fetchRadioMetadata(s1, l, utcTime, s);
            } catch (Throwable throwable) {
                Logger2.d(throwable, "Unable to execute API request");
            }

            apiResponse = new ApiResponse(rdotrack, date);
        }

        return apiResponse;
    }

    public static Observable fetchDeferred(final long l, final String s, final String s2) {
        // fromCallable defers the fetch until subscription, so each resubscription fetches again.
        return Observable.fromCallable(() -> {
            ApiResponse response = fetchResponse(l, s, s2);
            return response;
        });
    }

    public static ApiResponse fetchResponse(long l, String s, String s2) {
        ApiResponse response = fetchApiResponse(l, s, s2);
        return response;
    }

}
