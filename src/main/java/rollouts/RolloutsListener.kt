package rollouts

/** Told each new set of active rollouts. */
fun interface RolloutsListener {
    fun onStateChanged(snapshot: RolloutsSnapshot)
}
