/*
 * Sets the contract every player fulfils. A caller sets the stream, registers a Listener and an
 * Event callback, starts playback, and then drives it with pause, play, seek and volume calls.
 * Listener's last three methods have empty default bodies, so an implementation that is not remote
 * only has to provide the first six and can ignore the connection and progress callbacks.
 */
package playback;

/**
 * A stream player: set the URL, start playback, and hear back through {@link Listener} (player
 * events) and {@link Event} (stream title changes).
 */
public interface MediaPlayer {

    void setStreamUrl(String streamUrl, String station, String collection, String queuePlayer);

    void setEventListener(Listener listener);

    void setCallback(Event callback);

    void startPlayback(boolean playWhenReady, long startMs);

    void attachEqualizer();

    void setEqualizerPreset(short preset);

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    boolean isBuffering();

    void pause();

    void play();

    void reset();

    void release();

    String getStreamTitle();

    void setVolume(float volume);

    void seekTo(long positionMs);

    void seekToDefaultPosition();

    interface Listener {
        void onError(String playerTag, int playerEvent, int status);

        void onSeekComplete();

        void onPlayStarted();

        void onBufferingChanged(boolean buffering);

        void onPrepared();

        void onCompletion();

        /** Remote players only: a connection to the device is being made. */
        default void onConnecting() {
        }

        /** Remote players only: the device connection ended. */
        default void onDisconnected() {
        }

        /** Remote players only: playback progress reported by the device. */
        default void onProgress(String playerTag, int progress, int duration) {
        }
    }

    interface Event {
        void onStreamTitleChanged(String title);
    }
}
