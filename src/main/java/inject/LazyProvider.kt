package inject

/**
 * Creates its instance on the first [get] and hands out that same one from then on.
 */
class LazyProvider(private val create: () -> Any?) {
    private val instance by lazy(create)

    fun get(): Any? = instance
}
