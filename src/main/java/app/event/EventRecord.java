package app.event;

import com.torsavex.awesome.apm.EventID;

/**
 * One cached APM event: its kind and its serialized message.
 */
public class EventRecord {
    public final EventID type;
    public final byte[] data;

    public EventRecord(EventID type, byte[] data) {
        this.type = type;
        this.data = data;
    }
}
