/*
 * Mutable holder for the EventSink that ForwardingEventListener sends to.
 */
package app.analytics3;

import events.EventSink;

public final class SinkHolder {
    public EventSink sink;
}
