package com.bradania.android.sdk.playback;

/**
 * Empty abstract base for playback source types in this package.
 */
public abstract class PlaybackSourceBase {
}
