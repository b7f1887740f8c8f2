package components

/** Builds a component from the components it depends on. */
fun interface ComponentProvider {
    fun getComponents(p0: ComponentResolver): Any?
}
