// Stand-in for the Mintegral SDK's copy of ExoPlayer 2's SimpleExoPlayer (not served here): the
// state and volume the engine's muter reads and sets.
package com.mbridge.msdk.playercommon.exoplayer2;

public class SimpleExoPlayer implements Player {
    private float volume = 1f;

    public boolean isPlaying() {
        return false;
    }

    public long getDuration() {
        return 0L;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * Listeners are dropped, so no state change is ever reported, unlike ExoPlayer.
     */
    @Override
    public void addListener(EventListener listener) {
    }
}
