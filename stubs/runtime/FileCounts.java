// A stand-in for Google data transport's internal event (named runtime.FileCounts in the app's build),
// because data transport is not part of this build; nothing in the app creates it.
package runtime;

/** An event to send. */
public final class FileCounts {
}
