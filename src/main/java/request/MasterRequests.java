/*
 * Combines two metadata sources for a station into one stream of MetadataResult. fetchMaster runs
 * one deferred API request with a 15-second timeout and drops responses flagged as having no
 * metadata. It maps the rest to results and retries failures up to twice, each after a 15-second
 * wait. It then merges this with the ICY title stream from IcyRequests. Any error that escapes
 * ends the stream with a single empty MASTER_ERROR result.
 */
package request;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import app.player.remote.PlaybackController;
import app.util.DateUtils;

import com.garlano.mytuner.dataprovider.api.RadioTrack;

import java.util.concurrent.TimeUnit;

public abstract class MasterRequests {


    public static ObservableSource withTimeout(Observable observable) {
        return observable.timeout(15L, TimeUnit.SECONDS);
    }

    // A missing track still passes; parseResponse turns it into a "MASTER_API_NULL" result.
    public static boolean hasValidApi(ApiResponse apiResponse) {
        return apiResponse.getApi() == null || !apiResponse.getApi().getNoMetadataAvailable();
    }

    public static MetadataResult toApiResult(String countryCode, ApiResponse apiResponse) {
        return parseResponse(apiResponse, countryCode);
    }

    public static ObservableSource withRetries(Observable errors) {
        return retryOnError(errors, 15L, 2);
    }

    /**
     * Ignores the error and returns the retry index as it is.
     */
    public static Integer passThrough(Object error, Integer attempt) {
        return attempt;
    }

    /**
     * The index is unused, so every retry waits the same delaySeconds.
     */
    public static ObservableSource delayedStart(long delaySeconds, Integer attempt) {
        return Observable.timer(delaySeconds, TimeUnit.SECONDS);
    }

    public static Observable fetchMaster(final PlaybackController playbackController, final long radioId, final String countryCode, final String deviceToken, final String appCodename) {

        Observable api = ApiRequests.fetchDeferred(radioId, deviceToken, appCodename);
        Observable timed = api.compose(upstream -> withTimeout((Observable)upstream));
        // A filtered-out response completes the source without an item, so neither a result nor a
        // retry follows.
        Observable valid = timed.filter(response -> hasValidApi((ApiResponse)response));
        Observable results = valid.map(response -> toApiResult(countryCode, (ApiResponse)response));
        Observable distinct = results.distinctUntilChanged();
        Observable retried = distinct.retryWhen(errors -> withRetries((Observable)errors));
        Observable icyResults = IcyRequests.buildIcyResults(playbackController, countryCode);
        Observable merged = Observable.merge(retried, icyResults);
        // The fallback's date is fixed when fetchMaster is called, not when the error occurs.
        MetadataResult defaultResult = MetadataResult.empty(countryCode, DateUtils.now(), "MASTER_ERROR");
        return merged.onErrorReturnItem(defaultResult);
    }

    public static MetadataResult parseResponse(ApiResponse apiResponse, String countryCode) {
        RadioTrack radioTrack = apiResponse.getApi();
        MetadataResult result;
        // A missing track, from a null token or a failed request, gives an empty result dated at
        // the fetch.
        if(radioTrack == null) {
            result = MetadataResult.empty(countryCode, apiResponse.getDate(), "MASTER_API_NULL");
        } else {
            result = new MetadataResult(
                    radioTrack.getArtistName(),
                    radioTrack.getTrackName(),
                    radioTrack.getArtworkUrlLarge(),
                    radioTrack.getMetadata(),
                    radioTrack.getItunesSongId(),
                    radioTrack.getPreviewUrl(),
                    countryCode,
                    apiResponse.getDate(),
                    "MASTER_API_PARSE");
        }

        return result;
    }

    /**
     * Zipping with range(0, maxRetries + 1) allows at most maxRetries retries, each started
     * delaySeconds after its error; the error after the last retry is passed on.
     * With 15 and 2 there are up to two more fetches.
     */
    public static Observable retryOnError(Observable errors, long delaySeconds, int maxRetries) {
        Observable attempts = errors.zipWith(
                Observable.range(0, maxRetries + 1),
                (error, attempt) -> {
            // Example with maxRetries 2: the first two errors pair with 0 and 1 and each starts a
            // timer. The third error pairs with 2 and is passed on, failing the stream.
            if ((Integer)attempt == maxRetries) {
                return error;
            }
            return passThrough(error, (Integer)attempt);
        });
        // Each timer tick makes retryWhen subscribe to the source again; switchMap keeps only the
        // latest timer.
        return attempts.switchMap(errorOrAttempt -> {
            if (errorOrAttempt instanceof Throwable) {
                return Observable.error((Throwable)errorOrAttempt);
            }
            return delayedStart(delaySeconds, (Integer)errorOrAttempt);
        });
    }

}
