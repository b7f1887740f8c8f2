/*
 * Plain holder pairing an EventSink with the event-name set that FilteredEventListener filters on.
 */
package app.analytics3;

import events.EventSink;

import java.util.HashSet;

public final class FilteredEventSink {
    public EventSink sink;
    public HashSet eventNames;
}
