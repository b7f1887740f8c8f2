package components

/** Hands out the components that a component depends on, by type. */
interface DependencySource {
    fun <T> get(type: Class<T>): T?
}
