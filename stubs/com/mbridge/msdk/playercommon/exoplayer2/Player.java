// Stand-in for the ExoPlayer 2 copy inside the Mintegral SDK (not served here): the listener and
// state the engine's muter uses.
package com.mbridge.msdk.playercommon.exoplayer2;

public interface Player {
    /**
     * The only state defined here; ExoPlayer 2 also has idle, buffering and ended.
     */
    int STATE_READY = 3;

    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    void addListener(EventListener listener);
}
