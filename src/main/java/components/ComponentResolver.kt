package components

/** Hands out the components a component asks for. */
interface ComponentResolver {
    fun get(type: Class<*>): Any?
}
