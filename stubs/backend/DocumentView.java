// A stand-in for Google data transport's internal transport backend (named backend.DocumentView in the
// app's build), because data transport is not part of this build; nothing in the app creates one.
package backend;

import runtime.FileCounts;

/** A transport backend: turns an event into the form it sends. */
public interface DocumentView {
    FileCounts transform(FileCounts event);
}
