// Stand-ins for obfuscated classes of an SDK the app's build bundled (a listener and its event),
// because that SDK is not part of this build: no event is ever sent to a listener.
package n9

/** An event. */
class a_2

/** Told an event. */
fun interface b {
    fun a(event: a_2?)
}
