// A stand-in for Google data transport's internal event context (named runtime.AttachActivityWorkCoroutine
// in the app's build), because data transport is not part of this build; nothing in the app creates it.
package runtime;

/** Where an event goes: the name of its backend. */
public final class AttachActivityWorkCoroutine {
    public final String backendName;

    public AttachActivityWorkCoroutine(String backendName) {
        this.backendName = backendName;
    }
}
