package t3.utils.telemetry;

import org.bson.Document;

/**
 * Callback registered with Telemetry; each listener gets every event, with or without context.
 */
public interface TelemetryListener {
    /**
     * Receive telemetry event from {@code Telemetry}. If the event
     * contains context, it is present via {@code document} parameter. Context
     * may be  {@code null}.
     *
     * @param telemetryEvent the event which happened
     * @param document event context
     */
    void receive(TelemetryEvent telemetryEvent, Document document);
}
