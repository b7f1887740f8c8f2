package app.analytics3

import collections.TypedReference

/** The event names the measurement listeners do not pass on; none are listed, so every event goes on. */
object EventNames {
    @JvmField
    val excluded: TypedReference<String> = TypedReference(emptyList())
}
