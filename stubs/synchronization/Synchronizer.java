// A stand-in for Google data transport's internal synchronization guard (named
// synchronization.Synchronizer in the app's build), because data transport is not part of this build.
package synchronization;

/** Runs a section of work under the store's lock. */
public interface Synchronizer {
    void runSynchronized(Runnable section);
}
