package components

/** Builds a component from the components it depends on. */
fun interface ComponentProvider {
    fun getComponents(resolver: ComponentResolver): Any?
}
