// A stand-in for Google data transport's internal store guard (named guard.Guard in the app's build),
// because data transport is not part of this build; nothing in the app creates it.
package guard;

/** Guards the event store while events are scheduled. */
public interface Guard {
}
