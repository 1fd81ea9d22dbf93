/*
 * A read-only snapshot of a media player's state code and playback position. The int constants are
 * checked at compile time through the State IntDef annotation. A static helper turns a code into
 * its constant name.
 */
package com.garlano.ituner.media.service2;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MediaServicePlayerState {

	public static final int STATE_ERROR = -1;
	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_STOPPED = 4;
	private int state;
	private long currentPosition;

	public MediaServicePlayerState(@State int state, long currentPosition) {
		this.state = state;
		this.currentPosition = currentPosition;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

	@State
	public int getState() {
		return state;
	}

	/**
	 * Any value outside the six constants, such as 7, yields the default string rather than
	 * throwing.
	 */
	public static String toStateString(@State int state) {
		String stateString;
		switch (state) {
			case STATE_IDLE: { stateString = "STATE_IDLE";
				break;
			}
			case STATE_CONNECTING: { stateString = "STATE_CONNECTING";
				break;
			}
			case STATE_PLAYING: { stateString = "STATE_PLAYING";
				break;
			}
			case STATE_PAUSED: { stateString = "STATE_PAUSED";
				break;
			}
			case STATE_STOPPED: { stateString = "STATE_STOPPED";
				break;
			}
			case STATE_ERROR: { stateString = "STATE_ERROR";
				break;
			}
			default: { stateString = "DEFAULT (uknown)";
				break;
			}
		}
		return stateString;
	}

	/**
	 * SOURCE retention means the annotation only guides lint checks and is gone at runtime, so
	 * callers can still pass arbitrary ints.
	 */
	@IntDef({STATE_ERROR, STATE_IDLE, STATE_CONNECTING, STATE_PLAYING, STATE_PAUSED, STATE_STOPPED})
	@Retention(RetentionPolicy.SOURCE)
	public @interface State { }

}
