// A stand-in for Google data transport's internal backend registry (named backend.EventStore in the
// app's build), because data transport is not part of this build: no backend is registered, so no event is sent.
package backend;

/** The transport backends by name; none is registered here. */
public final class EventStore {
    public DocumentView get(String name) {
        return null;
    }
}
