package com.bradania.android.sdk.playback;

/**
 * Empty abstract base for playback state types in this package.
 */
public abstract class PlaybackStateBase {
}
