// Stand-in for ExoPlayer 2's Player (com.google.android.exoplayer:exoplayer-core, not served here):
// only the listener the engine's muter registers.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_READY = 3;

    interface Listener {
        default void onPlaybackStateChanged(int playbackState) {
        }
    }

    void addListener(Listener listener);
}
