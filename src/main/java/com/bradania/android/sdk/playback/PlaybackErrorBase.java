/*
 * Abstract class with no members, so it can only be subclassed, never instantiated.
 */
package com.bradania.android.sdk.playback;

public abstract class PlaybackErrorBase {
}
