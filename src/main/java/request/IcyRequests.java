/*
 * Turns stream titles reported by the player into metadata results looked up through Apple's song
 * search. createObservable installs an EmitterSubscriber as the controller's metadata listener on
 * subscribe and clears it on dispose. buildIcyResults then drops empty and repeated titles and
 * starts a fresh search for each new one. Each search result, or AppleTrack.EMPTY when nothing is
 * found, becomes a MetadataResult tagged ICY_PARSE_APPLE. A failing search yields an empty
 * ICY_ERROR result instead of ending the stream.
 */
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

public abstract class IcyRequests {

    /**
     * Forwards each stream title passed to onMetadataChanged into the emitter, unless the emitter
     * is already disposed.
     */
    public static final class EmitterSubscriber extends ListenerBase implements MetadataListener {

        public final ObservableEmitter emitter;

        /**
         * Two subscribers are equal when their emitters are equal by equals, as compared through
         * Arrays.equals on values().
         */
        public final boolean sameAs(Object obj) {
            boolean flag;
            if(obj == null) {
                flag = false;
            } else {
                if(getClass() != obj.getClass()) {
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
            // Produces text such as EmitterSubscriber[a=...] with the emitter's own string.
            return ToStrings.format(values(), EmitterSubscriber.class, "a");
        }

        public EmitterSubscriber(ObservableEmitter emitter) {
            super();
            this.emitter = emitter;
        }

        public void onMetadataChanged(String title) {
            if(!emitter.isDisposed()) {
                emitter.onNext(title);
            }
        }
    }

    public IcyRequests() {
    }

    public static Single deferFetch(String title, String countryCode) {
        return Single.fromCallable(() -> {
            return requestApi(title, countryCode);
        });
    }

    public static Observable buildIcyResults(PlaybackController playbackController, String countryCode) {
        // Listener registration runs on the Android main thread, while filtering, de-duplication
        // and the searches run on the io scheduler.
        Scheduler subscribeScheduler = AndroidSchedulers.mainThread();
        Scheduler observeScheduler = Schedulers.io();
        return createObservable(playbackController).subscribeOn(subscribeScheduler).observeOn(observeScheduler).filter(title -> {
            return isNotEmpty((String)title);
        }).distinctUntilChanged().switchMap(title -> {
            return fetchIcyMetadata(countryCode, (String)title);
        });
    }

    public static AppleTrack requestApi(String title, String countryCode) {
        // A null search result is replaced by AppleTrack.EMPTY, so createResult always gets a
        // track to read from.
        return (AppleTrack) Fallbacks.firstNonNull(AppleSongsApi.searchTrack(title, countryCode), AppleTrack.EMPTY);
    }

    public static boolean isNotEmpty(String s) {
        boolean notEmpty;
        if(s == null) {
            notEmpty = false;
        } else {
            notEmpty = !s.isEmpty();
        }

        return notEmpty;
    }

    public static MetadataResult parseIcy(String title, String countryCode, Date date, AppleTrack track) {
        return createResult(track, title, countryCode, date, "ICY_PARSE_APPLE");
    }

    public static ObservableSource fetchIcyMetadata(String countryCode, String title) {
        // Taken when the title arrives, before the search; the success result and the error result
        // share this date.
        Date date = DateUtils.now();
        // The title goes first both to the search and to parseIcy, ahead of the country code.
        return deferFetch(title, countryCode).map(
            track -> {
                return parseIcy(title, countryCode, date, (AppleTrack)track);
            }
        ).onErrorReturnItem(MetadataResult.empty(countryCode, date, "ICY_ERROR")).toObservable();
    }

    public static void attachEmitter(PlaybackController playbackController, ObservableEmitter emitter) {
        playbackController.setMetadataListener(new EmitterSubscriber(emitter));
    }

    public static void detachEmitter(PlaybackController playbackController) {
        playbackController.setMetadataListener(null);
    }

    public static Observable createObservable(final PlaybackController playbackController) {
        // Each subscription replaces whatever listener the controller had, and disposing sets the
        // listener to null.
        return Observable.create(emitter -> attachEmitter(playbackController, emitter)).doOnDispose(() -> detachEmitter(playbackController));
    }

    public static MetadataResult createResult(AppleTrack track, String title, String countryCode, Date date, String source) {
        // Track fields come from the search result. title, countryCode, date and the source tag
        // are copied in as given.
        return new MetadataResult(track.getArtist(), track.getTrackName(), track.getArtworkUrl(), title, track.getTrackId(), track.getPreviewUrl(), countryCode, date, source);
    }
}
