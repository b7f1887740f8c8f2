package listeners

/** A group of listeners; an [Event] is what each of them is told. */
object ListenerGroup {
    fun interface Event {
        fun invoke(p0: Any?)
    }
}
