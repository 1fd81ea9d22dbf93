package request;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import app.player.remote.PlaybackController;
import app.util.DateUtils;

import com.garlano.mytuner.dataprovider.api.RadioTrack;

import java.util.concurrent.TimeUnit;

/**
 * Merges the polling API stream with the title stream, so results can come from either.
 */
public abstract class MasterRequests {


    public static ObservableSource withTimeout(Observable observable) {
        // A fetch taking over 15 seconds errors, which hands control to retryWhen below.
        return observable.timeout(15L, TimeUnit.SECONDS);
    }

    // A missing track still passes; parseResponse turns it into a "MASTER_API_NULL" result.
    public static boolean hasValidApi(ApiResponse apiResponse) {
        return apiResponse.getApi() == null || !apiResponse.getApi().getNoMetadataAvailable();
    }

    public static MetadataResult toApiResult(String s, ApiResponse apiResponse) {
        MetadataResult result = parseResponse(apiResponse, s);
        return result;
    }

    public static ObservableSource withRetries(Observable observable) {
        ObservableSource retries = retryOnError(observable, 15L, 2);
        return retries;
    }

    /**
     * The error value is discarded; only the attempt index passes on.
     */
    public static Integer passThrough(Object obj, Integer integer) {
        return integer;
    }

    /**
     * The index is unused, so every retry waits the same l seconds.
     */
    public static ObservableSource delayedStart(long l, Integer integer) {
        return Observable.timer(l, TimeUnit.SECONDS);
    }

    public static Observable fetchMaster(final PlaybackController playbackController, final long l, final String s, final String s1, final String s2) {

        Observable api = ApiRequests.fetchDeferred(l, s1, s2);
        Observable timed = api.compose(obj -> withTimeout((Observable)obj));
        // Responses flagged as having no metadata are dropped.
        Observable valid = timed.filter(obj -> hasValidApi((ApiResponse)obj));
        Observable results = valid.map(obj -> toApiResult(s, (ApiResponse)obj));
        // Identical consecutive results are emitted only once.
        Observable distinct = results.distinctUntilChanged();
        // Request failures are caught in fetchApiResponse and do not reach this. Each retry
        // resubscribes, which runs a new fetch.
        Observable retried = distinct.retryWhen(obj -> withRetries((Observable)obj));
        Observable stations = IcyRequests.buildIcyResults(playbackController, s);
        Observable merged = Observable.merge(retried, stations);
        // The date is taken when the stream is built, not when it fails.
        MetadataResult defaultResult = MetadataResult.empty(s, DateUtils.now(), "MASTER_ERROR");
        // An error from either merged stream ends it with a single "MASTER_ERROR" result.
        Observable result = merged.onErrorReturnItem(defaultResult);
        return result;
    }

    public static MetadataResult parseResponse(ApiResponse apiResponse, String s) {
        RadioTrack rdotrack = apiResponse.getApi();
        MetadataResult track;
        if(rdotrack == null) {
            track = MetadataResult.empty(s, apiResponse.getDate(), "MASTER_API_NULL");
        } else {
            track = new MetadataResult(
                    rdotrack.getArtistName(),
                    rdotrack.getTrackName(),
                    rdotrack.getArtworkUrlLarge(),
                    rdotrack.getMetadata(),
                    rdotrack.getItunesSongId(),
                    rdotrack.getPreviewUrl(),
                    s,
                    apiResponse.getDate(),
                    "MASTER_API_PARSE");
        }

        return track;
    }

    /**
     * Zipping with range(0, i + 1) allows at most i retries, each started l seconds after its error;
     * the error after the last retry is passed on.
     * With 15 and 2 there are up to two more fetches.
     */
    public static Observable retryOnError(Observable observable, long l, int i) {
        Observable attempts = observable.zipWith(
                Observable.range(0, i + 1),
                (obj1, obj2) -> {
            if ((Integer)obj2 == i) {
                return obj1;
            }
            return passThrough(obj1, (Integer)obj2);
        });
        Observable delayed = attempts.switchMap(obj -> {
            if (obj instanceof Throwable) {
                return Observable.error((Throwable)obj);
            }
            return delayedStart(l, (Integer)obj);
        });
        return delayed;
    }

}
