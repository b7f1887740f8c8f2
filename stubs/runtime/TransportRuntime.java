// A stand-in for Google data transport's internal runtime (named runtime.TransportRuntime in the app's
// build), because data transport is not part of this build; only its name is used (for the scheduler's logger).
package runtime;

/** The transport runtime; nothing in the app creates it. */
public final class TransportRuntime {
    private TransportRuntime() {
    }
}
