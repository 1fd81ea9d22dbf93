package request;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Scheduler;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import app.player.remote.PlaybackController;
import app.util.DateUtils;

import com.garlano.mytuner.dataprovider.api.apple.AppleSongsApi;
import com.garlano.mytuner.dataprovider.api.apple.AppleTrack;

import listeners.ListenerBase;
import playerlisteners.MetadataListener;

import java.util.Arrays;
import java.util.Date;

/**
 * Turns title strings from the playback controller's metadata listener into metadata results built
 * from a track search.
 */
public abstract class IcyRequests {

    /**
     * Forwards each stream title passed to onMetadataChanged into the emitter, unless the emitter
     * is already disposed.
     */
    public static final class EmitterSubscriber extends ListenerBase implements MetadataListener {

        public final ObservableEmitter emitter;

        /**
         * Equal only to another EmitterSubscriber holding the same emitter. equals, hashCode and
         * toString all go through values().
         */
        public final boolean sameAs(Object obj) {
            boolean flag;
            if(obj == null) {
                flag = false;
            } else {
                Class obj_class;
                if(getClass() != (obj_class = obj.getClass())) {
                    flag = false;
                } else {
                    flag = Arrays.equals(values(), ((EmitterSubscriber)obj).values());
                }
            }

            return flag;
        }

        public final Object[] values() {
            return (new Object[] {
                emitter
            });
        }

        public final boolean equals(Object obj) {
            return sameAs(obj);
        }

        public final int hashCode()  {
            return HashCodes.hash(EmitterSubscriber.class, values());
        }

        public final String toString() {
            return ToStrings.format(values(), EmitterSubscriber.class, "a");
        }

        public EmitterSubscriber(ObservableEmitter emitter) {
            super();
            this.emitter = emitter;
        }

        public void onMetadataChanged(String s) {
            if(!emitter.isDisposed()) {
                emitter.onNext(s);
            }
        }
    }

    public IcyRequests() {
    }

    public static Single deferFetch(String s, String s1) {
        return Single.fromCallable(() -> {
            return requestApi(s, s1);
        });
    }

    /**
     * Subscribes on the main thread, where the listener is set, and observes on the io scheduler.
     * Null and empty titles are dropped and consecutive repeats are skipped. switchMap drops a
     * pending lookup when a newer title arrives.
     */
    public static Observable buildStations(PlaybackController playbackController, String s) {
        Scheduler subscribeScheduler = AndroidSchedulers.mainThread();
        Scheduler observeScheduler = Schedulers.io();
        return createObservable(playbackController).subscribeOn(subscribeScheduler).observeOn(observeScheduler).filter(obj1 -> {
            return isNotEmpty((String)obj1);
        }).distinctUntilChanged().switchMap(obj1 -> {
            return fetchIcyMetadata(s, (String)obj1);
        });
    }

    public static AppleTrack requestApi(String s, String s1) {
        // A null search result falls back to EMPTY, so the later mapping gets a track rather than
        // null.
        AppleTrack track = (AppleTrack) Fallbacks.firstNonNull(AppleSongsApi.searchTrack(s, s1), AppleTrack.EMPTY);
        return track;
    }

    public static boolean isNotEmpty(String s) {
        boolean flag1;
        if(s == null) {
            flag1 = false;
        } else {
            flag1 = !s.isEmpty();
        }

        return flag1;
    }

    public static MetadataResult parseIcy(String s, String s1, Date date, AppleTrack track) {
        MetadataResult result = createResult(track, s, s1, date, "ICY_PARSE_APPLE");
        return result;
    }

    public static ObservableSource fetchIcyMetadata(String s, String s1) {
        // The date is taken once, when the title arrives, and used for both the success and the
        // error result.
        Date date = DateUtils.now();
        // The title s1 goes first both to the search and to parseIcy, ahead of s.
        ObservableSource result = deferFetch(s1, s).map(
            obj -> {
                return parseIcy(s1, s, date, (AppleTrack)obj);
            }
        ).onErrorReturnItem(MetadataResult.empty(s, date, "ICY_ERROR")).toObservable();
        return result;
    }

    public static void attachEmitter(PlaybackController playbackController, ObservableEmitter emitter) {
        playbackController.setMetadataListener(new EmitterSubscriber(emitter));
    }

    public static void detachEmitter(PlaybackController playbackController) {
        playbackController.setMetadataListener(null);
    }

    public static Observable createObservable(final PlaybackController playbackController) {
        // Subscribing installs the listener; disposing sets it back to null.
        return Observable.create(emitter -> attachEmitter(playbackController, emitter)).doOnDispose(() -> detachEmitter(playbackController));
    }

    public static MetadataResult createResult(AppleTrack track, String s, String s1, Date date, String s2) {
        // Track fields come from the search result. s, s1, date and the tag s2 are copied in as
        // given.
        MetadataResult result = new MetadataResult(track.getArtist(), track.getTrackName(), track.getArtworkUrl(), s, track.getTrackId(), track.getPreviewUrl(), s1, date, s2);
        return result;
    }
}
