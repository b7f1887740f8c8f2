// A stand-in for the obfuscated Remote Config interop that Firebase Crashlytics uses, because
// Remote Config is not part of this build: subscribers are kept, and no rollouts state is published.
package D9

/** Remote Config's side of the interop: [a] registers a subscriber for the rollouts state. */
class a_2 {
    private val subscribers = java.util.concurrent.CopyOnWriteArrayList<V8.d_2>()

    fun a(subscriber: V8.d_2) {
        subscribers.add(subscriber)
    }
}
