// A stand-in for Google data transport's internal scheduler interface (named app.di.CheckAllPdfsCoroutine
// in the app's build), because data transport is not part of this build.
package app.di;

import callback.TransportCallback;
import runtime.AttachActivityWorkCoroutine;
import runtime.FileCounts;

/** Schedules an event for its backend and tells the callback how it went. */
public interface CheckAllPdfsCoroutine {
    void schedule(AttachActivityWorkCoroutine context, FileCounts event, TransportCallback callback);
}
