package components

/** Makes one component from the dependencies its source hands out. */
fun interface ComponentMaker {
    fun createComponent(container: DependencySource?): Any
}
