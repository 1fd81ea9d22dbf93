package com.bradania.android.sdk.playback;

/**
 * Empty abstract base for playback result types in this package.
 */
public abstract class PlaybackResultBase {
}
