// A stand-in for Google data transport's internal schedule callback (named callback.TransportCallback in
// the app's build), because data transport is not part of this build.
package callback;

/** Told when scheduling an event ends: null on success, else the error. */
public interface TransportCallback {
    void onComplete(Exception error);
}
