package components

/** Finds the components a component depends on. */
interface ComponentLookup {
    fun get(type: Class<*>): Any?
}
