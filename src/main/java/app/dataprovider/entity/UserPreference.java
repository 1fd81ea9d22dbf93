/*
 * Serializable holder for playback settings: volume, fade seconds, a stream id and a sleep timer,
 * keyed by a preference id. Every field is a boxed value that may be null; the no-argument
 * constructor leaves all of them null for the setters to fill, and the five-argument constructor
 * sets them in one call.
 */
package app.dataprovider.entity;

import java.io.Serializable;

public class UserPreference implements Serializable {

    public Long preferenceId;
    public Integer volume;
    public Integer fadeSeconds;
    public Long streamId;
    public Integer sleepTimer;

    public UserPreference() {
    }

    /**
     * Argument order is id, volume, fade, stream, timer; volume, fadeSeconds and sleepTimer are
     * all Integer, so swapping any two of them still compiles.
     */
    public UserPreference(Long preferenceId, Integer volume, Integer fadeSeconds,
            Long streamId, Integer sleepTimer) {
        this.preferenceId = preferenceId;
        this.volume = volume;
        this.fadeSeconds = fadeSeconds;
        this.streamId = streamId;
        this.sleepTimer = sleepTimer;
    }

    public Long getPreferenceId() {
        return preferenceId;
    }

    public Integer getSleepTimer() {
        return sleepTimer;
    }

    public Integer getFadeSeconds() {
        return fadeSeconds;
    }

    public Long getStreamId() {
        return streamId;
    }

    public Integer getVolume() {
        return volume;
    }

    public void setPreferenceId(Long preferenceId) {
        this.preferenceId = preferenceId;
    }

    public void setSleepTimer(Integer sleepTimer) {
        this.sleepTimer = sleepTimer;
    }

    public void setFadeSeconds(Integer fadeSeconds) {
        this.fadeSeconds = fadeSeconds;
    }

    public void setStreamId(Long streamId) {
        this.streamId = streamId;
    }

    public void setVolume(Integer volume) {
        this.volume = volume;
    }

}
