/*
 * Contract each reported event implements: ID, payload builder and level.
 */
package app.track;

import appcommon.BaseParams;

import com.torsavex.awesome.apm.EventID;

public interface Track {
    EventID getEventId();

    Object build2();

    BaseParams.EventLevel getEventLevel();
}
