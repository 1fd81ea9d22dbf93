// Stand-in for ExoPlayer 2's ExoPlayer (not served here): the state and volume the engine's muter
// reads and sets.
package com.google.android.exoplayer2;

public interface ExoPlayer extends Player {
    boolean isPlaying();

    long getDuration();

    float getVolume();

    void setVolume(float volume);

    void stop();

    void release();
}
