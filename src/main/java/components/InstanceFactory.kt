package components

/** Creates a component's instance from the components it depends on. */
fun interface InstanceFactory<T> {
    fun create(container: ComponentLookup): T
}
