/*
 * Holds one fixed cue list shown from time zero onward. It has a single event at 0, returns the
 * cues for any non-negative time and none before that.
 */
package decoder;

import subtitle.Subtitle;

import util.Assertions;

import java.util.Collections;
import java.util.List;

public final class StaticSubtitle implements Subtitle  {

    public final List cues;

    public StaticSubtitle(List cues) {
        super();
        this.cues = cues;
    }

    public int getEventTimeCount() {
        return 1;
    }

    public long getEventTime(int index) {
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    public int getNextEventTimeIndex(long timeUs) {
        // Only a negative time has an event ahead of it, at index 0.
        return timeUs < 0L? 0 : -1;

    }

    public List getCues(long timeUs) {
        return timeUs >= 0L? cues : Collections.emptyList();
    }


}
